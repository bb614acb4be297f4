package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SkillSyncPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The client's copy of its cooldowns, by {@link SkillSet} index, as the server last synced them
 * and counted down each client tick; and the skill the client has selected.
 */
@Environment(EnvType.CLIENT)
public final class ClientSkillManager {
    static int[] remaining = new int[0];
    static int[] duration = new int[0];
    private static Skill selected;

    private ClientSkillManager() {}

    public static void sync(SkillSyncPayload payload) {
        // The arrays are cloned so the countdown in tick never writes into the payload.
        remaining = payload.remaining().clone();
        duration = payload.duration().clone();
    }

    public static void tick() {
        for (int i = 0; i < remaining.length; i++) {
            // Each cooldown stops at zero and never goes negative.
            if (remaining[i] > 0) remaining[i]--;
        }
    }

    /**
     * The skill to cast: a given skill becomes the selected one; null keeps the selection, which
     * starts at the first skill.
     */
    public static Skill resolve(Skill skill) {
        if (skill != null) selected = skill;
        return current(skill);
    }

    /** Ticks left on the skill's cooldown; null asks about the selected skill. */
    public static int getRemainingTicks(Skill skill) {
        int i = SkillSet.indexOf(current(skill));
        // A skill past the synced array, as before the first sync when it is empty, reads as no
        // cooldown.
        return i < remaining.length ? remaining[i] : 0;
    }

    /** Clears the cooldown shown with the given ticks left. */
    public static void clearCooldown(int ticks) {
        for (int i = 0; i < remaining.length; i++) {
            // Every cooldown at exactly this count is cleared, so skills sharing the value all
            // clear.
            if (remaining[i] == ticks) remaining[i] = 0;
        }
    }

    private static Skill current(Skill skill) {
        if (skill != null) return skill;
        // With nothing selected yet, the first skill of the first set counts as current.
        return selected != null ? selected : SkillSet.skillAt(0);
    }
}
