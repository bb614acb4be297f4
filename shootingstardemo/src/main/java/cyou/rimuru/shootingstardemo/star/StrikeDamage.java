package cyou.rimuru.shootingstardemo.star;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8109;

/**
 * The damage a strike deals to one entity.
 */
final class StrikeDamage {
    private StrikeDamage() {}

    /**
     * Deals {@code damage} as magic, attributed to {@code sourceOrNull} when there is one.
     */
    static void deal(class_3218 world, class_1297 entity, class_3222 sourceOrNull, float damage) {
        class_8109 sources = world.method_48963();
        // With no source the unattributed kind is used; a player source fills both arguments of
        // the attributed one.
        entity.method_64397(world, sourceOrNull == null ? sources.method_48831()
                : sources.method_48815(sourceOrNull, sourceOrNull), damage);
    }
}
