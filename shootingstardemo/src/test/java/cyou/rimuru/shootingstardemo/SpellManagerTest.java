/*
 * Casts Shooting Star from two players with different third CastParams values and advances the
 * shared server by 40 ticks. It then compares how far each spell has got, counts effect payloads
 * received by a nearby and a distant bystander, and checks that stopping the server ends a Gungnir
 * cast and its cooldown. Players stand thousands of blocks apart so their spells do not reach one
 * another.
 */
package cyou.rimuru.shootingstardemo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.spell.Spell;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import cyou.rimuru.shootingstardemo.star.StarVariant;

import net.minecraft.class_1934;
import net.minecraft.class_2658;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Spells run at the cast's speed, end, reach nearby players, and are cleared when the server stops. */
class SpellManagerTest {
    /**
     * Inspects the packets recorded on the player's connection and counts only custom payloads
     * whose id equals the skill effect payload's id, so any other traffic is ignored.
     */
    private static long effectPayloads(class_3222 player) {
        return player.field_13987.sent.stream()
            .filter(p -> p instanceof class_2658 c && c.id().equals(SkillEffectPayload.ID.comp_2242())).count();
    }

    @Test
    void spellsStepAtTheCastSpeedAndReachOnlyNearbyPlayers() {
        class_3222 fast = TestHost.joinPlayer(-1000, 1000, class_1934.field_9215);
        class_3222 slow = TestHost.joinPlayer(-1000, 3000, class_1934.field_9215);
        class_3222 near = TestHost.joinPlayer(-1005, 1000, class_1934.field_9215);
        class_3222 far = TestHost.joinPlayer(-3000, 1000, class_1934.field_9215);
        // The two casts differ only in the third CastParams value, 3 against 1, which the comments
        // below treat as the cast speed.
        SkillCaster.castSkillWith(fast, StarVariant.SHOOTING_STAR, new CastParams(1, CastParams.MAX_RANGE, 3));
        SkillCaster.castSkillWith(slow, StarVariant.SHOOTING_STAR, new CastParams(1, CastParams.MAX_RANGE, 1));
        // near stands 5 blocks from fast and 2000 from slow, so exactly one payload means only
        // fast's cast reached it; far is 2000 blocks from fast in x and gets none.
        assertEquals(1, effectPayloads(near));
        assertEquals(0, effectPayloads(far));

        // 100 steps: about 34 server ticks at speed 3, 101 at speed 1.
        TestHost.tick(40);
        assertFalse(SpellManager.isCastingBy(StarVariant.SHOOTING_STAR, fast.method_5667()));
        assertTrue(SpellManager.isCastingBy(StarVariant.SHOOTING_STAR, slow.method_5667()));
        // At one step per server tick, slow's step count equals the 40 ticks just run.
        assertEquals(40, SpellManager.findSpell(StarVariant.SHOOTING_STAR, slow.method_5667()).getTick());

        // A duration of 20 ticks at speed 2 takes 40 steps, the same server time.
        var twice = new Spell(StarVariant.SHOOTING_STAR, fast, fast.method_19538(), fast.method_19538(), 0, false,
                new CastParams(1, CastParams.MAX_RANGE, 2)) {
            // This spell is built but never registered, so step never runs; the subclass exists
            // only to call the protected toTicks.
            @Override
            protected void step(int t) {
            }

            int twentyTicks() {
                return toTicks(20);
            }
        };
        assertEquals(40, twice.twentyTicks());
    }

    @Test
    void stoppingTheServerClearsSpellsAndCooldowns() {
        // Placed at x -5000, well away from the players of the other test.
        class_3222 player = TestHost.joinPlayer(-5000, 1000, class_1934.field_9215);
        SkillCaster.castSkill(player, StarVariant.GUNGNIR);
        assertTrue(SpellManager.isCasting(StarVariant.GUNGNIR));
        // TestHost keeps returning this same server object after the stop, because its field stays
        // set.
        TestHost.server().stop();
        assertFalse(SpellManager.isCasting(StarVariant.GUNGNIR));
        assertEquals(0, SkillCaster.getRemainingTicks(player, StarVariant.GUNGNIR));
    }
}
