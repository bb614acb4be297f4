package cyou.rimuru.shootingstardemo.client.fx;

import net.minecraft.class_332;

/**
 * The overlay of an effect's cinematic: the screen darkens as the cinematic goes into space.
 */
final class HudRenderer {
    private HudRenderer() {}

    /** t is the cinematic's time in ticks, strength its blend from 0 to 1. */
    static void draw(class_332 g, RenderContext ctx, EffectBase effect, float t, float strength) {
        // Alpha is capped at 160 of 255, so even full space never goes fully black. It is shifted
        // into the top byte of a black colour.
        int alpha = Math.round(160 * EffectMath.spaceAmount(t) * strength);
        if (alpha > 0) {
            g.method_25294(0, 0, g.method_51421(), g.method_51443(), alpha << 24);
        }
    }
}
