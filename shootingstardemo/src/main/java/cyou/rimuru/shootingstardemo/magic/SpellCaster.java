package cyou.rimuru.shootingstardemo.magic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cyou.rimuru.shootingstardemo.net.CooldownPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Casts a spell: checks the caster, books the cooldown, and hands the spell to
 * its {@link SpellRegistry} entry.
 */
public final class SpellCaster {

    private SpellCaster() {}

    /** id-based entry — a no-op for an unknown id. */
    public static void castById(ServerPlayer player, int id, float aimX, float aimY, float aimZ, boolean cinematic) {
        // Record the cinematic flag regardless of the spell existing.
        if (cinematic) cinematicPlayers.add(player.getUUID());
        else cinematicPlayers.remove(player.getUUID());
        Spell spell = SpellRegistry.byId(id);
        if (spell != null) castWithAim(player, spell, new SpellAim(aimX, aimY, aimZ).forSpell(spell));
    }

    /** cast with the spell's own default aim. */
    public static void cast(ServerPlayer player, Spell spell) {
        castWithAim(player, spell, SpellAim.defaultFor(spell));
    }

    /**
     * Casts {@code spell} on {@code player} with {@code aim}. No-ops for an unregistered
     * spell, dead/spectator players, a refused check, or on cooldown. Creative uses a
     * 20-tick cooldown instead of the spell's own.
     */
    public static void castWithAim(ServerPlayer player, Spell spell, SpellAim aim) {
        SpellRegistry entry = SpellRegistry.entryFor(spell);
        if (entry == null || !player.isAlive() || player.isSpectator()) return;
        if (!CastChecker.canCast(player, entry)) return;

        int index = SpellRegistry.indexOf(spell);
        long now = player.level().getGameTime();
        long[] cds = cooldownsFor(player);
        // cds holds the game time at which each spell is ready; an unset slot is 0, so a new
        // player is always ready.
        if (now < cds[index]) {
            long remain = cds[index] - now;
            // Rounds up to whole seconds: 21 ticks left shows "2s", 20 shows "1s".
            showOverlay(player, spell.name() + " is recharging — " + ((remain + 19) / 20) + "s");
            return; // still recharging
        }
        // The cooldown is booked only after tryCast succeeds, so a refused cast costs nothing.
        if (!entry.tryCast(player, spell, aim)) return; // the cast was refused, no cooldown

        // Creative uses 20 ticks, the same value as CREATIVE_COOLDOWN.
        cds[index] = now + (player.isCreative() ? 20 : spell.cooldownTicks());
        syncCooldowns(player);
    }

    /** remaining cooldown in game-ticks (0 = ready). */
    public static int remainingCooldown(ServerPlayer player, Spell spell) {
        return (int) Math.max(0, cooldownsFor(player)[SpellRegistry.indexOf(spell)] - player.level().getGameTime());
    }

    /** shows a message on the caster's action bar. */
    public static void showOverlay(ServerPlayer player, String text) {
        player.sendOverlayMessage(Component.literal(text).withStyle(ChatFormatting.DARK_PURPLE));
    }

    /** sends per-spell remaining + total cooldown ticks to the client. */
    public static void syncCooldowns(ServerPlayer player) {
        long now = player.level().getGameTime();
        long[] cds = cooldownsFor(player);
        int[] remaining = new int[cds.length];
        int[] total     = new int[cds.length];
        for (int i = 0; i < cds.length; i++) {
            remaining[i] = (int) Math.max(0, cds[i] - now);
            // Assumes ids 0..count-1 map to registered spells, since byId here is not
            // null-checked.
            total[i]     = player.isCreative() ? 20 : SpellRegistry.byId(i).cooldownTicks();
        }
        ServerPlayNetworking.send(player, new CooldownPayload(remaining, total));
    }

    /* --- per-player cooldowns (keyed by UUID, game time at which each spell is ready) --- */
    private static final Map<UUID, long[]> cooldowns = new HashMap<>();
    private static final int CREATIVE_COOLDOWN = 20;
    private static long[] cooldownsFor(ServerPlayer p) {
        // The array is sized to SpellRegistry.count() on first use, so spell indices must stay
        // below that count.
        return cooldowns.computeIfAbsent(p.getUUID(), u -> new long[SpellRegistry.count()]);
    }

    /**
     * Set by castById on every call, including calls with an unknown spell id.
     */
    private static final Set<UUID> cinematicPlayers = new HashSet<>();

    public static boolean isCinematic(UUID uuid) { return cinematicPlayers.contains(uuid); }

    /** clears all cooldowns and cinematic flags. */
    public static void reset() {
        cooldowns.clear();
        cinematicPlayers.clear();
    }
}
