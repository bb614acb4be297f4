/*
 * Tests that casts sent through the real client-to-server codec toggle the caster, start spells
 * and cooldowns, and report them. Helpers read back the packets recorded in the player's
 * field_13987.sent: chat text, and the last skill sync decoded through the server-to-client
 * registry.
 */
package cyou.rimuru.shootingstardemo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SkillSyncPayload;
import cyou.rimuru.shootingstardemo.net.SpellCastPayload;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import cyou.rimuru.shootingstardemo.star.StarVariant;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadWire;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1934;
import net.minecraft.class_2658;
import net.minecraft.class_3222;
import net.minecraft.class_7439;
import org.junit.jupiter.api.Test;

/** Casting from the cast payload, cooldowns and their sync, on the server. */
class CastingTest {
    /**
     * Text of every class_7439 packet sent to the player, in send order.
     */
    private static List<String> messages(class_3222 player) {
        return player.field_13987.sent.stream().filter(p -> p instanceof class_7439)
            .map(p -> ((class_7439) p).content().getString()).toList();
    }

    /**
     * Returns null when no sync was sent, so callers reading it then fail with a
     * NullPointerException.
     */
    private static SkillSyncPayload lastSync(class_3222 player) {
        SkillSyncPayload last = null;
        for (var p : player.field_13987.sent) {
            // Later matches overwrite earlier ones, leaving the most recent sync.
            if (p instanceof class_2658 c && c.id().equals(SkillSyncPayload.ID.comp_2242())) {
                last = (SkillSyncPayload) PayloadWire.decode(PayloadTypeRegistry.playS2C(), c.id(), c.bytes(), "test");
            }
        }
        return last;
    }

    /** Sends the cast payload as the client would, through its codec. */
    private static void cast(class_3222 player, int slot, boolean toggle) {
        // Encoding then decoding checks that the payload survives its codec before the server
        // handles it.
        byte[] bytes = PayloadWire.encode(PayloadTypeRegistry.playC2S(), new SpellCastPayload(slot, 0.5F, 1F, 0.5F, toggle));
        ServerPlayNetworking.receive(player, PayloadWire.decode(PayloadTypeRegistry.playC2S(), SpellCastPayload.ID.comp_2242(), bytes, "C2S"));
    }

    @Test
    void joinSyncsCooldownsAndACastStartsTheCooldown() {
        class_3222 player = TestHost.joinPlayer(1000, 1000, class_1934.field_9215);
        // Joining sends a sync with one remaining-ticks entry per registered skill.
        assertEquals(SkillSet.count(), lastSync(player).remaining().length);
        int slot = SkillSet.indexOf(StarVariant.SHOOTING_STAR);

        cast(player, slot, true);
        assertTrue(SkillCaster.isActive(player.method_5667()));
        assertTrue(SpellManager.isCastingBy(StarVariant.SHOOTING_STAR, player.method_5667()));
        // Right after the cast the remaining time is the full cooldown.
        assertEquals(StarVariant.SHOOTING_STAR.getCooldownTicks(), lastSync(player).remaining()[slot]);

        TestHost.tick(21);
        cast(player, slot, false);
        assertFalse(SkillCaster.isActive(player.method_5667()));
        // Rounds up to whole seconds: with a 200-tick cooldown, 179 ticks remain and (200 - 21 +
        // 19) / 20 = 9.
        int secondsLeft = (StarVariant.SHOOTING_STAR.getCooldownTicks() - 21 + 19) / 20;
        assertEquals("Shooting Star is recharging — " + secondsLeft + "s", messages(player).get(messages(player).size() - 1));
    }

    @Test
    void unknownSlotOnlyTogglesAndDeadOrSpectatorPlayersCastNothing() {
        class_3222 player = TestHost.joinPlayer(2000, 1000, class_1934.field_9215);
        int sent = player.field_13987.sent.size();
        // A slot equal to the skill count lies past the last index: the toggle still applies but
        // nothing is sent.
        cast(player, SkillSet.count(), true);
        assertTrue(SkillCaster.isActive(player.method_5667()));
        assertEquals(sent, player.field_13987.sent.size());

        class_3222 spectator = TestHost.joinPlayer(3000, 1000, class_1934.field_9219);
        cast(spectator, SkillSet.indexOf(StarVariant.GUNGNIR), true);
        assertEquals(0, SkillCaster.getRemainingTicks(spectator, StarVariant.GUNGNIR));

        class_3222 dead = TestHost.joinPlayer(4000, 1000, class_1934.field_9215);
        // Health set to 0 makes this player dead before casting.
        dead.method_6033(0);
        cast(dead, SkillSet.indexOf(StarVariant.GUNGNIR), true);
        assertEquals(0, SkillCaster.getRemainingTicks(dead, StarVariant.GUNGNIR));
    }

    @Test
    void creativePlayersGetAOneSecondCooldown() {
        class_3222 player = TestHost.joinPlayer(5000, 1000, class_1934.field_9220);
        int slot = SkillSet.indexOf(StarVariant.SEVEN_STARS);
        cast(player, slot, true);
        // In creative the 600-tick Seven Stars cooldown is replaced by 20 ticks, and the sync
        // reports 20 as the slot's duration.
        assertEquals(20, SkillCaster.getRemainingTicks(player, StarVariant.SEVEN_STARS));
        assertEquals(20, lastSync(player).duration()[slot]);
    }
}
