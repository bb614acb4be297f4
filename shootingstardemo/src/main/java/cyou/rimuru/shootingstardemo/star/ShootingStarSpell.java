package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;

import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * The shooting star: marks its target, counts down, then one star falls there and strikes what
 * stands within {@link #RADIUS} blocks of it.
 */
public final class ShootingStarSpell extends StarStrikeSpell {
    static final double RADIUS = 6.0;

    public ShootingStarSpell(class_3222 caster, class_243 target, long seed, CastParams params) {
        // Fires at step 40, so the one countdown sound plays at step 20. The hit deals 20 before
        // the cast's multiplier.
        super(StarVariant.SHOOTING_STAR, caster, target, seed, params, 40, RADIUS, 20.0F, 0xFFD6DC,
                SoundRegistry.STAR_LOCK, SoundRegistry.STAR_COUNTDOWN, SoundRegistry.STAR_FIRE,
                SoundRegistry.STAR_IMPACT, SoundRegistry.STAR_AFTER);
    }
}
