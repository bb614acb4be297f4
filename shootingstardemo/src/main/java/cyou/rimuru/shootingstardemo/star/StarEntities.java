package cyou.rimuru.shootingstardemo.star;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;

/**
 * The star entities alive on the server, each with the game time it burns out at.
 */
public final class StarEntities {
    /**
     * Insertion-ordered, and StarTickHandler removes from it. Adding the same entity again only
     * replaces its burnout time.
     */
    static final Map<class_1297, Long> LIVE = new LinkedHashMap<>();

    private StarEntities() {}

    /** Starts with no star alive; also used when the spells are reset. */
    public static void init() {
        LIVE.clear();
    }

    public static void add(class_1297 star, long burnsOutAt) {
        LIVE.put(star, burnsOutAt);
    }
}
