// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private class_2583 style = class_2583.field_24360;
    private final StringBuilder siblings = new StringBuilder();

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10982(formatting);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    /** The translation key, or null for a literal. */
    public String getTranslationKey() {
        return key;
    }

    @Override
    public String getString() {
        // A translatable text gives its key, not the game's translation.
        return (literal != null ? literal : key) + siblings;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public String toString() {
        return getString();
    }
}
