package cyou.rimuru.shootingstardemo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Counts the frames rendered, marked once at the end of each.
 */
@Environment(EnvType.CLIENT)
public final class FrameMarker {
    private static long frames;

    private FrameMarker() {}

    public static void markFrame() {
        // Called once per frame from GameRendererMixin. A long counter cannot overflow in any
        // realistic run.
        frames++;
    }

    public static long frames() {
        return frames;
    }
}
