/*
 * Runs skill casts on the server for each player. toggleAndCast and castSkill both build
 * CastParams and funnel into castSkillWith. castSkillWith checks the player, RemoteItem.canCast
 * for the skill's set and the per-skill cooldown before the set's handler runs. Cooldowns are kept
 * per player UUID as tick deadlines, in an array indexed by SkillSet's global skill index. A
 * successful cast sends remaining and total ticks to the player through syncCooldowns, and
 * clearAll wipes cooldowns and toggle state together.
 */
package cyou.rimuru.shootingstardemo.magic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cyou.rimuru.shootingstardemo.net.SkillSyncPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Toggles and casts {@link SkillSet} skills server-side, owning per-player cooldowns,
 * status messages, and cooldown sync to the client.
 */
public final class SkillCaster {
    /**
     * Each value is the tick before which that skill cannot be cast again, so 0 means ready.
     */
    private static final Map<UUID, long[]> cooldowns = new HashMap<>();
    private static final int TICKS_PER_SECOND = 20;

    private SkillCaster() {}

    /* Toggle — set the player's toggle state, then cast the skill at the given index */
    public static void toggleAndCast(class_3222 player, int index, float multiplier, float range, float duration, boolean toggle) {
        if (toggle) {
            // The toggle state changes before the index check, so an out-of-range index still
            // toggles but casts nothing.
            activePlayers.add(player.method_5667());
        } else {
            activePlayers.remove(player.method_5667());
        }
        Skill skill = SkillSet.skillAt(index);
        if (skill == null) return;
        castSkillWith(player, skill, new CastParams(multiplier, range, duration).adjustedFor(skill));
    }

    /* Cast — single use with the skill's default parameters */
    public static void castSkill(class_3222 player, Skill skill) {
        castSkillWith(player, skill, CastParams.fromSkill(skill));
    }

    public static void castSkillWith(class_3222 player, Skill skill, CastParams params) {
        SkillSet set = SkillSet.findSet(skill);
        // Returning here for unregistered skills also keeps the indexOf call below from seeing a
        // skill with no index.
        if (set == null) return;
        if (!player.method_5805() || player.method_7325()) return;
        if (!RemoteItem.canCast(player, set)) return;
        int idx = SkillSet.indexOf(skill);
        long now = player.method_51469().method_75260();
        long[] cd = getCooldowns(player);
        if (now < cd[idx]) {
            // Rounds up to whole seconds: 21 ticks left gives (21+19)/20 = 2s, and 20 ticks gives
            // 1s.
            sendStatusMessage(player, skill.getDisplayName() + " is recharging — " + (cd[idx] - now + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND + "s");
            return;
        }
        // The cooldown starts only when the handler reports success, so a false return leaves the
        // skill ready.
        if (!set.cast(player, skill, params)) return;
        // When method_68878 is true, the cooldown is 20 ticks (one second) instead of the skill's
        // own.
        cd[idx] = now + (player.method_68878() ? TICKS_PER_SECOND : skill.getCooldownTicks());
        syncCooldowns(player);
    }

    public static int getRemainingTicks(class_3222 player, Skill skill) {
        return (int) Math.max(0, getCooldowns(player)[SkillSet.indexOf(skill)] - player.method_51469().method_75260());
    }

    public static void sendStatusMessage(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1064), true);
    }

    public static void syncCooldowns(class_3222 player) {
        long now = player.method_51469().method_75260();
        long[] cd = getCooldowns(player);
        int[] remaining = new int[cd.length];
        int[] duration = new int[cd.length];
        for (int i = 0; i < cd.length; i++) {
            remaining[i] = (int) Math.max(0, cd[i] - now);
            // Uses the same rule as castSkillWith, so the total sent matches the cooldown that was
            // applied.
            duration[i] = player.method_68878() ? TICKS_PER_SECOND : SkillSet.skillAt(i).getCooldownTicks();
        }
        ServerPlayNetworking.send(player, new SkillSyncPayload(remaining, duration));
    }

    /* Toggle state */
    private static final Set<UUID> activePlayers = new HashSet<>();

    public static boolean isActive(UUID uuid) {
        return activePlayers.contains(uuid);
    }

    public static void clearAll() {
        cooldowns.clear();
        activePlayers.clear();
    }

    private static long[] getCooldowns(class_3222 player) {
        // Creates a zeroed array on first use, one slot per registered skill, so every skill
        // starts ready.
        return cooldowns.computeIfAbsent(player.method_5667(), u -> new long[SkillSet.count()]);
    }
}
