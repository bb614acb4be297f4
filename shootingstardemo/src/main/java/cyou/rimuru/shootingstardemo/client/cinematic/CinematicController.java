package cyou.rimuru.shootingstardemo.client.cinematic;

import java.util.ArrayDeque;
import java.util.Deque;

import cyou.rimuru.shootingstardemo.client.fx.Transform;

import net.minecraft.class_243;
import net.minecraft.class_332;

/**
 * Plays one cinematic at a time: while it runs, its effect steers the camera and the FOV, the HUD
 * gives way to letterbox bars, and the effect's own visuals read its time and blend.
 */
public final class CinematicController {
    /** How much wider the FOV gets at full blend. */
    private static final float FOV_WIDEN = 0.25f;
    /** Height of each letterbox bar at full blend, as a share of the screen. */
    private static final float BAR_SHARE = 0.1f;

    /**
     * At most one cinematic. Playing another replaces it without an end message.
     */
    private static CinematicSequence current;
    /**
     * Start and end notices wait here, oldest first, until the message key shows them; nothing
     * bounds the queue.
     */
    private static final Deque<String> messages = new ArrayDeque<>();
    /** Sent with the next cast, then cleared. */
    private static boolean toggle;

    private CinematicController() {}

    public static void init() {
        current = null;
        messages.clear();
        toggle = false;
    }

    /**
     * A sequence whose effect has finished counts as inactive even before tick drops it.
     */
    public static boolean isActive() {
        return current != null && !current.effect().isFinished();
    }

    /** The caster sees the cinematic, and so does everyone when the cast asks for it. */
    public static boolean shouldPlay(boolean local, boolean preview) {
        return local || preview;
    }

    public static void play(CinematicSequence sequence) {
        current = sequence;
        messages.add("Cinematic started");
    }

    /** Runs each tick the client passes it: a cinematic whose effect has ended is let go. */
    public static void tick() {
        // The end message is queued only here, so a sequence that is replaced or cleared by init
        // sends none.
        if (current != null && current.effect().isFinished()) {
            current = null;
            messages.add("Cinematic ended");
        }
    }

    /** The oldest message not yet shown, or null. */
    public static String nextMessage() {
        return messages.poll();
    }

    public static boolean consumeToggle() {
        boolean value = toggle;
        toggle = false;
        return value;
    }

    /** The cinematic's time in effect ticks if it plays this timeline, NaN otherwise. */
    public static float progress(CinematicTimeline timeline, float partialTick) {
        if (!isActive() || current.timeline() != timeline) {
            return Float.NaN;
        }
        // Effect steps so far, plus the share of the next tick scaled by the sequence's time
        // scale.
        return current.effect().time(0f) + partialTick * current.timeScale();
    }

    /** How strongly the cinematic of this timeline shows, 0 to 1: it fades in and out at its ends. */
    public static float blend(CinematicTimeline timeline) {
        float t = progress(timeline, 0f);
        if (Float.isNaN(t)) {
            return 0f;
        }
        // A fade length of 0 means no fade on that side. Example: length 400 with fades of 20
        // gives blend 0.5 at t 10, 1 at t 200 and 0.5 at t 390.
        float in = timeline.fadeIn() > 0 ? t / timeline.fadeIn() : 1f;
        float out = timeline.fadeOut() > 0 ? (timeline.length() - t) / timeline.fadeOut() : 1f;
        return Math.max(0f, Math.min(1f, Math.min(in, out)));
    }

    /** The camera as the cinematic turns it, or null when none plays. */
    public static CameraPose cameraPose(class_243 position, float yRot, float xRot, float partialTick) {
        if (!isActive()) {
            return null;
        }
        Transform transform = current.effect().cameraTransform(partialTick);
        float w = transform.weight();
        // The effect's yaw and pitch are in radians; they are weighted and added to the player's
        // degrees. The position passes through unchanged.
        return new CameraPose(position, yRot + (float) Math.toDegrees(transform.yaw()) * w,
                xRot + (float) Math.toDegrees(transform.pitch()) * w);
    }

    public static float modifyFov(float fov) {
        if (!isActive()) {
            return fov;
        }
        // At full blend the FOV grows by a quarter, so 70 becomes 87.5.
        return fov * (1f + FOV_WIDEN * blend(current.timeline()));
    }

    /** Letterbox bars while a cinematic plays. */
    public static void render(class_332 g, float delta) {
        if (!isActive()) {
            return;
        }
        // Each bar is 10% of the screen height at full blend, e.g. 24 px on a 240 px screen. Below
        // half a pixel, no bar is drawn.
        int bar = Math.round(g.method_51443() * BAR_SHARE * blend(current.timeline()));
        if (bar > 0) {
            g.method_25294(0, 0, g.method_51421(), bar, 0xFF000000);
            g.method_25294(0, g.method_51443() - bar, g.method_51421(), g.method_51443(), 0xFF000000);
        }
    }
}
