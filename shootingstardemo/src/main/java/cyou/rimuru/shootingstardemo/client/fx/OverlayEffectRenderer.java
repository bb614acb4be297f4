package cyou.rimuru.shootingstardemo.client.fx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cyou.rimuru.shootingstardemo.client.render.RenderPass;
import cyou.rimuru.shootingstardemo.client.render.RenderState;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.star.StarVariant;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Runs the client's effects: starts them from effect payloads, steps them each client tick, and
 * each frame hands their shader passes and post-processing state to the game renderer and draws
 * their HUD labels. It also keeps the screen shake their pulses cause.
 */
public final class OverlayEffectRenderer {
    /** Share of the shake kept from one tick to the next. */
    private static final float SHAKE_DECAY = 0.85f;
    /** Camera offset in blocks at a shake of 1. */
    private static final double SHAKE_BLOCKS = 0.15;

    private static final List<EffectBase> effects = new ArrayList<>();
    /**
     * The fixed seed makes the shake jitter repeat the same pattern in every session.
     */
    private static final class_5819 shakeRandom = class_5819.method_43049(0L);
    private static float shake;
    /** The shake channel of the last frame's post-processing state. */
    private static float frameShake;

    private OverlayEffectRenderer() {}

    /** Starts the visual of the skill the payload names (its SkillSet index). */
    public static void apply(SkillEffectPayload payload) {
        // Indices that do not name a StarVariant are ignored.
        if (!(SkillSet.skillAt(payload.skillIndex()) instanceof StarVariant kind)) {
            return;
        }
        // The other star kinds have no visual in this program.
        if (kind == StarVariant.TESSERACT) {
            ShearFx.start(kind, payload);
        }
    }

    static void add(EffectBase effect) {
        effects.add(effect);
    }

    /** Ends every effect and its sound. */
    public static void clear() {
        // Each effect is ended before the list is cleared, so every sound stops.
        effects.forEach(EffectBase::end);
        effects.clear();
        shake = 0f;
        frameShake = 0f;
    }

    public static void tick(class_310 client) {
        // The shake decays even with no world loaded. At 0.85 per tick, about 20% is left after 10
        // ticks.
        shake *= SHAKE_DECAY;
        class_638 world = client.field_1687;
        if (world == null) {
            return;
        }
        Iterator<EffectBase> it = effects.iterator();
        while (it.hasNext()) {
            EffectBase effect = it.next();
            effect.update(client, world);
            // Removing through the iterator lets finished effects leave during the same pass.
            if (effect.isFinished()) {
                effect.end();
                it.remove();
            }
        }
    }

    /** The frame with the cinematic overlays of the effects. */
    public static void render(class_332 g, float delta) {
        draw(g, delta, true);
    }

    /** The frame beneath the HUD: passes, post-processing and labels. */
    public static void renderBehind(class_332 g, float delta) {
        draw(g, delta, false);
    }

    private static void draw(class_332 g, float delta, boolean overlays) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || effects.isEmpty()) {
            return;
        }
        class_243 camera = cameraPos();
        RenderContext ctx = new RenderContext(client, delta, camera);
        List<RenderPass> passes = new ArrayList<>();
        RenderState state = new RenderState();
        boolean dark = false;
        for (EffectBase effect : effects) {
            // Effects out of range add nothing to this frame's passes or state, but they still
            // draw labels in the loop below.
            if (camera.method_1022(effect.position) > effect.getMaxDistance()) {
                continue;
            }
            effect.collectRenderPasses(ctx, passes);
            effect.applyPostState(ctx, state);
            dark |= effect.inPreFlash(camera);
        }
        for (RenderPass pass : passes) {
            client.field_1773.renderPass(pass.name(), pass.collect().toString());
        }
        client.field_1773.applyPostState(state.toString());
        // Kept for applyShake, which uses the larger of this and the pulse shake.
        frameShake = state.shake;
        // Just before a flash, the screen goes black for anyone near.
        if (dark) {
            g.method_25294(0, 0, g.method_51421(), g.method_51443(), 0xFF000000);
        }
        for (EffectBase effect : effects) {
            if (overlays) {
                effect.drawOverlay(g, ctx);
            }
            effect.drawLabels(g, ctx);
        }
    }

    public static class_243 cameraPos() {
        return class_310.method_1551().field_1773.method_19418().method_19326();
    }

    /** Shakes the screen: strength at the point, falling off to nothing range blocks away. */
    static void pulse(class_243 at, float strength, double range) {
        // Linear falloff: strength 1 and range 20 give 0.75 at 5 blocks. A stronger shake already
        // running is never lowered.
        double falloff = 1.0 - cameraPos().method_1022(at) / range;
        if (falloff > 0.0) {
            shake = Math.max(shake, (float) (strength * falloff));
        }
    }

    /** Offsets the view by the current shake, ahead of the camera transforms. */
    public static void applyShake(class_4587 matrices, float tickDelta) {
        // Offsets x and y only, by up to 0.15 blocks each at a shake of 1.
        double amount = Math.max(shake, frameShake) * SHAKE_BLOCKS;
        if (amount > 0.0) {
            matrices.method_22904((shakeRandom.method_43058() * 2.0 - 1.0) * amount,
                    (shakeRandom.method_43058() * 2.0 - 1.0) * amount, 0.0);
        }
    }
}
