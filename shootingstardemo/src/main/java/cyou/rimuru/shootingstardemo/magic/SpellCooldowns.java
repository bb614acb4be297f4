package cyou.rimuru.shootingstardemo.magic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cyou.rimuru.shootingstardemo.net.CooldownSyncPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Server-side spell cooldowns per player. Each player's cooldowns live in a {@code long[]}
 * indexed by {@link SpellEffect#indexOf(Spell)} holding the absolute world time (in ticks)
 * at which that spell is ready again.
 */
public final class SpellCooldowns {
    private static final Map<UUID, long[]> COOLDOWNS = new HashMap<>();
    private static final int TICKS_PER_SECOND = 20;

    /** Players currently flagged as casting. */
    private static final Set<UUID> CASTING = new HashSet<>();

    /**
     * Casts the spell at index {@code spellId} with client-supplied power values;
     * {@code casting} records whether the player is currently casting. The values are
     * normalized against the spell server-side before use.
     */
    public static void castWithAim(class_3222 player, int spellId, float strength, float range, float spread,
            boolean casting) {
        // The casting flag is recorded even when the spell index is invalid or the cast is later
        // refused.
        if (casting) {
            CASTING.add(player.method_5667());
        } else {
            CASTING.remove(player.method_5667());
        }
        // The index comes from the client; an unknown index yields null and the request is
        // dropped.
        Spell spell = SpellEffect.spellAt(spellId);
        if (spell == null) return;
        castWithPower(player, spell, new SpellPower(strength, range, spread)
                .normalize(spell));
    }

    /** Casts {@code spell} with its default power. */
    public static void castSpell(class_3222 player, Spell spell) {
        castWithPower(player, spell, SpellPower.defaults(spell));
    }

    /**
     * Checks run in order: a registered effect, a live non-spectator player, the spell's
     * condition, then the cooldown. Only a successful cast starts a cooldown and triggers a sync.
     */
    public static void castWithPower(class_3222 player, Spell spell, SpellPower power) {
        SpellEffect effect = SpellEffect.forSpell(spell);
        if (effect == null) return; // no effect registered for this spell
        if (!player.method_5805() || player.method_7325()) return;
        if (!SpellCondition.isMet(player, effect)) return;

        int index = SpellEffect.indexOf(spell);
        long now = player.method_37908().method_8510();
        long[] cooldowns = getCooldowns(player);
        if (now < cooldowns[index]) {
            // Rounds up to whole seconds, e.g. 21 ticks left gives (21 + 19) / 20 = 2s, so the bar
            // never shows 0s while still recharging.
            long remaining = (cooldowns[index] - now + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND;
            sendActionBar(player, spell.getName() + " is recharging — " + remaining + "s");
            return;
        }

        // A declined cast returns before the cooldown is stored, so the player can retry at once.
        if (!effect.cast(player, spell, power)) return; // the effect declined to cast

        // Creative players get a one-second cooldown instead of the spell's own.
        cooldowns[index] = now + (player.method_7337() ? 20 : spell.getCooldown());
        syncCooldowns(player);
    }

    /** Remaining cooldown of {@code spell} for the player, in ticks (0 = ready). */
    public static int getCooldownTicks(class_3222 player, Spell spell) {
        long[] cooldowns = getCooldowns(player);
        long now = player.method_37908().method_8510();
        // A spell whose ready time has passed reports 0, never a negative value; the cast is
        // narrowed to int.
        return (int) Math.max(0, cooldowns[SpellEffect.indexOf(spell)] - now);
    }

    /** Sends a colored notice to a player's action bar. */
    public static void sendActionBar(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1064), true);
    }

    /**
     * Sends the player's remaining and total cooldown ticks for every slot to their client
     * as a {@link CooldownSyncPacket}.
     */
    public static void syncCooldowns(class_3222 player) {
        long now = player.method_37908().method_8510();
        long[] cooldowns = getCooldowns(player);
        int[] remaining = new int[cooldowns.length];
        int[] duration = new int[cooldowns.length];
        for (int slot = 0; slot < cooldowns.length; slot++) {
            remaining[slot] = (int) Math.max(0, cooldowns[slot] - now);
            // Duration mirrors the cast rule: 20 ticks for creative players, otherwise the spell's
            // own cooldown, so the client can draw progress as remaining over duration.
            duration[slot] = player.method_7337() ? 20 : SpellEffect.spellAt(slot).getCooldown();
        }
        ServerPlayNetworking.send(player, new CooldownSyncPacket(remaining, duration));
    }

    /** Whether the player's last cast request flagged them as casting. */
    public static boolean isCasting(UUID player) {
        return CASTING.contains(player);
    }

    /** Drops the cooldowns and casting flags of every player. */
    public static void clearAll() {
        COOLDOWNS.clear();
        CASTING.clear();
    }

    private static long[] getCooldowns(class_3222 player) {
        // The array is sized by the spell count when a player is first seen; every index from
        // SpellEffect.indexOf must stay below that size.
        return COOLDOWNS.computeIfAbsent(player.method_5667(), id -> new long[SpellEffect.count()]);
    }

    private SpellCooldowns() {
    }
}
