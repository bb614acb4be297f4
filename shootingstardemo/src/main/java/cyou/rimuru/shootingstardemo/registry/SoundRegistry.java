/*
 * Registers every sound event of the mod under the "shooting_star_demo" namespace while the class
 * initializes. The static fields run `register` in declaration order, and the static block then
 * fills the numbered array. Each field keeps the object that was registered under its path. The
 * class has no runtime state, and nothing is registered until the class is first loaded.
 */
package cyou.rimuru.shootingstardemo.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class SoundRegistry {

	/**
	 * Builds one identifier from the fixed namespace and the given path, creates the sound object
	 * from that same identifier, and registers it under that identifier. It returns what the
	 * registry call hands back, so each field holds the registered instance.
	 */
	private static class_3414 register(String path) {
		class_2960 id = class_2960.method_60655("shooting_star_demo", path);
		return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
	}

	public static final class_3414 STAFF_SELECT = register("staff_select");
	public static final class_3414 STAR_ARM = register("star_arm");
	public static final class_3414 STAR_PRESS = register("star_press");
	public static final class_3414 STAR_LOCK = register("star_lock");
	public static final class_3414 STAR_COUNTDOWN = register("star_countdown");
	public static final class_3414 STAR_ASCENT = register("star_ascent");
	public static final class_3414 STAR_GUN = register("star_gun");
	public static final class_3414 STAR_FIRE = register("star_fire");
	public static final class_3414 STAR_IMPACT = register("star_impact");
	public static final class_3414 STAR_BEAM = register("star_beam");
	public static final class_3414 STAR_COLLAPSE = register("star_collapse");
	public static final class_3414 STAR_AFTER = register("star_after");
	public static final class_3414 STAR_EVAC = register("star_evac");

	public static final class_3414 STAR_RG_ARM = register("star_rg_arm");
	public static final class_3414 STAR_RG_PRESS = register("star_rg_press");
	public static final class_3414 STAR_RG_COLLAPSE = register("star_rg_collapse");
	public static final class_3414 STAR_RG_AFTER = register("star_rg_after");

	/* Gungnir */
	public static final class_3414 GUNGNIR_MARK = register("gungnir_mark");
	public static final class_3414 GUNGNIR_COUNTDOWN = register("gungnir_countdown");
	public static final class_3414 GUNGNIR_ASCENT = register("gungnir_ascent");
	public static final class_3414 GUNGNIR_RING = register("gungnir_ring");
	public static final class_3414 GUNGNIR_LOAD = register("gungnir_load");
	public static final class_3414 GUNGNIR_SPIN = register("gungnir_spin");
	public static final class_3414 GUNGNIR_RELEASE = register("gungnir_release");
	public static final class_3414 GUNGNIR_FLIGHT = register("gungnir_flight");
	public static final class_3414 GUNGNIR_HUSH = register("gungnir_hush");
	public static final class_3414 GUNGNIR_CRACK = register("gungnir_crack");
	public static final class_3414 GUNGNIR_BOOM = register("gungnir_boom");
	public static final class_3414 GUNGNIR_WIND = register("gungnir_wind");
	public static final class_3414 GUNGNIR_HUM = register("gungnir_hum");

	public static final class_3414 STARS_MARK = register("stars_mark");
	public static final class_3414 STARS_COUNTDOWN = register("stars_countdown");
	public static final class_3414 STARS_LOCK = register("stars_lock");
	public static final class_3414 STARS_ASCENT = register("stars_ascent");
	public static final class_3414 STARS_ARRAY = register("stars_array");
	public static final class_3414 STARS_FIRE = register("stars_fire");
	public static final class_3414 STARS_RETURN = register("stars_return");
	public static final class_3414 STARS_FALL = register("stars_fall");
	public static final class_3414 STARS_LAND = register("stars_land");
	public static final class_3414 STARS_LINK = register("stars_link");
	public static final class_3414 STARS_FINALE = register("stars_finale");
	public static final class_3414 STARS_HUM = register("stars_hum");

	public static final class_3414 WS_WARP_IN = register("ws_warp_in");
	public static final class_3414 WS_WARP_OUT = register("ws_warp_out");
	public static final class_3414 WS_HOVER = register("ws_hover");
	public static final class_3414 WS_OPEN = register("ws_open");
	public static final class_3414 WS_INFO_OPEN = register("ws_info_open");
	public static final class_3414 WS_INFO_CLOSE = register("ws_info_close");
	public static final class_3414 WS_BIND = register("ws_bind");
	public static final class_3414 WS_BOUND = register("ws_bound");
	public static final class_3414 WS_DENY = register("ws_deny");
	public static final class_3414 WS_SHATTER = register("ws_shatter");

	/**
	 * Has 16 slots that the static block below fills in index order. The array length alone sets
	 * how many numbered sounds are registered.
	 */
	public static final class_3414[] TESS_RW_SOUNDS = new class_3414[16];

	static {
		// Runs after all the single fields above, because static initializers run in textual
		// order.
		for (int i = 0; i < TESS_RW_SOUNDS.length; i++) {
			// Zero-pads to two digits. i = 0 gives "tess_rw_01" and i = 8 gives "tess_rw_09",
			// because i < 9 adds a "0". i = 9 gives "tess_rw_10" and i = 15 gives "tess_rw_16".
			TESS_RW_SOUNDS[i] = register("tess_rw_" + (i < 9 ? "0" : "") + (i + 1));
		}
	}

	/**
	 * Only static members are used, so no instance is ever needed.
	 */
	private SoundRegistry() {}

	/**
	 * Has an empty body. Calling it forces class initialization, so every registration above
	 * happens at the moment of the call rather than on first field access.
	 */
	public static void bootstrap() {}
}
