package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.SpellCooldowns;
import cyou.rimuru.shootingstardemo.magic.SpellPower;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;
import cyou.rimuru.shootingstardemo.spell.LandingFinder;
import cyou.rimuru.shootingstardemo.spell.ParticleHelper;
import cyou.rimuru.shootingstardemo.spell.Spell;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Shared helpers for strikes: launching one, checking who it may hit, applying its effect on an
 * entity and moving exempt players out of the strike zone.
 */
public final class StrikeUtil {
    private StrikeUtil() {}

    /** Extra radius, beyond the evac distance, searched for a landing spot. */
    private static final double STRIKE_SPAN = 25.0;

    private static final int WARNING_COLOR = 0xFF3348;

    /**
     * Launch one strike of {@code type} towards where {@code player} is aiming, using {@code
     * power} for the strike.
     *
     * @return false when the player already has that strike in flight
     */
    public static boolean launchStrike(class_3222 player, StrikeType type, SpellPower power) {
        Spell active = SpellManager.findSpell(type, player.method_5667());
        // Only one strike of each type per player may be in flight; a second launch is refused
        // with an action bar message.
        if (active != null) {
            // Only a tesseract reports a status, so other strike types fall back to the plain
            // message.
            String tesseract = active instanceof TesseractSpell tw ? tw.getStatus() : null;
            SpellCooldowns.sendActionBar(player,
                    tesseract != null ? type.displayName + " is still raising the land — " + tesseract
                                      : type.displayName + " is already on its way");
            return false;
        }

        // The seed is drawn from the player's random source once, so the strike can replay its
        // randomness from that value.
        long seed = player.method_6051().method_43055();
        switch (type) {
            case GUNGNIR -> SpellManager.register(new GungnirStrike(player,
                    SpellManager.computeAimPoint(player, 420.0, 260.0), seed, power));
            case SEVEN_STARS -> SpellManager.register(new SevenStarsStrike(player,
                    SpellManager.computeAimPoint(player, 320.0, 400.0), seed, power));
            case TESSERACT -> SpellManager.register(new TesseractSpell(player,
                    SpellManager.computeAimPoint(player, 320.0, 200.0), seed, power));
            // Any type without its own case launches a DefaultStrike with the same aim values as
            // GUNGNIR.
            default -> SpellManager.register(new DefaultStrike(player,
                    SpellManager.computeAimPoint(player, 420.0, 260.0), seed, power));
        }
        return true;
    }

    /** True for a player in creative or spectator mode. */
    static boolean isCreativeOrSpectator(class_3222 player) {
        return player.method_7337() || player.method_7325();
    }

    /**
     * Whether a caught entity should take the strike. Players qualify when they are alive and
     * neither in creative nor spectator mode; other entities qualify when no such player rides
     * along and they have not been removed.
     */
    static boolean isClearForStrike(class_1297 entity, class_3222 player) {
        // A player rider is checked on the entity itself, so a dead or exempt player never takes
        // the strike even when caught directly.
        if (entity instanceof class_1657 p) return !ignoresStrikes(p) && p.method_5805();
        // An entity carrying an exempt player is spared so that player is not hit through their
        // mount or vehicle.
        for (class_1297 nearby : entity.method_5736()) {
            if (nearby instanceof class_1657 q && ignoresStrikes(q)) return false;
        }
        return !entity.method_31481();
    }

    /** True for a player in creative or spectator mode. */
    private static boolean ignoresStrikes(class_1657 player) {
        return player.method_7337() || player.method_7325();
    }

    /**
     * Strike one entity with the impact effect. An entity striking itself is passed without a
     * source player.
     */
    static void applyStrikeEffect(class_3218 world, class_1297 target,
                                  class_3222 player, float power) {
        // Passing null when the target is the caster keeps the caster from being counted as the
        // source of their own hit.
        StrikeEffects.strike(world, target, target == player ? null : player, power);
    }

    /**
     * Moves a creative or spectator {@code player} standing within {@code strikeSpan} + 3 of
     * {@code center} to a landing spot found further out.
     *
     * @return the block below the player when no landing spot was found, otherwise null
     */
    static class_2338 evacTarget(class_3222 player, class_243 center, double strikeSpan, int levels) {
        double evac = strikeSpan + 3.0;
        // Only creative or spectator players are moved; anyone else gets null and stays put, since
        // they are meant to take the strike.
        if (!isCreativeOrSpectator(player)) return null;
        // Distance is measured flat on X and Z only, so height never takes a player out of the
        // zone. With a span of 25 the evac radius is 28, so a player at (20, 20) from the center
        // (about 28.3) is left alone.
        if (Math.hypot(player.method_23317() - center.field_1352,
                       player.method_23321() - center.field_1350) >= evac) return null;

        // Taken before any landing is used so the warning effects mark where the player stood.
        class_243 from = player.method_19538();
        // Landings are searched in the ring between the evac radius and that radius plus
        // STRIKE_SPAN; for a span of 25 that is 28 to 53 blocks out.
        class_243 landing = LandingFinder.findLanding(player, center, evac, evac + STRIKE_SPAN, levels);
        if (landing == null) {
            // No landing spot found — hand back the block under the player.
            return class_2338.method_49637(
                    player.method_23317(), player.method_23318() - 1.0, player.method_23321());
        }
        playEvacEffects(player, from, landing);
        return null;
    }

    private static void playEvacEffects(class_3222 player, class_243 from, class_243 landing) {
        class_3218 world = player.method_51469();
        class_2390 warning = ParticleHelper.dust(WARNING_COLOR, 0.8f);
        class_2390 gold = ParticleHelper.dust(0xFFD6DC, 0.6f);
        // Warning column where they stand; the sound plays there and at the landing spot.
        ParticleHelper.spawn(world, warning, from.field_1352, from.field_1351 + 1.0, from.field_1350,
                60, 0.3, 0.8, 0.3, 0.02);
        ParticleHelper.spawn(world, gold, from.field_1352, from.field_1351 + 1.0, from.field_1350,
                20, 0.2, 0.8, 0.2, 0.01);
        for (class_243 point : new class_243[] {from, landing}) {
            world.method_43128(null, point.field_1352, point.field_1351, point.field_1350,
                    SoundRegistry.EVAC_WARNING, class_3419.field_15248, 1.2f, 1f);
        }
        // Title timing, the warning subtitle, then an empty title so the subtitle shows.
        player.field_13987.method_14364(
                new net.minecraft.class_5905(2, 30, 12));
        player.field_13987.method_14364(new net.minecraft.class_5903(
                net.minecraft.class_2561.method_43470("EVAC // CLEAR OF THE STRIKE ZONE")
                        .method_27694(s -> s.method_36139(WARNING_COLOR))));
        // The empty title is sent last; the subtitle only shows once a title is sent.
        player.field_13987.method_14364(new net.minecraft.class_5904(
                net.minecraft.class_2561.method_43473()));
    }
}
