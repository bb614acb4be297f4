// Stand-in for Minecraft's Formatting (intermediary class_124): the chat colours and styles.
package net.minecraft;

public enum class_124 {
    field_1064(0xAA00AA), field_1065(0xFFAA00), field_1080(0xAAAAAA), field_1068(0xFFFFFF);

    private final int color;

    class_124(int color) {
        this.color = color;
    }

    /** The colour as RGB, or null for a style that is not a colour. */
    public Integer method_532() {
        return color < 0 ? null : color;
    }
}
