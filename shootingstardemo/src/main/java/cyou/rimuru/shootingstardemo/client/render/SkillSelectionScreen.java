/*
 * Lists the skills of every SkillSet in order, each showing its bound key label and the set's
 * description of it, centred on the screen. Initialising the screen clears the pending
 * MenuOpenState request, so neither the title screen nor the client tick opens it again. Closing
 * switches back to the parent screen instead of the default close.
 */
package cyou.rimuru.shootingstardemo.client.render;

import cyou.rimuru.shootingstardemo.client.magic.KeyBindings;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Lists every skill with its key and description; closing it returns to the screen it was
 * opened from.
 */
@Environment(EnvType.CLIENT)
public class SkillSelectionScreen extends class_437 {
    private final class_437 parent;

    public SkillSelectionScreen(class_437 parent) {
        super(class_2561.method_43470("Skills"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Clearing here rather than on close ends the request once the screen has been served.
        // Init also runs again on resize, where clearing a second time is harmless.
        MenuOpenState.clear();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // y advances before each skill, so with the title at 20, the first skill sits at 44 with
        // its description at 54, and the next skill at 68.
        int y = 20;
        context.method_27534(field_22787.field_1772, field_22785, field_22789 / 2, y, 0xFFFFFFFF);
        for (SkillSet set : SkillSet.getSets()) {
            for (Skill skill : set.skillList) {
                y += 24;
                context.method_25300(field_22787.field_1772, skill.getDisplayName() + " ["
                    + KeyBindings.keyLabel(KeyBindings.keyFor(skill)).getString() + "]", field_22789 / 2, y, 0xFFFFFFFF);
                context.method_27534(field_22787.field_1772, set.getDescription(skill), field_22789 / 2, y + 10, 0xFFAAAAAA);
            }
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
