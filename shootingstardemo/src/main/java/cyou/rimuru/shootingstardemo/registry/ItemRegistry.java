/*
 * Registers five blocks in the block registry under the shooting_star_demo namespace as the static
 * fields initialise. They differ only in name and strength. The empty register method exists so
 * that calling it loads the class and runs these registrations, which must happen before any field
 * here is used.
 */
package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * The mod's blocks, which ModItems wraps as block items.
 */
public final class ItemRegistry {
    private ItemRegistry() {}

    /**
     * Static initialisers run in declaration order when the class loads, so the blocks register in
     * the order listed.
     */
    public static final class_2248 STAR_CORE = register("star_core", 50.0F);
    public static final class_2248 GUNGNIR_HULL = register("gungnir_hull", 5.0F);
    public static final class_2248 GUNGNIR_SEAM = register("gungnir_seam", 5.0F);
    public static final class_2248 STAR_TRACE = register("star_trace", 1.5F);
    public static final class_2248 LATTICE_EDGE = register("lattice_edge", 3.0F);

    private static class_2248 register(String path, float strength) {
        // The single strength value sets both the block's hardness and its blast resistance.
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("shooting_star_demo", path),
                new class_2248(class_4970.class_2251.method_9637().method_9632(strength)));
    }

    /** Loading the class registers the blocks above. */
    public static void register() {}
}
