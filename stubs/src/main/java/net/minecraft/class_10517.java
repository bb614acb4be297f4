// Stand-in for Minecraft's SpecialModelTypes (intermediary class_10517): the special item model
// types by id. Models are not rendered here, so a type is kept as the object given for it.
package net.minecraft;

public final class class_10517 {
    /** ID_MAPPER. */
    public static final class_5699.class_10388<class_2960, Object> field_55453 = new class_5699.class_10388<>();

    private class_10517() {}
}
