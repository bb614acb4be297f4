// Stand-in for Minecraft's BlockMirror (intermediary class_2415).
package net.minecraft;

public enum class_2415 {
    /**
     * One constant only; the game also has NONE and FRONT_BACK.
     */
    field_11300 // LEFT_RIGHT
}
