package cyou.rimuru.shootingstardemo.spell;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Moves an exempt caster clear of a strike zone: to the first safe standing spot found in a ring
 * around the strike's center.
 */
public final class EvacSpotFinder {
    /** Directions tried on each circle of the ring. */
    private static final int DIRECTIONS = 16;

    private EvacSpotFinder() {}

    /**
     * Searches the ring between {@code minRange} and {@code maxRange} of {@code center} (measured
     * flat on X and Z), circle by circle outward, starting on the caster's own bearing from the
     * center. In each column, the heights up to {@code levels} blocks above and below the caster's
     * feet are tried, nearest first. A spot is safe when the block below is solid ground (not air,
     * water or lava) and the two blocks of the body are air.
     *
     * @return the spot the caster was moved to, or null when there is none
     */
    public static class_243 find(class_3222 caster, class_243 center, double minRange, double maxRange,
            int levels) {
        class_3218 world = caster.method_51469();
        int feetY = class_3532.method_15357(caster.method_23318());
        // atan2 of (dz, dx) pairs with cos for x and sin for z below, so i = 0 points along the
        // caster's own bearing from the center.
        double bearing = Math.atan2(caster.method_23321() - center.field_1350,
                caster.method_23317() - center.field_1352);
        // Circles grow one block at a time. If minRange exceeds maxRange, nothing is tried and
        // null is returned.
        for (double range = minRange; range <= maxRange; range++) {
            for (int i = 0; i < DIRECTIONS; i++) {
                // On small circles several directions can fall in the same column, which is then
                // checked again.
                double angle = bearing + 2 * Math.PI * i / DIRECTIONS;
                int x = class_3532.method_15357(center.field_1352 + Math.cos(angle) * range);
                int z = class_3532.method_15357(center.field_1350 + Math.sin(angle) * range);
                // Heights in the order feet, one below, one above, two below, two above ...
                for (int j = 0; j <= 2 * levels; j++) {
                    // With levels 2, j runs 0 to 4 and gives offsets 0, -1, +1, -2, +2.
                    int y = feetY + (j % 2 == 0 ? j / 2 : -(j + 1) / 2);
                    if (isSafe(world, new class_2338(x, y, z))) {
                        // Centered on the column so the caster stands in the middle of the block.
                        class_243 spot = new class_243(x + 0.5, y, z + 0.5);
                        // The caster is moved before the spot is returned.
                        caster.method_20620(spot.field_1352, spot.field_1351, spot.field_1350);
                        return spot;
                    }
                }
            }
        }
        // Every column and height failed; the caster is not moved.
        return null;
    }

    private static boolean isSafe(class_3218 world, class_2338 feet) {
        class_2680 ground = world.method_8320(feet.method_10074());
        return !ground.method_26215() && !ground.method_27852(class_2246.field_10382)
                && !ground.method_27852(class_2246.field_10164)
                && world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215();
    }
}
