package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.Skill;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;

/**
 * The mod's key bindings: the skill menu, the cinematic message and one key per skill
 * (made by {@link ClientSkillKeys}).
 */
@Environment(EnvType.CLIENT)
public final class KeyBindings {
    /**
     * All the mod's keys share one category, "<mod id>:skills", in the controls menu.
     */
    static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(
        class_2960.method_60655(ShootingStarDemo.MOD_ID, "skills"));
    /** GLFW key codes: V and N; skill keys start unbound (-1). */
    private static final int KEY_V = 86;
    private static final int KEY_N = 78;

    /**
     * Identity-keyed, so lookups match the exact Skill instances registered, not equal copies.
     */
    static final Map<Skill, class_304> SKILL_KEYS = new IdentityHashMap<>();

    public static class_304 openMenuKey;
    public static class_304 messageKey;

    private KeyBindings() {}

    public static void register() {
        // The translation keys are key.<mod id>.open_menu and key.<mod id>.message.
        openMenuKey = KeyBindingHelper.registerKeyBinding(
            new class_304("key." + ShootingStarDemo.MOD_ID + ".open_menu", KEY_V, CATEGORY));
        messageKey = KeyBindingHelper.registerKeyBinding(
            new class_304("key." + ShootingStarDemo.MOD_ID + ".message", KEY_N, CATEGORY));
    }

    public static class_304 keyFor(Skill skill) {
        // This returns null for a skill that ClientSkillKeys never registered.
        return SKILL_KEYS.get(skill);
    }

    /** The name of the key a binding is bound to, as shown to the player. */
    public static class_2561 keyLabel(class_304 key) {
        return key.method_16007();
    }
}
