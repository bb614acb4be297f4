package cyou.rimuru.shootingstardemo.client.fx;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

/**
 * Logs the start of an effect and the time scale it runs at.
 */
final class Profiler {
    private Profiler() {}

    /**
     * Only writes one info line to the mod logger; timeScale is printed as given and nothing is
     * timed here.
     */
    static void begin(String name, float timeScale) {
        ShootingStarDemo.LOGGER.info("Effect {} started at time scale {}", name, timeScale);
    }
}
