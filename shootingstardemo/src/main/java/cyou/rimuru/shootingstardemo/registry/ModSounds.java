/*
 * Registers the mod's custom sound events in the built-in sound event registry under the
 * shooting_star_demo namespace, each as a variable-range event whose location equals its registry
 * id. Registration is a side effect of static initialization, so every constant and the
 * TESS_RW_SOUNDS array are filled the first time the class loads, which calling init triggers.
 * Static initializers run in text order, so each named constant is registered in turn, and the
 * array is allocated before the static block fills it.
 */
package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * All of the mod's custom sound events, registered as variable-range events.
 */
public final class ModSounds {

    /**
     * The private constructor keeps the class a holder of static constants only.
     */
    private ModSounds() {}

    /**
     * Builds the namespaced id once and uses it both as the registry key and as the event's sound
     * location, then returns the registered event so each constant holds the exact registered
     * instance.
     */
    private static SoundEvent register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("shooting_star_demo", path);
        // A variable-range event has no fixed hearing distance; how far it carries follows the
        // volume it is played at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public static final SoundEvent STAFF_SELECT = register("staff_select");

    // star_*
    public static final SoundEvent STAR_ARM = register("star_arm");
    public static final SoundEvent STAR_PRESS = register("star_press");
    public static final SoundEvent STAR_LOCK = register("star_lock");
    public static final SoundEvent STAR_COUNTDOWN = register("star_countdown");
    public static final SoundEvent STAR_ASCENT = register("star_ascent");
    public static final SoundEvent STAR_GUN = register("star_gun");
    public static final SoundEvent STAR_FIRE = register("star_fire");
    public static final SoundEvent STAR_IMPACT = register("star_impact");
    public static final SoundEvent STAR_BEAM = register("star_beam");
    public static final SoundEvent STAR_COLLAPSE = register("star_collapse");
    public static final SoundEvent STAR_AFTER = register("star_after");
    public static final SoundEvent STAR_EVAC = register("star_evac");
    public static final SoundEvent STAR_RG_ARM = register("star_rg_arm");
    public static final SoundEvent STAR_RG_PRESS = register("star_rg_press");
    public static final SoundEvent STAR_RG_COLLAPSE = register("star_rg_collapse");
    public static final SoundEvent STAR_RG_AFTER = register("star_rg_after");

    // gungnir_*
    public static final SoundEvent GUNGNIR_MARK = register("gungnir_mark");
    public static final SoundEvent GUNGNIR_COUNTDOWN = register("gungnir_countdown");
    public static final SoundEvent GUNGNIR_ASCENT = register("gungnir_ascent");
    public static final SoundEvent GUNGNIR_RING = register("gungnir_ring");
    public static final SoundEvent GUNGNIR_LOAD = register("gungnir_load");
    public static final SoundEvent GUNGNIR_SPIN = register("gungnir_spin");
    public static final SoundEvent GUNGNIR_RELEASE = register("gungnir_release");
    public static final SoundEvent GUNGNIR_FLIGHT = register("gungnir_flight");
    public static final SoundEvent GUNGNIR_HUSH = register("gungnir_hush");
    public static final SoundEvent GUNGNIR_CRACK = register("gungnir_crack");
    public static final SoundEvent GUNGNIR_BOOM = register("gungnir_boom");
    public static final SoundEvent GUNGNIR_WIND = register("gungnir_wind");
    public static final SoundEvent GUNGNIR_HUM = register("gungnir_hum");

    // stars_*
    public static final SoundEvent STARS_MARK = register("stars_mark");
    public static final SoundEvent STARS_COUNTDOWN = register("stars_countdown");
    public static final SoundEvent STARS_LOCK = register("stars_lock");
    public static final SoundEvent STARS_ASCENT = register("stars_ascent");
    public static final SoundEvent STARS_ARRAY = register("stars_array");
    public static final SoundEvent STARS_FIRE = register("stars_fire");
    public static final SoundEvent STARS_RETURN = register("stars_return");
    public static final SoundEvent STARS_FALL = register("stars_fall");
    public static final SoundEvent STARS_LAND = register("stars_land");
    public static final SoundEvent STARS_LINK = register("stars_link");
    public static final SoundEvent STARS_FINALE = register("stars_finale");
    public static final SoundEvent STARS_HUM = register("stars_hum");

    // ws_*
    public static final SoundEvent WS_WARP_IN = register("ws_warp_in");
    public static final SoundEvent WS_WARP_OUT = register("ws_warp_out");
    public static final SoundEvent WS_HOVER = register("ws_hover");
    public static final SoundEvent WS_OPEN = register("ws_open");
    public static final SoundEvent WS_INFO_OPEN = register("ws_info_open");
    public static final SoundEvent WS_INFO_CLOSE = register("ws_info_close");
    public static final SoundEvent WS_BIND = register("ws_bind");
    public static final SoundEvent WS_BOUND = register("ws_bound");
    public static final SoundEvent WS_DENY = register("ws_deny");
    public static final SoundEvent WS_SHATTER = register("ws_shatter");
    /** tess_rw_01 … tess_rw_16. */
    public static final SoundEvent[] TESS_RW_SOUNDS = new SoundEvent[16];

    static {
        // Runs over all 16 slots of the array, which the field initializer above has already
        // allocated because static members initialize in text order; registering one of these
        // paths, or one of the constants above, a second time would create a duplicate registry
        // id.
        for (int i = 0; i < TESS_RW_SOUNDS.length; i++) {
            // Pads the one-based number to two digits: index 0 gives tess_rw_01, index 8 gives
            // tess_rw_09, index 9 gives tess_rw_10 with no extra zero, and index 15 gives
            // tess_rw_16.
            TESS_RW_SOUNDS[i] = register("tess_rw_" + (i < 9 ? "0" : "") + (i + 1));
        }
    }

    /** forces class loading, which registers the sounds. */
    public static void init() {
    }
}
