package cyou.rimuru.shootingstardemo.magic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * A group of skills with a shared id, bound slot, and cast handler.
 * Generic over the skill type so callbacks like {@link SkillSet.Caster} get a fully
 * typed skill parameter.
 */
public final class SkillSet {
    /**
     * Registration order here and in the flat skills list fixes every skill's index, which
     * cooldown arrays and sync payloads depend on.
     */
    private static final List<SkillSet> ALL_SETS = new ArrayList<>();

    public static List<SkillSet> getSets() {
        return Collections.unmodifiableList(ALL_SETS);
    }

    public final class_2960 id;
    public final int slot;
    public final List<Skill> skillList;
    private final Caster<Skill> caster;

    private SkillSet(class_2960 id, int slot, List<Skill> skills, Caster<Skill> caster) {
        this.id = id;
        this.slot = slot;
        this.skillList = skills;
        this.caster = caster;
    }

    /**
     * Register a skill set and auto-append its skills to the global {@link SkillSet#skills} list.
     * Throws if a skill already belongs to another set.
     */
    public static <S extends Skill> SkillSet register(class_2960 id, int slot, S[] skills, Caster<S> caster) {
        // The raw cast erases S so the set can store one Caster<Skill>; this holds only because
        // setBySkill routes each skill back to the set that registered it.
        SkillSet set = new SkillSet(id, slot, List.of(skills), (p, s, p2) -> ((Caster) caster).cast(p, s, p2));
        for (Skill s : set.skillList) {
            // Identity maps compare by reference, so two equal but distinct skill objects both
            // register; the same instance twice throws.
            if (setBySkill.putIfAbsent(s, set) != null) {
                throw new IllegalStateException("Skill " + s.getId() + " already belongs to a set");
            }
            // The index is taken before the add, so it equals the skill's position in the flat
            // list.
            indexBySkill.put(s, SkillSet.skills.size());
            SkillSet.skills.add(s);
        }
        ALL_SETS.add(set);
        return set;
    }

    /* Global flat index — auto-appended from all registered skill sets */
    private static final List<Skill> skills = new ArrayList<>();
    private static final Map<Skill, SkillSet> setBySkill = new IdentityHashMap<>();
    private static final Map<Skill, Integer> indexBySkill = new IdentityHashMap<>();

    public static int count() {
        return skills.size();
    }

    public static Skill skillAt(int i) {
        // Out-of-range indexes return null instead of throwing, which toggleAndCast relies on.
        return (i >= 0 && i < skills.size()) ? skills.get(i) : null;
    }

    public static int indexOf(Skill s) {
        // Unboxing throws NullPointerException for a skill that was never registered.
        return indexBySkill.get(s);
    }

    public static SkillSet findSet(Skill skill) {
        return setBySkill.get(skill);
    }

    /* Cast handler, typed by the concrete skill class */

    @FunctionalInterface
    public interface Caster<S extends Skill> {
        boolean cast(class_3222 player, S skill, CastParams params);
    }

    boolean cast(class_3222 player, Skill skill, CastParams params) {
        return caster.cast(player, skill, params);
    }

    /* Helper class_2960 generation for typed skill IDs */

    public class_2960 getSkillId(Skill skill) {
        // For a set "ns:fire" and skill "bolt" this gives "ns:skill/fire/bolt".
        return class_2960.method_60655(id.method_12836(), "skill/" + id.method_12832() + "/" + skill.getId());
    }

    /* Helper key and translation key generation */

    public String getKey(Skill skill) {
        // For a set "ns:fire" and skill "bolt" this gives "key.ns.fire.bolt".
        return "key." + id.method_12836() + "." + id.method_12832() + "." + skill.getId();
    }

    public class_2561 getDescription(Skill skill) {
        return class_2561.method_43471("skill." + id.method_12836() + "." + id.method_12832() + "." + skill.getId() + ".desc");
    }
}
