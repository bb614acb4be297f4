package cyou.rimuru.shootingstardemo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A request to open the {@link SkillSelectionScreen}: served on the title screen, or in a world
 * by the client tick, and cleared when the screen opens.
 */
@Environment(EnvType.CLIENT)
public final class MenuOpenState {
    private static boolean requested;

    private MenuOpenState() {}

    public static void request() {
        // Repeated requests before one is served collapse into a single opening.
        requested = true;
    }

    public static boolean isRequested() {
        return requested;
    }

    static void clear() {
        // Package-private, so only code in this package can clear a pending request.
        requested = false;
    }
}
