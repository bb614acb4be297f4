package cyou.rimuru.shootingstardemo.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * One frame as an effect sees it: the client, the partial tick and the camera position.
 */
public record RenderContext(class_310 client, float partialTick, class_243 cameraPos) {
    /** A world point relative to the camera. */
    public class_243 toView(class_243 world) {
        // Relative means world minus cameraPos, so the camera position itself maps to the origin.
        return world.method_1020(cameraPos);
    }
}
