package cyou.rimuru.shootingstardemo.spell;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Rules the spells share: who hears a spell, when the world empowers a charged cast, and what a
 * caster can aim at.
 */
public final class SpellUtils {
    private SpellUtils() {}

    /** Sends the payload to every player of the world within range of the point. */
    public static void sendToNearby(class_3218 world, class_243 pos, double range, class_8710 payload) {
        // Only players in this world are considered.
        for (class_3222 player : world.method_18456()) {
            // Comparing squared distances avoids a square root. A range of 512 compares against
            // 262144.
            if (player.method_19538().method_1025(pos) <= range * range) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /** The world empowers charged casts at night. */
    public static boolean isEmpowered(class_3218 world) {
        return world.method_23886();
    }

    /** Living entities other than the caster, and no spectators, can be aimed at. */
    public static boolean canTarget(class_1297 e, class_3222 caster) {
        // caster may be null. Then only the class_1309, method_5805 and method_7325 tests decide.
        return e != caster && e instanceof class_1309 && e.method_5805() && !e.method_7325();
    }
}
