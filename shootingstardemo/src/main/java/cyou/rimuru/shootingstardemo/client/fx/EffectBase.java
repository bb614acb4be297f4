package cyou.rimuru.shootingstardemo.client.fx;

import java.util.List;

import cyou.rimuru.shootingstardemo.client.cinematic.CinematicTimeline;
import cyou.rimuru.shootingstardemo.client.render.RenderPass;
import cyou.rimuru.shootingstardemo.client.render.RenderState;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;

import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * A client visual started from an effect payload. {@link OverlayEffectRenderer} drives it: it
 * steps {@link #tick} at the payload's time scale, the same rate the server spell steps at, and
 * asks it each frame for shader passes, post-processing state and HUD labels.
 */
public abstract class EffectBase {
    /** Steps per client tick, the cast's time scale (the payload's timeScale). */
    protected final float timeScale;
    /** Where the effect happens: the spell's target. */
    protected final class_243 position;
    /** Where it was cast from. */
    private final class_243 origin;
    /** The caster's toggle was on when the cast was sent (payload flag FLAG_TOGGLED). */
    protected final boolean preview;
    /** The seed the server spell uses, so client and server derive the same shapes. */
    protected final long seed;
    /**
     * Seeded from the payload, so every client given the same payload draws the same sequence.
     */
    protected final class_5819 random;
    /** The caster's yaw at the cast, in radians. */
    protected final float rotation;
    /** Steps run so far; while a step runs, the index of that step. */
    protected int elapsed;
    /**
     * Client ticks times the time scale, starting at 0; update runs every step up to its whole
     * part.
     */
    private double progress;

    protected EffectBase(SkillEffectPayload payload) {
        timeScale = payload.timeScale();
        position = new class_243(payload.endX(), payload.endY(), payload.endZ());
        origin = new class_243(payload.startX(), payload.startY(), payload.startZ());
        preview = (payload.flags() & SkillEffectPayload.FLAG_TOGGLED) != 0;
        seed = payload.seed();
        random = class_5819.method_43049(seed);
        // The payload's yaw arrives in degrees and is kept in radians.
        rotation = (float) Math.toRadians(payload.yaw());
    }

    protected abstract int getTotalTicks();

    public abstract double getMaxDistance();

    /** The effect's cinematic: its whole length, faded in and out over a second. */
    public CinematicTimeline getTimeline() {
        // Each fade lasts 20 ticks, one second. An effect shorter than 40 ticks never reaches full
        // blend: at 30 ticks the peak is 0.75.
        return new CinematicTimeline(getTotalTicks(), 20, 20);
    }

    protected abstract void tick(class_310 client, class_638 world, int t);

    protected abstract void stopSound();

    public abstract void collectRenderPasses(RenderContext ctx, List<RenderPass> out);

    public abstract void applyPostState(RenderContext ctx, RenderState state);

    /** The camera transform at the given partial tick. */
    abstract Transform transformAt(float frame);

    /** Whether the screen goes dark for a camera at pos. */
    abstract boolean inPreFlash(class_243 pos);

    public abstract void drawLabels(class_332 g, RenderContext ctx);

    /** Drawn over the cinematic while one plays. */
    public void drawOverlay(class_332 g, RenderContext ctx) {
    }

    /**
     * Runs the steps due this client tick, like the server spell: every step up to the whole part
     * of the progress, then the progress grows by the time scale.
     */
    final void update(class_310 client, class_638 world) {
        // The epsilon keeps float sums that fall just short of a whole number from delaying a step
        // by a tick. At scale 2, the first tick runs step 0 and each later tick runs two steps. At
        // 0.5, a step runs every other tick.
        int upper = (int) Math.floor(progress + 1e-6);
        // The loop stops at the total even while catching up, so tick never sees a step past the
        // end.
        while (elapsed <= upper && !isFinished()) {
            tick(client, world, elapsed);
            elapsed++;
        }
        progress += timeScale;
    }

    /** Ends the effect now and stops its sound. */
    final void end() {
        // Never moves elapsed backwards, and isFinished is true afterwards. A second call only
        // stops the sound again.
        elapsed = Math.max(elapsed, getTotalTicks());
        stopSound();
    }

    public boolean isFinished() {
        return elapsed >= getTotalTicks();
    }

    /** Effect time in steps at a partial tick. */
    public float time(float partialTick) {
        // For example, 10 steps at scale 0.5 with partial tick 0.4 give 10.2.
        return elapsed + partialTick * timeScale;
    }

    /** The camera transform the cinematic applies at a partial tick. */
    public Transform cameraTransform(float partialTick) {
        return transformAt(partialTick);
    }

    public class_243 getOrigin() {
        return origin;
    }

    protected float getTime(RenderContext ctx) {
        return time(ctx.partialTick());
    }

    protected void spawnParticle(class_638 world, class_2394 particle, class_243 at, double vx, double vy, double vz) {
        world.method_8406(particle, at.field_1352, at.field_1351, at.field_1350, vx, vy, vz);
    }

    /** A dust particle of the colour and size. */
    protected class_2394 dust(int rgb, float scale) {
        return new class_2390(rgb, scale);
    }

    protected double randomSigned(double range) {
        // Uniform in [-range, range).
        return (random.method_43058() * 2.0 - 1.0) * range;
    }

    /** 0 before a, rising to 1 at b, 1 until c, falling to 0 at d. */
    protected static float envelope(float t, float a, float b, float c, float d) {
        // Equal a and b, or equal c and d, give a hard edge rather than a division by zero,
        // because no t lies strictly between them. Example: envelope(5, 0, 10, 20, 30) = 0.5.
        if (t <= a || t >= d) {
            return 0f;
        }
        if (t < b) {
            return (t - a) / (b - a);
        }
        return t <= c ? 1f : (d - t) / (d - c);
    }

    /** Darkens the screen: at amount 1 the exposure falls to level. */
    protected void blackout(RenderState state, float amount, float level) {
        if (amount > 0f) {
            // Keeps the darker exposure, so overlapping blackouts do not add up. Amount 0.5 with
            // level 0.2 gives 0.6.
            state.exposure = Math.min(state.exposure, 1f - amount * (1f - level));
        }
    }

    /** Strobes the glyphs: frame k of frames shows at t in [k step, (k + 1) step). */
    protected static void addFrames(RenderState state, float t, class_243 at, float alpha, float step, int[] frames) {
        // The cast truncates toward zero, so t = -0.5 step would give frame 0; the t >= 0 check is
        // what rejects it. A later call overwrites the glyph, while alpha keeps the larger value.
        int k = (int) (t / step);
        if (t >= 0f && k < frames.length) {
            state.glyph = frames[k];
            state.glyphAt = at;
            state.glyphAlpha = Math.max(state.glyphAlpha, alpha);
        }
    }
}
