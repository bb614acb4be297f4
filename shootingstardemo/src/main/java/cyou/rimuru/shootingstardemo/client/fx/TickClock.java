package cyou.rimuru.shootingstardemo.client.fx;

/**
 * Cues at ascending ticks, each handed out once: after start (which counts the first cue as
 * played), poll returns the index of the next cue once its tick is reached, and -1 otherwise.
 */
final class TickClock {
    private final int[] cues;
    private final float scale;
    private int next = -1;
    private int drift;

    TickClock(int[] cues, float scale) {
        this.cues = cues;
        this.scale = scale;
    }

    void start() {
        // Cue 0 counts as played at start, so the first poll can return 1 at the earliest.
        next = 1;
        drift = 0;
    }

    int poll(float t) {
        // Before start, and after the last cue, this always returns -1.
        if (next < 0 || next >= cues.length || t < cues[next]) {
            return -1;
        }
        // How late the cue came, in client ticks.
        drift = Math.round((t - cues[next]) / scale);
        // Only one cue is handed out per poll, even if t has passed several.
        return next++;
    }

    /** Lateness of the last cue handed out, in client ticks. */
    int drift() {
        return drift;
    }
}
