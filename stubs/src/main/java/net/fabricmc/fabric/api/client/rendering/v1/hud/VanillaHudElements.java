// Stand-in for Fabric API's VanillaHudElements: the ids of the vanilla HUD layers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

public final class VanillaHudElements {
    private VanillaHudElements() {}

    public static final class_2960 HOTBAR = id("hotbar");
    public static final class_2960 CROSSHAIR = id("crosshair");
    public static final class_2960 ARMOR_BAR = id("armor_bar");
    public static final class_2960 HEALTH_BAR = id("health_bar");
    public static final class_2960 FOOD_BAR = id("food_bar");
    public static final class_2960 AIR_BAR = id("air_bar");
    public static final class_2960 MOUNT_HEALTH = id("mount_health");
    public static final class_2960 INFO_BAR = id("info_bar");
    public static final class_2960 EXPERIENCE_LEVEL = id("experience_level");
    public static final class_2960 HELD_ITEM_TOOLTIP = id("held_item_tooltip");
    public static final class_2960 STATUS_EFFECTS = id("status_effects");
    public static final class_2960 CHAT = id("chat");
    public static final class_2960 OVERLAY_MESSAGE = id("overlay_message");
    public static final class_2960 SCOREBOARD = id("scoreboard");
    public static final class_2960 BOSS_BAR = id("boss_bar");

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }
}
