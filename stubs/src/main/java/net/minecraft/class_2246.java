// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod and the flat
// world use, registered in the block registry.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", class_4970.class_2251.method_9637().air());
    public static final class_2248 field_9987 = register("bedrock", class_4970.class_2251.method_9637());
    public static final class_2248 field_10340 = register("stone", class_4970.class_2251.method_9637());
    public static final class_2248 field_10566 = register("dirt", class_4970.class_2251.method_9637());
    public static final class_2248 field_10219 = register("grass_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10382 = register("water", class_4970.class_2251.method_9637());
    public static final class_2248 field_10164 = register("lava", class_4970.class_2251.method_9637());

    static class_2248 register(String path, class_4970.class_2251 settings) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path), new class_2248(settings));
    }

    public static final class_2248 field_10115 = register("andesite", class_4970.class_2251.method_9637());
    public static final class_2248 field_27165 = register("tuff", class_4970.class_2251.method_9637());
    public static final class_2248 field_28888 = register("deepslate", class_4970.class_2251.method_9637());
}
