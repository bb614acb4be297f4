/*
 * Draws one row for each skill index whose cooldown, as held in ClientSkillManager, still has
 * ticks left. Each row shows the skill's name, the whole seconds left, and a bar that shrinks as
 * the cooldown runs out. The arrays are read directly: sync fills them and the client tick counts
 * them down, so this only reflects their state at draw time. Rows stack downward from halfway down
 * the screen.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws the skills on cooldown at the right edge of the screen: the name, the seconds left and
 * a bar of the cooldown still to run.
 */
@Environment(EnvType.CLIENT)
public final class SkillHudRenderer {
    private static final int BAR_WIDTH = 60;

    private SkillHudRenderer() {}

    public static void render(class_332 g, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        int y = g.method_51443() / 2;
        // Stopping at the shorter of the synced array and SkillSet.count() means a sync with more
        // entries than there are skills draws no extra rows.
        for (int i = 0; i < ClientSkillManager.remaining.length && i < SkillSet.count(); i++) {
            int left = ClientSkillManager.remaining[i];
            if (left <= 0) continue;
            Skill skill = SkillSet.skillAt(i);
            // Rounds ticks up to whole seconds at 20 ticks each, so 21 ticks shows 2s and 1 to 20
            // ticks show 1s.
            String line = skill.getDisplayName() + " " + (left + 19) / 20 + "s";
            // Right-aligns the row 8 pixels from the edge, using the wider of the text and the bar
            // so both fit.
            int x = g.method_51421() - 8 - Math.max(BAR_WIDTH, font.method_1727(line));
            g.method_51433(font, line, x, y, 0xFFFFFFFF, true);
            // The floor of 1 avoids dividing by zero when the synced duration is 0.
            int full = Math.max(1, ClientSkillManager.duration[i]);
            g.method_25294(x, y + 10, x + BAR_WIDTH, y + 12, 0x80000000);
            // Multiplying before the integer divide keeps precision, and min stops the fill from
            // running past the bar: with 30 left of 120, the fill is 60*30/120 = 15 pixels.
            g.method_25294(x, y + 10, x + BAR_WIDTH * Math.min(left, full) / full, y + 12, 0xFF55FFFF);
            y += 16;
        }
    }
}
