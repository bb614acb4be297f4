package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;
import cyou.rimuru.shootingstardemo.spell.Spell;
import cyou.rimuru.shootingstardemo.spell.SpellEffects;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Seven stars: marks its target, counts down, then seven stars land, one on the target and six on
 * a circle {@link #SPREAD} blocks around it, each striking what stands within {@link #RADIUS} blocks.
 */
public final class SevenStarsSpell extends Spell {
    /** The stars are fired on this step and land {@link #FLIGHT_STEPS} later. */
    static final int FIRE_STEP = 80;
    static final int FLIGHT_STEPS = 20;
    static final double SPREAD = 8.0;
    static final double RADIUS = 4.0;
    static final float DAMAGE = 12.0F;
    /** Blocks above and below an exempt caster's feet searched for a spot to evacuate to. */
    private static final int EVAC_LEVELS = 8;
    private static final int COLOR = 0x8FD3FF;

    /** Center of the seven: the target, or under an exempt caster who had nowhere to go. */
    private class_243 impact;

    public SevenStarsSpell(class_3222 caster, class_243 target, long seed, CastParams params) {
        super(StarVariant.SEVEN_STARS, caster, caster.method_19538(), target, seed, false, params);
        impact = target;
    }

    @Override
    protected void step(int t) {
        if (t == 0) {
            play(SoundRegistry.STARS_MARK, impact);
            SpellEffects.spawn(world, SpellEffects.dust(COLOR, 1.5F), impact.field_1352, impact.field_1351 + 0.1,
                    impact.field_1350, 60, SPREAD / 2, 0.1, SPREAD / 2, 0.0);
        } else if (t < FIRE_STEP && t % 20 == 0) {
            play(SoundRegistry.STARS_COUNTDOWN, impact);
        } else if (t == FIRE_STEP) {
            play(SoundRegistry.STARS_FIRE, impact);
            if (caster != null) {
                // The whole pattern reaches SPREAD + RADIUS from the center.
                class_2338 under = StarStrikeLauncher.findLandingPoint(caster, target, SPREAD + RADIUS, EVAC_LEVELS);
                if (under != null) {
                    impact = class_243.method_24953(under).method_1031(0, 0.5, 0);
                }
            }
        } else if (t == FIRE_STEP + FLIGHT_STEPS) {
            for (int i = 0; i < 7; i++) {
                // The first star lands on the center, the other six every 60 degrees around it.
                double angle = Math.PI / 3 * i;
                class_243 point = i == 0 ? impact
                        : impact.method_1031(Math.cos(angle) * SPREAD, 0, Math.sin(angle) * SPREAD);
                land(point);
            }
        } else if (t == FIRE_STEP + FLIGHT_STEPS + 20) {
            play(SoundRegistry.STARS_FINALE, impact);
        }
    }

    private void land(class_243 point) {
        play(SoundRegistry.STARS_LAND, point);
        SpellEffects.spawn(world, SpellEffects.dust(COLOR, 2.0F), point.field_1352, point.field_1351 + 1.0,
                point.field_1350, 60, RADIUS / 2, 1.0, RADIUS / 2, 0.1);
        class_238 box = new class_238(point, point).method_1014(RADIUS);
        for (class_1297 e : world.method_8333(null, box, other -> StarStrikeLauncher.canStrike(other, caster))) {
            if (e.method_19538().method_1022(point) <= RADIUS) {
                StarStrikeLauncher.strike(world, e, caster, DAMAGE * magicSpec.getMultiplier());
            }
        }
    }

    private void play(class_3414 sound, class_243 pos) {
        world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, sound,
                class_3419.field_15248, 4.0F, 1.0F);
    }
}
