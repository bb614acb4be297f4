// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod and the flat
// world use, registered in the block registry.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /**
     * Every block here gets bare settings, with no hardness or sound, and several are plain
     * blocks, such as magma, tinted glass, grass and pointed dripstone, where Minecraft gives them
     * their own block classes with their own behaviour.
     */
    public static final class_2248 field_10124 = register("air", class_4970.class_2251.method_9637().air());
    public static final class_2248 field_9987 = register("bedrock", class_4970.class_2251.method_9637());
    public static final class_2248 field_10340 = register("stone", class_4970.class_2251.method_9637());
    public static final class_2248 field_10566 = register("dirt", class_4970.class_2251.method_9637());
    public static final class_2248 field_10219 = register("grass_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10382 = register("water", new class_2404(class_3612.field_15910, class_4970.class_2251.method_9637()));
    public static final class_2248 field_10164 = register("lava", new class_2404(class_3612.field_15908, class_4970.class_2251.method_9637()));

    static class_2248 register(String path, class_4970.class_2251 settings) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path), new class_2248(settings));
    }

    public static final class_2248 field_28888 = register("deepslate", class_4970.class_2251.method_9637());
    public static final class_2248 field_29032 = register("smooth_basalt", class_4970.class_2251.method_9637());
    public static final class_2248 field_27114 = register("calcite", class_4970.class_2251.method_9637());
    public static final class_2248 field_27165 = register("tuff", class_4970.class_2251.method_9637());
    public static final class_2248 field_27115 = register("tinted_glass", class_4970.class_2251.method_9637());
    public static final class_2248 field_10092 = register("magma_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10225 = register("packed_ice", class_4970.class_2251.method_9637());
    public static final class_2248 field_10102 = register("sand", new class_2346(class_4970.class_2251.method_9637()));
    public static final class_2248 field_9979 = register("sandstone", class_4970.class_2251.method_9637());
    public static final class_2248 field_10534 = register("red_sand", new class_2346(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10344 = register("red_sandstone", class_4970.class_2251.method_9637());
    public static final class_2248 field_10255 = register("gravel", new class_2346(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10115 = register("andesite", class_4970.class_2251.method_9637());
    public static final class_2248 field_28048 = register("pointed_dripstone", class_4970.class_2251.method_9637());
    public static final class_2248 field_28049 = register("dripstone_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10085 = register("iron_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10081 = register("dragon_egg", new class_2346(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10540 = register("obsidian", class_4970.class_2251.method_9637());
    public static final class_2248 field_22423 = register("crying_obsidian", class_4970.class_2251.method_9637());
    public static final class_2248 field_10286 = register("purpur_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_27159 = register("amethyst_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10462 = register("end_stone_bricks", class_4970.class_2251.method_9637());
    public static final class_2248 field_10153 = register("quartz_block", class_4970.class_2251.method_9637());
    public static final class_2248 field_10174 = register("sea_lantern", class_4970.class_2251.method_9637());

    static <B extends class_2248> B register(String path, B block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path), block);
    }
}
