// Stand-in for Minecraft's BlockRotation (intermediary class_2470).
package net.minecraft;

public enum class_2470 {
    /**
     * One constant only; the game also has NONE, CLOCKWISE_180 and COUNTERCLOCKWISE_90.
     */
    field_11463 // CLOCKWISE_90
}
