package cyou.rimuru.shootingstardemo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Whether the mod's menu screen has been opened in this run of the game; until it has, the
 * title screen gives way to it.
 */
@Environment(EnvType.CLIENT)
public final class ScreenState {
    /**
     * One shared instance; open only ever goes from false to true within a run.
     */
    private static final ScreenState CURRENT = new ScreenState();

    private boolean open;

    private ScreenState() {}

    public static ScreenState current() {
        return CURRENT;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Package-private; set when SkillMenuScreen initialises.
     */
    void open() {
        open = true;
    }
}
