package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;

import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Seven stars: marks its target, counts down, then seven stars land, one on the target and six on
 * a circle {@link #SPREAD} blocks around it, each striking what stands within {@link #RADIUS} blocks.
 */
public final class SevenStarsSpell extends StarStrikeSpell {
    static final double SPREAD = 8.0;
    static final double RADIUS = 4.0;

    public SevenStarsSpell(class_3222 caster, class_243 target, long seed, CastParams params) {
        super(StarVariant.SEVEN_STARS, caster, target, seed, params, 80, RADIUS, 12.0F, 0x8FD3FF,
                SoundRegistry.STARS_MARK, SoundRegistry.STARS_COUNTDOWN, SoundRegistry.STARS_FIRE,
                SoundRegistry.STARS_LAND, SoundRegistry.STARS_FINALE);
    }

    /** The whole pattern reaches SPREAD + RADIUS from the center. */
    @Override
    protected double reach() {
        return SPREAD + RADIUS;
    }

    /**
     * Used for the target marking and for the exempt-caster evac, so both also cover the outer
     * stars.
     */
    @Override
    protected void landAll() {
        // Fires at step 80. The last star's angle is a full turn, so the ring sits at 60, 120 ...
        // 360 degrees, with the last point 8 blocks along +X.
        for (int i = 0; i < 7; i++) {
            // The first star lands on the center, the other six every 60 degrees around it.
            double angle = Math.PI / 3 * i;
            land(i == 0 ? impact : impact.method_1031(Math.cos(angle) * SPREAD, 0, Math.sin(angle) * SPREAD));
        }
    }
}
