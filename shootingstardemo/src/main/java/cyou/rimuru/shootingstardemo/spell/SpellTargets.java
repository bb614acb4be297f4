package cyou.rimuru.shootingstardemo.spell;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * The entities each caster's running spell may hit, taken at the spell's last update: an entity
 * that came into the world since is not a target until the next one.
 */
public final class SpellTargets {
    /**
     * Keyed by caster UUID. Each update replaces that caster's whole set.
     */
    private static final Map<UUID, IntOpenHashSet> TARGETS = new HashMap<>();

    private SpellTargets() {}

    public static void update(class_3222 caster) {
        IntOpenHashSet ids = new IntOpenHashSet();
        for (class_1297 e : caster.method_51469().method_27909()) {
            if (SpellUtils.canTarget(e, caster)) ids.add(e.method_5628());
        }
        TARGETS.put(caster.method_5667(), ids);
    }

    /** With no caster, any entity that can be aimed at is a target. */
    public static boolean isTarget(class_1297 e, class_3222 caster) {
        if (caster == null) return SpellUtils.canTarget(e, null);
        IntOpenHashSet ids = TARGETS.get(caster.method_5667());
        // A caster who has never been updated has no set, so nothing is a target for them.
        // canTarget is checked again so that an entity no longer passing it is excluded.
        return ids != null && ids.contains(e.method_5628()) && SpellUtils.canTarget(e, caster);
    }
}
