/*
 * Marks the shared ScreenState open as soon as the screen initialises, which stops the title
 * screen from giving way to it again. The screen draws its title centred a third of the way down,
 * with the demo handle in grey beneath it. Closing it raises the MenuOpenState request for the
 * skill list, then closes as usual.
 */
package cyou.rimuru.shootingstardemo.client.render;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The mod's menu, shown in place of the title screen the first time it appears. Leaving it asks
 * for the {@link SkillSelectionScreen}.
 */
@Environment(EnvType.CLIENT)
public class SkillMenuScreen extends class_437 {
    private final ScreenState state;

    public SkillMenuScreen(ScreenState state) {
        super(class_2561.method_43470("Shooting Star Demo"));
        this.state = state;
    }

    @Override
    protected void method_25426() {
        // Runs on each init. ScreenState has no way to close again, so once shown the menu stays
        // marked open for the rest of the run.
        state.open();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22787.field_1772, field_22785, field_22789 / 2, field_22790 / 3, 0xFFFFFFFF);
        context.method_25300(field_22787.field_1772, ShootingStarDemo.DEMO_HANDLE, field_22789 / 2, field_22790 / 3 + 14, 0xFFAAAAAA);
    }

    @Override
    public void method_25419() {
        // The request is raised before the normal close, so it is already pending when the next
        // screen looks for it.
        MenuOpenState.request();
        super.method_25419();
    }
}
