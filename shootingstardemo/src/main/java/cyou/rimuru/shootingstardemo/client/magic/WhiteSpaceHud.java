/*
 * Holds the overlay's open flag and its age in ticks, shared statically across the client. open
 * toggles. The first press opens the overlay and plays the open sound. The next press requests the
 * selection screen through MenuOpenState, closes, and plays the warp-out sound. tick ages the
 * overlay only while it is open. render fades it in from that age plus the partial tick. hidesHand
 * reports the same flag.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.client.render.MenuOpenState;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;

/**
 * The skill menu overlay ("white space"): the menu key opens it over the game, listing the skills
 * with their keys and the selected one marked; pressed again, it asks for the full
 * {@link cyou.rimuru.shootingstardemo.client.render.SkillSelectionScreen} and closes. The hand is
 * hidden while it is open.
 */
@Environment(EnvType.CLIENT)
public final class WhiteSpaceHud {
    /**
     * The overlay reaches full opacity after this many ticks.
     */
    private static final int FADE_TICKS = 5;

    private static boolean open;
    private static int age;

    private WhiteSpaceHud() {}

    public static void open(class_310 client) {
        // A second press while open hands off to the selection screen instead of reopening.
        if (open) {
            MenuOpenState.request();
            reset();
            play(client, SoundRegistry.WS_WARP_OUT);
            return;
        }
        open = true;
        // Restarting at 0 makes every opening fade in from transparent.
        age = 0;
        play(client, SoundRegistry.WS_OPEN);
    }

    public static void reset() {
        open = false;
        age = 0;
    }

    public static void tick(class_310 client) {
        if (open) age++;
    }

    public static boolean hidesHand() {
        return open;
    }

    public static void render(class_332 g, float delta) {
        if (!open) return;
        class_327 font = class_310.method_1551().field_1772;
        // Adding the partial tick smooths the fade between ticks: at age 2 with delta 0.5, alpha
        // is 255*2.5/5 = 127.
        int alpha = (int) (255 * Math.min(1f, (age + delta) / FADE_TICKS));
        int x = 12;
        int y = 12;
        // The panel allows one 12-pixel row per SkillSet.count() plus 4 pixels of padding. Its
        // colour is white at half the text's alpha.
        g.method_25294(x - 4, y - 4, x + 160, y + 12 * SkillSet.count() + 4, (alpha / 2) << 24 | 0xFFFFFF);
        // Passing null reads the current selection, or the first skill, without changing it.
        Skill selected = ClientSkillManager.resolve(null);
        for (SkillSet set : SkillSet.getSets()) {
            for (Skill skill : set.skillList) {
                String line = (skill == selected ? "> " : "  ") + skill.getDisplayName() + " ["
                    + KeyBindings.keyLabel(KeyBindings.keyFor(skill)).getString() + "]";
                // Text colour alpha<<24 is black at the fade's alpha, since its RGB bits are all
                // zero.
                g.method_51433(font, line, x, y, alpha << 24, false);
                y += 12;
            }
        }
    }

    private static void play(class_310 client, class_3414 sound) {
        client.method_1483().method_4873(class_1109.method_4758(sound, 1.0F));
    }
}
