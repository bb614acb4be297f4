package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.minecraft.class_2960;

/**
 * The star skill set: every {@link StarVariant}, cast through {@link StarStrikeLauncher}.
 */
public final class StarSpawner {
    private StarSpawner() {}

    public static void init() {
        // Takes every StarVariant value, so a new enum constant joins the set without changes
        // here.
        SkillSet.register(class_2960.method_60655(ShootingStarDemo.MOD_ID, "star"), 0, StarVariant.values(),
                StarStrikeLauncher::launch);
    }
}
