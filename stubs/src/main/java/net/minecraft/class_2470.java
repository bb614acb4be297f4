// Stand-in for Minecraft's BlockRotation (intermediary class_2470).
package net.minecraft;

public enum class_2470 {
    field_11467, // NONE
    field_11463, // CLOCKWISE_90
    field_11464, // CLOCKWISE_180
    field_11465 // COUNTERCLOCKWISE_90
}
