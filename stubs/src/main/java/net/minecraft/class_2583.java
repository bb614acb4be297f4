// Stand-in for Minecraft's Style (intermediary class_2583): a colour and the formatting flags.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, EnumSet.noneOf(class_124.class));

    private final Integer color;
    private final Set<class_124> formats;

    private class_2583(Integer color, Set<class_124> formats) {
        this.color = color;
        this.formats = formats;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, formats);
    }

    public class_2583 method_10982(class_124 formatting) {
        if (formatting.method_532() != null) return new class_2583(formatting.method_532(), formats);
        Set<class_124> more = EnumSet.noneOf(class_124.class);
        more.addAll(formats);
        more.add(formatting);
        return new class_2583(color, more);
    }

    /** The colour as RGB, or null. */
    public Integer getColorRgb() {
        return color;
    }

    @Override
    public String toString() {
        return (color == null ? "" : String.format("#%06X", color)) + (formats.isEmpty() ? "" : formats.toString());
    }
}
