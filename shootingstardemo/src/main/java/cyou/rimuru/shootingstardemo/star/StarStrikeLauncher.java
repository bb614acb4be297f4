package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;
import cyou.rimuru.shootingstardemo.spell.EvacSpotFinder;
import cyou.rimuru.shootingstardemo.spell.Spell;
import cyou.rimuru.shootingstardemo.spell.SpellEffects;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Launches star strikes and holds the rules shared by them: a caster who already has a strike of the
 * same variant running is refused, and creative or spectator players (and whatever carries them) are
 * never struck.
 */
public final class StarStrikeLauncher {
    private static final double SEARCH_PADDING = 25.0;
    private static final int EVAC_COLOR = 0xFF3348;

    private StarStrikeLauncher() {
    }

    /**
     * Returns false, and only messages the caster, when that caster already has an active spell of
     * this variant. Otherwise it starts exactly one spell and returns true.
     */
    public static boolean launch(class_3222 caster, StarVariant variant, CastParams params) {
        Spell active = SpellManager.findSpell(variant, caster.method_5667());
        if (active != null) {
            // Only a tesseract reports progress text. Any other active spell gets the generic
            // message.
            String status = active instanceof TesseractSpell t ? t.progressText() : null;
            SkillCaster.sendStatusMessage(caster,
                    status != null ? variant.displayName + " is still raising the land — " + status
                            : variant.displayName + " is already on its way");
            return false;
        }
        // The seed is drawn from the caster's random once per launch and handed to the spell.
        long seed = caster.method_59922().method_43055();
        switch (variant) {
            // The two numbers passed to computeAimPoint differ per variant. Gungnir and the default
            // shooting star share 420/260.
            case GUNGNIR -> SpellManager.register(new GungnirSpell(
                    caster, SpellManager.computeAimPoint(caster, 420.0, 260.0), seed, params));
            case SEVEN_STARS -> SpellManager.register(new SevenStarsSpell(
                    caster, SpellManager.computeAimPoint(caster, 320.0, 400.0), seed, params));
            case TESSERACT -> SpellManager.register(new TesseractSpell(
                    caster, SpellManager.computeAimPoint(caster, 320.0, 200.0), seed, params));
            // Any variant not listed, including the plain shooting star, falls through to
            // ShootingStarSpell.
            default -> SpellManager.register(new ShootingStarSpell(
                    caster, SpellManager.computeAimPoint(caster, 420.0, 260.0), seed, params));
        }
        return true;
    }

    static boolean isExempt(class_3222 player) {
        return player.method_7337() || player.method_7325();
    }

    /** Creative and spectator players can't be struck, nor can anything carrying one of them as a passenger. */
    static boolean canStrike(class_1297 e, class_3222 caster) {
        if (e instanceof class_1657 p) {
            // Players are decided only by exempt status and being alive. Their own passengers
            // aren't checked.
            return !isExemptPlayer(p) && p.method_5805();
        }
        // A mount or other carrier is refused if any direct passenger is an exempt player. Deeper
        // passenger chains aren't inspected.
        for (class_1297 passenger : e.method_5736()) {
            if (passenger instanceof class_1657 rider && isExemptPlayer(rider)) {
                return false;
            }
        }
        // Non-player entities must also not be flagged as removed.
        return !e.method_31481();
    }

    private static boolean isExemptPlayer(class_1657 p) {
        return p.method_7337() || p.method_7325();
    }

    static void strike(class_3218 world, class_1297 entity, class_3222 caster, float damage) {
        // Passes null as the source when the caster hits themselves, so no self-attribution is
        // recorded.
        StrikeDamage.deal(world, entity, entity == caster ? null : caster, damage);
    }

    /**
     * Only acts on an exempt caster standing closer than {@code minRange + 3} to the center: if a safe
     * spot is found the evac display plays and null is returned, otherwise the block below the caster
     * is returned. In every other case the result is null.
     */
    static class_2338 findLandingPoint(class_3222 caster, class_243 center,
            double minRange, int levels) {
        double safeRange = minRange + 3.0;
        // The negated >= also sends a NaN distance into this branch. E.g. minRange 10 gives a
        // safeRange of 13, so an exempt caster 12 blocks away on the horizontal plane qualifies.
        if (isExempt(caster) && !(Math.hypot(caster.method_23317() - center.field_1352,
                caster.method_23321() - center.field_1350) >= safeRange)) {
            class_243 from = caster.method_19538();
            class_243 to = EvacSpotFinder.find(caster, center,
                    safeRange, safeRange + SEARCH_PADDING, levels);
            if (to != null) {
                playEvacEffects(caster, from, to);
                return null;
            }
            // No safe spot was found, so the block directly under the caster's feet is returned as
            // the landing point.
            return class_2338.method_49637(
                    caster.method_23317(), caster.method_23318() - 1.0, caster.method_23321());
        }
        return null;
    }

    private static void playEvacEffects(class_3222 caster, class_243 from, class_243 to) {
        class_3218 world = caster.method_51469();
        class_2390 core = SpellEffects.dust(EVAC_COLOR, 0.8F);
        class_2390 warm = SpellEffects.dust(0xFFD6DC, 0.6F);
        SpellEffects.spawn(world, core, from.field_1352, from.field_1351 + 1.0,
                from.field_1350, 60, 0.3, 0.8, 0.3, 0.02);
        SpellEffects.spawn(world, warm, from.field_1352, from.field_1351 + 1.0,
                from.field_1350, 20, 0.2, 0.8, 0.2, 0.01);
        // The sound plays at both the departure point and the arrival point so that players near
        // either place hear it.
        for (class_243 pos : new class_243[]{from, to}) {
            world.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350,
                    SoundRegistry.STAR_EVAC, class_3419.field_15248, 1.2F, 1.0F);
        }
        // Title timing in ticks: 2 to fade in, 30 to stay, 12 to fade out. It is sent before the
        // title and subtitle so they use this timing.
        caster.field_13987.method_14364(new class_5905(2, 30, 12));
        caster.field_13987.method_14364(new class_5904(
                class_2561.method_43470("EVAC // CLEAR OF THE STRIKE ZONE")
                        .method_27694(s -> s.method_36139(EVAC_COLOR))));
        // An empty subtitle is sent so no earlier subtitle stays on screen under the evac title.
        caster.field_13987.method_14364(new class_5903(
                class_2561.method_43473()));
    }
}
