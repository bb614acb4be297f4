/*
 * Casts the star strikes on the shared server through SkillCaster and runs the server for the
 * variant's duration plus two ticks, so each strike has landed before its effects are checked.
 * Helpers spawn zombies and join players at a chosen height and pitch. The cases cover damage to a
 * nearby zombie but not to creative, spectator or caster players. They also cover refusal of a
 * second Gungnir while one is in flight, and an exempt caster moved off the centre or, when
 * flying, left in place. The last case checks the aim point on a looked-at block or entity.
 */
package cyou.rimuru.shootingstardemo.star;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.TestHost;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.spell.SpellManager;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2658;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5904;
import net.minecraft.class_7439;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The three star strikes, each test in its own stretch of the shared flat world. */
class StarStrikesTest {
    /**
     * Adds a class_1299.field_6051 mob at the exact spot in the server world; the tests compare
     * its method_6032 against 20 afterwards.
     */
    private static class_1309 zombie(double x, double y, double z) {
        class_3218 world = TestHost.server().method_30002();
        class_1309 zombie = new class_1309(class_1299.field_6051, world);
        zombie.method_5814(x, y, z);
        world.method_8649(zombie);
        return zombie;
    }

    /** A player at (x, y, z) looking along +Z, pitched by the given degrees (positive is down). */
    private static class_3222 player(double x, double y, double z, class_1934 mode, float pitch) {
        // joinPlayer always stands the player at y 64, so the position is set again for heights
        // such as 200.
        class_3222 player = TestHost.joinPlayer(x, z, mode);
        player.method_5814(x, y, z);
        player.method_36457(pitch);
        return player;
    }

    @ParameterizedTest
    @EnumSource(names = {"SHOOTING_STAR", "GUNGNIR", "SEVEN_STARS"})
    void castHitsTheLivingNearTheAimPointAndSparesCreativeAndSpectator(StarVariant variant) {
        // x = 1000 + 100 × ordinal, so each parameter runs 100 blocks from the others in the
        // shared world.
        double x = 1000 + 100 * variant.ordinal();
        class_3222 caster = player(x, 64, 0, class_1934.field_9215, 0);
        // The zombie is 20 blocks ahead along +Z, and the creative and spectator players stand
        // within 2 blocks of it.
        class_1309 zombie = zombie(x, 64, 20);
        class_3222 creative = player(x + 2, 64, 20, class_1934.field_9220, 0);
        class_3222 spectator = player(x - 2, 64, 21, class_1934.field_9219, 0);

        SkillCaster.castSkill(caster, variant);
        TestHost.tick(variant.getDuration() + 2);

        // Only the zombie may drop below 20; the creative, spectator and casting players must all
        // still read 20.
        assertTrue(zombie.method_6032() < 20, "zombie health " + zombie.method_6032());
        assertEquals(20, creative.method_6032());
        assertEquals(20, spectator.method_6032());
        assertEquals(20, caster.method_6032());
    }

    @Test
    void secondCastWhileOneRunsIsRefusedAndStartsNothing() {
        class_3222 caster = player(2000, 64, 0, class_1934.field_9220, 0);
        zombie(2000, 64, 40);
        SkillCaster.castSkill(caster, StarVariant.GUNGNIR);
        // Past the creative one-second cooldown, with the spear still on its way.
        TestHost.tick(21);
        // Earlier packets are dropped so the checks see only the reply to the second cast: an
        // overlay message and no effect payload.
        caster.field_13987.sent.clear();

        SkillCaster.castSkill(caster, StarVariant.GUNGNIR);

        assertTrue(caster.field_13987.sent.stream().anyMatch(p -> p instanceof class_7439 m && m.overlay()
                && m.content().getString().equals("Gungnir is already on its way")));
        assertFalse(caster.field_13987.sent.stream().anyMatch(p -> p instanceof class_2658 c
                && c.id().equals(SkillEffectPayload.ID.comp_2242())));
    }

    @Test
    void exemptCasterNearTheCenterIsEvacuatedOrTheStrikeLandsUnderThem() {
        // Looking straight down: the strike is aimed at the caster's own feet.
        class_3222 grounded = player(3000.5, 64, 0.5, class_1934.field_9220, 90);
        SkillCaster.castSkill(grounded, StarVariant.SHOOTING_STAR);
        // Flying far above the ground, with no standing spot within reach of their height.
        class_3222 flying = player(3200.5, 200, 0.5, class_1934.field_9220, 90);
        class_1309 below = zombie(3200.5, 64, 0.5);
        SkillCaster.castSkill(flying, StarVariant.SHOOTING_STAR);
        TestHost.tick(StarVariant.SHOOTING_STAR.getDuration() + 2);

        class_243 spot = grounded.method_19538();
        // Horizontal distance only; it must be at least RADIUS + 3, and the block below the new
        // spot must be class_2246.field_10219.
        double moved = Math.hypot(spot.field_1352 - 3000.5, spot.field_1350 - 0.5);
        assertTrue(moved >= ShootingStarSpell.RADIUS + 3, "moved " + moved);
        class_3218 world = grounded.method_51469();
        assertTrue(world.method_8320(class_2338.method_49638(spot).method_10074()).method_27852(class_2246.field_10219));
        // The caster must also have been sent a class_5904 packet whose text starts with EVAC.
        assertTrue(grounded.field_13987.sent.stream().anyMatch(p -> p instanceof class_5904 t
                && t.text().getString().startsWith("EVAC")));

        // The flying caster keeps its height of 200, and the zombie 136 blocks below (200 − 64) is
        // untouched. The impact sound plays at the caster's own position, (3200.5, 200, 0.5).
        assertEquals(200, flying.method_23318());
        assertEquals(20, below.method_6032());
        assertTrue(world.playedSounds.contains("shooting_star_demo:star_impact at (3200.5, 200.0, 0.5)"), world.playedSounds.toString());
    }

    @Test
    void aimPointFollowsTheLookedAtBlockOrEntityAndDropsToTheGround() {
        class_3218 world = TestHost.server().method_30002();
        // A block floating at eye height, 30 blocks ahead.
        world.method_8501(new class_2338(4000, 65, 30), class_2246.field_10340.method_9564());
        class_3222 atBlock = player(4000.5, 64, 0.5, class_1934.field_9215, 0);
        SkillCaster.castSkill(atBlock, StarVariant.GUNGNIR);
        // target is the spell's aim point: x stays at 4000.5, y drops to the ground at 64, and z
        // stops about 0.05 short of the block face at 30.
        class_243 target = SpellManager.findSpell(StarVariant.GUNGNIR, atBlock.method_5667()).target;
        assertEquals(4000.5, target.field_1352);
        assertEquals(64, target.field_1351);
        // Just short of the block's face.
        assertEquals(29.95, target.field_1350, 0.07);

        // A zombie hanging in the air 20 blocks ahead, looked up at.
        zombie(4100.5, 84, 20.5);
        class_3222 atEntity = player(4100.5, 64, 0.5, class_1934.field_9215,
                (float) -Math.toDegrees(Math.atan2(84 + 1 - 65.53, 20)));
        SkillCaster.castSkill(atEntity, StarVariant.SEVEN_STARS);
        target = SpellManager.findSpell(StarVariant.SEVEN_STARS, atEntity.method_5667()).target;
        // The aim point drops straight down from the zombie to the ground at y 64, keeping its x
        // and z.
        assertEquals(new class_243(4100.5, 64, 20.5), target);
        // Runs the Seven Stars spell past its duration before the test ends.
        TestHost.tick(StarVariant.SEVEN_STARS.getDuration() + 2);
    }
}
