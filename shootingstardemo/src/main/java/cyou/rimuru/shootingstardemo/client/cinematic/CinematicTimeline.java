package cyou.rimuru.shootingstardemo.client.cinematic;

/**
 * The span of a cinematic in effect ticks, and how long it takes to fade in and out.
 */
public record CinematicTimeline(int length, int fadeIn, int fadeOut) {
}
