// Stand-in for Minecraft's Registries (intermediary class_7923): the built-in registries.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.field_41225);
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_7924.field_44688);
    public static final class_2378<class_3230> field_55881 = new class_2378<>(class_5321.method_29180(class_2960.method_60655("minecraft", "ticket_type")));
}
