package cyou.rimuru.shootingstardemo.client.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cyou.rimuru.shootingstardemo.star.StarVariant;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * The notice a strike gives players who don't see its cinematic: its name and distance at the top
 * right of the HUD, for five seconds of game time.
 */
public final class TrailEffectRenderer {
    /**
     * 100 ticks is five seconds at 20 ticks per second.
     */
    private static final long SHOWN_TICKS = 100;

    private record Trail(StarVariant kind, boolean local, class_243 at, long start) {}

    private static final List<Trail> trails = new ArrayList<>();

    private TrailEffectRenderer() {}

    /** local marks a strike of the local player's own. */
    public static void spawn(StarVariant kind, boolean local, class_243 at) {
        class_310 client = class_310.method_1551();
        long now = client.field_1687 != null ? client.field_1687.method_75260() : 0L;
        trails.add(new Trail(kind, local, at, now));
    }

    public static void render(class_332 g, float delta) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        long now = client.field_1687.method_75260();
        // Expired notices are only dropped here, so they stay in the list while nothing renders.
        trails.removeIf(t -> now - t.start() >= SHOWN_TICKS);
        int y = 4;
        for (Trail trail : trails) {
            // The distance is measured in blocks from the player's position and shown with no
            // decimals.
            String text = String.format(Locale.ROOT, "%s  %.0fm", trail.kind().getDisplayName(),
                    client.field_1724.method_19538().method_1022(trail.at()));
            // Lines are right-aligned 4 pixels from the screen edge, starting 4 pixels from the
            // top and stacking down.
            int x = g.method_51421() - 4 - client.field_1772.method_1727(text);
            // The local player's own strikes are gold, all others white, both drawn with a shadow.
            g.method_51433(client.field_1772, text, x, y, trail.local() ? 0xFFFFD75E : 0xFFFFFFFF, true);
            y += client.field_1772.field_2000 + 2;
        }
    }
}
