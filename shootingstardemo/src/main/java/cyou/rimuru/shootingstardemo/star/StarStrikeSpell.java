package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.CastParams;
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
 * What the star strikes share: each marks its target, counts down, fires on {@link #fireStep},
 * lands {@link #FLIGHT_STEPS} later striking what stands within {@link #radius} blocks of each
 * landing point, and ends after its last sound.
 */
abstract class StarStrikeSpell extends Spell {
    /**
     * Also sets how long the star entity lives, divided by the steps run per tick.
     */
    static final int FLIGHT_STEPS = 20;
    /** Blocks above and below an exempt caster's feet searched for a spot to evacuate to. */
    private static final int EVAC_LEVELS = 8;

    private final int fireStep;
    private final double radius;
    private final float damage;
    private final int color;
    /** Sounds of the mark, each countdown second, the fire, each landing and the aftermath. */
    private final class_3414 mark, countdown, fire, land, after;

    /** Where the strike lands: the target, or under an exempt caster who had nowhere to go. */
    protected class_243 impact;

    /**
     * sounds must hold at least five entries, in the order mark, countdown, fire, land, after; a
     * shorter array throws here.
     */
    StarStrikeSpell(StarVariant variant, class_3222 caster, class_243 target, long seed, CastParams params,
            int fireStep, double radius, float damage, int color, class_3414... sounds) {
        super(variant, caster, caster.method_19538(), target, seed, false, params);
        this.fireStep = fireStep;
        this.radius = radius;
        this.damage = damage;
        this.color = color;
        mark = sounds[0];
        countdown = sounds[1];
        fire = sounds[2];
        land = sounds[3];
        after = sounds[4];
        // impact may move under an exempt caster at the fire step, and every later sound and
        // landing follows it.
        impact = target;
    }

    /** How far from the target the strike reaches; an exempt caster inside is moved out. */
    protected double reach() {
        return radius;
    }

    /** Lands the strike; a single star lands on the impact point. */
    protected void landAll() {
        land(impact);
    }

    @Override
    protected void step(int t) {
        if (t == 0) {
            play(mark, impact);
            SpellEffects.spawn(world, SpellEffects.dust(color, 1.5F), impact.field_1352, impact.field_1351 + 0.1,
                    impact.field_1350, 40, reach() / 2, 0.1, reach() / 2, 0.0);
        } else if (t < fireStep && t % 20 == 0) {
            play(countdown, impact);
        } else if (t == fireStep) {
            play(fire, impact);
            if (caster != null) {
                // The evac is measured from target against the full reach().
                class_2338 under = StarStrikeLauncher.findLandingPoint(caster, target, reach(), EVAC_LEVELS);
                if (under != null) {
                    impact = class_243.method_24953(under).method_1031(0, 0.5, 0);
                }
            }
            // The star falls from high above and burns out as it lands, FLIGHT_STEPS steps later:
            // that many server ticks divided by the steps run per tick.
            class_1297 star = new class_1297(StarEntityType.STAR, world);
            star.method_5814(impact.field_1352, impact.field_1351 + 60, impact.field_1350);
            world.method_8649(star);
            StarEntities.add(star, world.method_75260()
                    + Math.max(1, Math.round(FLIGHT_STEPS / magicSpec.getDuration())));
        } else if (t == fireStep + FLIGHT_STEPS) {
            landAll();
        } else if (t == fireStep + FLIGHT_STEPS + 20) {
            play(after, impact);
        }
    }

    protected void land(class_243 point) {
        play(land, point);
        SpellEffects.spawn(world, SpellEffects.dust(color, 2.0F), point.field_1352, point.field_1351 + 1.0,
                point.field_1350, 120, radius / 2, 1.0, radius / 2, 0.1);
        // The box is a cube with sides of 2 * radius; the distance test below trims it to a
        // sphere, measured to each entity's position.
        class_238 box = new class_238(point, point).method_1014(radius);
        for (class_1297 e : world.method_8333(null, box, other -> StarStrikeLauncher.canStrike(other, caster))) {
            if (e.method_19538().method_1022(point) <= radius) {
                StarStrikeLauncher.strike(world, e, caster, damage * magicSpec.getMultiplier());
            }
        }
    }

    private void play(class_3414 sound, class_243 pos) {
        world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, sound,
                class_3419.field_15248, 4.0F, 1.0F);
    }
}
