package cyou.rimuru.shootingstardemo.client.render;

import java.util.Locale;

import net.minecraft.class_243;

/**
 * The post-processing state of one frame, which the effects raise channel by channel.
 */
public final class RenderState {
    public float bloom;
    public float shake;
    public float vignette;
    /** Frame rate the picture stutters at; 0 for none. */
    public float stutterFps;
    public float aberration;
    /**
     * Exposure starts at 1 as a neutral multiplier; the other channels start at 0.
     */
    public float exposure = 1f;
    public float grain;
    public float spaceMix;
    /** Added colour, per channel. */
    public float flashR, flashG, flashB;
    /** The glyph shown, or -1; where and how strongly. */
    public int glyph = -1;
    public class_243 glyphAt;
    public float glyphAlpha;

    /** Adds the colour rgb at the amount. */
    public void flash(int rgb, float amount) {
        // Amounts of zero or less are ignored, so a flash never subtracts. Repeated flashes sum
        // and can exceed 1.
        if (amount <= 0f) {
            return;
        }
        flashR += (rgb >> 16 & 0xFF) / 255f * amount;
        flashG += (rgb >> 8 & 0xFF) / 255f * amount;
        // For example, 0xFF8000 at 0.5 adds R 0.5, G about 0.25 and B 0.
        flashB += (rgb & 0xFF) / 255f * amount;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                "bloom=%.2f shake=%.2f vignette=%.2f stutter=%.0f aberration=%.2f exposure=%.2f grain=%.2f space=%.2f flash=(%.2f, %.2f, %.2f) glyph=%d",
                bloom, shake, vignette, stutterFps, aberration, exposure, grain, spaceMix, flashR, flashG, flashB, glyph);
    }
}
