package cyou.rimuru.shootingstardemo.star;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The entity type of a star while it burns (see {@link StarEntities}).
 */
public final class StarEntityType {
    /**
     * Registered once, in the class's static initializer, under the id shooting_star_demo:star.
     */
    public static final class_1299<class_1297> STAR = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("shooting_star_demo", "star"), new class_1299<>("star", 1.0F, 1.0F));

    private StarEntityType() {}

    /** Loading the class registers the type above. */
    public static void init() {}
}
