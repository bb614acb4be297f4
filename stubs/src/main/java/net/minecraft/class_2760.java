// Stand-in for Minecraft's BlockHalf (intermediary class_2760).
package net.minecraft;

public enum class_2760 {
    field_12619, // TOP
    field_12617 // BOTTOM
}
