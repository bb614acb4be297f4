package cyou.rimuru.shootingstardemo.client;

import cyou.rimuru.shootingstardemo.client.render.MenuOpenState;
import cyou.rimuru.shootingstardemo.client.render.SkillSelectionScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * In a world with no screen open, opens the skill selection screen when it was asked for.
 */
@Environment(EnvType.CLIENT)
public final class ClientTickHandler {
    private ClientTickHandler() {}

    /**
     * Runs every client tick. It opens only with a world loaded and no screen showing, so a
     * request made while a screen is up waits.
     */
    public static void tick(class_310 client) {
        if (MenuOpenState.isRequested() && client.field_1687 != null && client.field_1755 == null) {
            client.method_1507(new SkillSelectionScreen(null));
        }
    }
}
