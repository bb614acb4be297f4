package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * SKILL_ENTITY is registered when this class initialises; register() only triggers that before the
 * entity is needed.
 */
public final class EntityTypeRegistry {
    private EntityTypeRegistry() {}

    /** The entity a skill summons; the Stellar Remote is made with it. */
    public static final class_1299<class_1297> SKILL_ENTITY = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("shooting_star_demo", "skill_entity"), new class_1299<>("skill_entity", 0.5F, 0.5F));

    /** Loading the class registers the entity types above. */
    public static void register() {}
}
