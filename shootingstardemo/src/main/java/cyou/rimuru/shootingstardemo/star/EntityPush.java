package cyou.rimuru.shootingstardemo.star;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Pushes entities out of the Tesseract's cells: away from the caster and upward, after lifting
 * any entity the new land buried onto the top of its column.
 */
final class EntityPush {
    private EntityPush() {
    }

    /** The caster, spectators and dead entities stay where they are. */
    static boolean canPush(class_1297 entity, class_3222 caster) {
        return entity != caster && entity.method_5805() && !entity.method_7325();
    }

    static void push(class_3218 world, class_1297 entity, class_3222 caster, double strength) {
        class_2338 feet = entity.method_24515();
        // An entity whose feet block is not empty is lifted to the top of its column; its X and Z
        // stay as they were.
        if (!world.method_8320(feet).method_26215()) {
            entity.method_5814(entity.method_23317(), world.method_8624(class_2902.class_2903.field_13197,
                    feet.method_10263(), feet.method_10260()), entity.method_23321());
        }
        // Straight up when there is no caster, or the caster stands in the entity's column.
        class_243 away = caster == null ? class_243.field_1353
                : new class_243(entity.method_23317() - caster.method_23317(), 0.0, entity.method_23321() - caster.method_23321());
        // Offsets under 0.01 blocks count as none. Otherwise, with strength 1.2, the entity gains
        // 1.2 horizontally away from the caster, plus 0.6 upward.
        away = away.method_1027() < 1.0E-4 ? class_243.field_1353 : away.method_1029().method_1021(strength);
        entity.method_18799(entity.method_18798().method_1019(away).method_1031(0.0, strength * 0.5, 0.0));
        entity.field_6037 = true;
    }
}
