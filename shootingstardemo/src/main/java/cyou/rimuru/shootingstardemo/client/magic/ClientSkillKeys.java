package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

/**
 * Registers one key binding per skill of every registered {@link SkillSet}, named by the set's
 * key for it; {@link KeyBindings#keyFor} finds them.
 */
@Environment(EnvType.CLIENT)
public final class ClientSkillKeys {
    private ClientSkillKeys() {}

    public static void register() {
        for (SkillSet set : SkillSet.getSets()) {
            for (Skill skill : set.skillList) {
                // Each key starts unbound (-1). The map is identity-keyed, so keyFor needs the
                // same Skill instance used here.
                KeyBindings.SKILL_KEYS.put(skill, KeyBindingHelper.registerKeyBinding(
                    new class_304(set.getKey(skill), -1, KeyBindings.CATEGORY)));
            }
        }
    }
}
