// Stand-in for Minecraft's BlockTags (intermediary class_3481); the stand-in's blocks hold no
// anvil, so the tag is empty.
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    public static final class_6862<class_2248> field_15486 = class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", "anvil"));
}
