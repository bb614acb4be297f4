// Stand-in for Minecraft's Formatting (intermediary class_124): the chat colours and styles.
package net.minecraft;

public enum class_124 {
    field_1074("black", 0x000000), field_1058("dark_blue", 0x0000AA), field_1077("dark_green", 0x00AA00),
    field_1062("dark_aqua", 0x00AAAA), field_1079("dark_red", 0xAA0000), field_1064("dark_purple", 0xAA00AA),
    field_1065("gold", 0xFFAA00), field_1080("gray", 0xAAAAAA), field_1063("dark_gray", 0x555555),
    field_1078("blue", 0x5555FF), field_1060("green", 0x55FF55), field_1075("aqua", 0x55FFFF),
    field_1061("red", 0xFF5555), field_1076("light_purple", 0xFF55FF), field_1054("yellow", 0xFFFF55),
    field_1068("white", 0xFFFFFF), field_1051("obfuscated", -1), field_1067("bold", -1),
    field_1055("strikethrough", -1), field_1073("underline", -1), field_1056("italic", -1), field_1070("reset", -1);

    private final String name;
    private final int color;

    class_124(String name, int color) {
        this.name = name;
        this.color = color;
    }

    /** The colour as RGB, or null for a style that is not a colour. */
    public Integer method_532() {
        return color < 0 ? null : color;
    }
}
