package cyou.rimuru.shootingstardemo.spell;

import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_3218;

/**
 * Particles the spells show on the server, seen by the players around them.
 */
public final class SpellEffects {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SpellEffects() {}

    /** A dust particle of the given 0xRRGGBB colour and size. */
    public static class_2390 dust(int rgb, float scale) {
        return new class_2390(rgb, scale);
    }

    /** Spawns {@code count} particles spread by dx, dy, dz around the point. */
    public static void spawn(class_3218 world, class_2394 particle, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        // Every argument is passed through as given. No check is made on count, spread or speed.
        world.method_14199(particle, x, y, z, count, dx, dy, dz, speed);
    }
}
