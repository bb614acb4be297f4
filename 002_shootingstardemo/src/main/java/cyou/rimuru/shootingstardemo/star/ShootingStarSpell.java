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
 * The shooting star: marks its target, counts down, then one star falls there and strikes what
 * stands within {@link #RADIUS} blocks of it.
 */
public final class ShootingStarSpell extends Spell {
    /** The star is fired on this step and lands {@link #FLIGHT_STEPS} later. */
    static final int FIRE_STEP = 40;
    static final int FLIGHT_STEPS = 20;
    static final double RADIUS = 6.0;
    static final float DAMAGE = 20.0F;
    /** Blocks above and below an exempt caster's feet searched for a spot to evacuate to. */
    private static final int EVAC_LEVELS = 8;
    private static final int COLOR = 0xFFD6DC;

    /** Where the star lands: the target, or under an exempt caster who had nowhere to go. */
    private class_243 impact;

    public ShootingStarSpell(class_3222 caster, class_243 target, long seed, CastParams params) {
        super(StarVariant.SHOOTING_STAR, caster, caster.method_19538(), target, seed, false, params);
        impact = target;
    }

    @Override
    protected void step(int t) {
        if (t == 0) {
            play(SoundRegistry.STAR_LOCK);
            SpellEffects.spawn(world, SpellEffects.dust(COLOR, 1.5F), impact.field_1352, impact.field_1351 + 0.1,
                    impact.field_1350, 40, RADIUS / 2, 0.1, RADIUS / 2, 0.0);
        } else if (t < FIRE_STEP && t % 20 == 0) {
            play(SoundRegistry.STAR_COUNTDOWN);
        } else if (t == FIRE_STEP) {
            play(SoundRegistry.STAR_FIRE);
            if (caster != null) {
                class_2338 under = StarStrikeLauncher.findLandingPoint(caster, target, RADIUS, EVAC_LEVELS);
                if (under != null) {
                    impact = class_243.method_24953(under).method_1031(0, 0.5, 0);
                }
            }
        } else if (t == FIRE_STEP + FLIGHT_STEPS) {
            play(SoundRegistry.STAR_IMPACT);
            SpellEffects.spawn(world, SpellEffects.dust(COLOR, 2.0F), impact.field_1352, impact.field_1351 + 1.0,
                    impact.field_1350, 120, RADIUS / 2, 1.0, RADIUS / 2, 0.1);
            class_238 box = new class_238(impact, impact).method_1014(RADIUS);
            for (class_1297 e : world.method_8333(null, box, other -> StarStrikeLauncher.canStrike(other, caster))) {
                if (e.method_19538().method_1022(impact) <= RADIUS) {
                    StarStrikeLauncher.strike(world, e, caster, DAMAGE * magicSpec.getMultiplier());
                }
            }
        } else if (t == FIRE_STEP + FLIGHT_STEPS + 20) {
            play(SoundRegistry.STAR_AFTER);
        }
    }

    private void play(class_3414 sound) {
        world.method_43128(null, impact.field_1352, impact.field_1351, impact.field_1350, sound,
                class_3419.field_15248, 4.0F, 1.0F);
    }
}
