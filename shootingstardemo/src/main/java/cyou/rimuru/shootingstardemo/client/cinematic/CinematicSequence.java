package cyou.rimuru.shootingstardemo.client.cinematic;

import cyou.rimuru.shootingstardemo.client.fx.EffectBase;

/**
 * A cinematic to play: its timeline, the effect whose steps and camera drive it, and the time
 * scale that carries the cinematic on between two steps.
 */
public record CinematicSequence(CinematicTimeline timeline, EffectBase effect, float timeScale) {
    /**
     * A time scale of 1 moves the cinematic one effect step per client tick.
     */
    public static CinematicSequence of(CinematicTimeline timeline, EffectBase effect) {
        return new CinematicSequence(timeline, effect, 1f);
    }

    /**
     * Returns a new sequence; records are immutable.
     */
    public CinematicSequence withTimeScale(float timeScale) {
        return new CinematicSequence(timeline, effect, timeScale);
    }
}
