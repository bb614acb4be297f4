/*
 * Defines an item whose tooltip adds three translated lines derived from its translation key. The
 * lines with suffixes .lore and .lore2 share one formatting, and the .hint line uses another.
 */
package cyou.rimuru.shootingstardemo.magic;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public final class SkillItem extends class_1792 {
    public SkillItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_67187(
        class_1799 stack, class_1792.class_9635 ctx,
        class_10712 display,
        Consumer<class_2561> acceptor,
        class_1836 type
    ) {
        // The order of the accept calls is the order the lines appear in the tooltip.
        acceptor.accept(
            class_2561.method_43471(this.method_7876() + ".lore")
                .method_27692(class_124.field_1068)
        );
        acceptor.accept(
            class_2561.method_43471(this.method_7876() + ".lore2")
                .method_27692(class_124.field_1068)
        );
        acceptor.accept(
            class_2561.method_43471(this.method_7876() + ".hint")
                .method_27692(class_124.field_1080)
        );
    }
}
