// Stand-in for Minecraft's BlockMirror (intermediary class_2415).
package net.minecraft;

public enum class_2415 {
    field_11302, // NONE
    field_11300, // LEFT_RIGHT
    field_11301 // FRONT_BACK
}
