package cyou.rimuru.shootingstardemo.client.fx;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * HUD text for the effects: scaled, letter-spaced text in the client's font, and the panel behind
 * it.
 */
final class TextRenderer {
    private TextRenderer() {}

    /** LABEL spaces its letters by the spacing given; MONO keeps the font's own advance. */
    enum Style {
        LABEL,
        MONO
    }

    /** A text colour (ARGB). */
    record Color(int argb) {
        static Color of(int argb) {
            return new Color(argb);
        }

        /** The colour with its alpha multiplied by alpha. */
        int withAlpha(float alpha) {
            // Alpha is clamped to 0..1 first. For example, 0x80FFFFFF at 0.5 gives alpha 64 with
            // the same RGB.
            int a = Math.round((argb >>> 24) * Math.max(0f, Math.min(1f, alpha)));
            return (a << 24) | (argb & 0xFFFFFF);
        }
    }

    /** An opaque colour cycling through the hues: phase times speed turns, at the saturation and value. */
    static Color gradient(float phase, float speed, float saturation, float value) {
        // HSBtoRGB uses only the fractional part of the hue, so the colour repeats every whole
        // turn of phase times speed.
        return Color.of(0xFF000000 | java.awt.Color.HSBtoRGB(phase * speed, saturation, value));
    }

    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /** Width of the text at the scale, with the letter spacing of the style. */
    static float measure(class_332 g, Style style, String text, float scale, float spacing) {
        // LABEL text gets one gap fewer than its letters, and empty text gets none. Five letters
        // at spacing 2 add 8 before scaling.
        float gaps = style == Style.LABEL ? spacing * Math.max(0, text.length() - 1) : 0f;
        return (font().method_1727(text) + gaps) * scale;
    }

    /** A dark panel centred on (x, y), halfWidth to each side and height tall. */
    static void drawPanel(class_332 g, float x, float y, float halfWidth, float height, float alpha) {
        int a = Math.round(255 * Math.max(0f, Math.min(1f, alpha)));
        // A panel that rounds to zero alpha is not drawn at all.
        if (a == 0) {
            return;
        }
        g.method_25294(Math.round(x - halfWidth), Math.round(y - height / 2f), Math.round(x + halfWidth),
                Math.round(y + height / 2f), a << 24);
    }

    /**
     * Draws the first reveal part of the text (0 to 1) at (x, y); align 0 puts its left edge at x,
     * 0.5 its centre, 1 its right edge.
     */
    static void draw(class_332 g, Style style, String text, float x, float y, float align, float scale,
            float spacing, Color color, float alpha, float reveal) {
        int argb = color.withAlpha(alpha);
        // This skips the draw when the faded alpha rounds to zero.
        if ((argb >>> 24) == 0) {
            return;
        }
        // Reveal 0.5 of "ABCDE" shows round(2.5) = 3 letters.
        String shown = text.substring(0, Math.round(text.length() * Math.max(0f, Math.min(1f, reveal))));
        // Alignment is measured on the full text, so text being revealed grows in place instead of
        // shifting.
        float left = x - measure(g, style, text, scale, spacing) * align;
        g.method_51433(font(), shown, Math.round(left), Math.round(y), argb, false);
    }
}
