/*
 * Keeps the global list of running spells and advances them each server tick. Finished or failing
 * spells get `onEnd` and are removed. Spells registered during that loop are queued and merged
 * only afterwards, so the list being iterated is never modified by `register`. Lookup helpers
 * search both the running and queued spells. The aiming helpers cast a ray from the player's eye,
 * choose an entity, a block face or a fallback point, and then drop that point onto the ground.
 */
package cyou.rimuru.shootingstardemo.spell;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.star.StarEntities;
import cyou.rimuru.shootingstardemo.star.TesseractSpell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_4076;

public final class SpellManager {
	private SpellManager() {}

	/**
	 * Holds the spells iterated by `tick`. It is shared across all worlds and casters.
	 */
	private static final List<Spell> ACTIVE = new ArrayList<>();
	/**
	 * Collects spells registered while `tick` is iterating `ACTIVE`. They join `ACTIVE` once the
	 * loop ends.
	 */
	private static final List<Spell> PENDING = new ArrayList<>();
	/**
	 * Is true only during the update loop. While it is set, `register` and `registerAndSync` queue
	 * new spells.
	 */
	private static boolean ticking;

	public static void tick(net.minecraft.server.MinecraftServer server) {
		ticking = true;

		Iterator<Spell> it = ACTIVE.iterator();
		while (it.hasNext()) {
			Spell s = it.next();

			boolean done;
			try {
				done = s.update();
			} catch (RuntimeException e) {
				ShootingStarDemo.LOGGER.error("Spell {} failed", s.source.getDisplayName(), e);
				// Treats a throw as finished. The spell still gets `onEnd` and is removed, and the
				// remaining spells keep updating.
				done = true;
			}

			if (done) {
				try {
					s.onEnd();
				} catch (RuntimeException e) {
					ShootingStarDemo.LOGGER.error("Spell {} failed to end", s.source.getDisplayName(), e);
				}
				// Removes through the iterator, which is the only way to remove from `ACTIVE`
				// during this loop without breaking iteration.
				it.remove();
			}
		}

		ticking = false;

		// Queued spells get their first `update` on the next server tick.
		ACTIVE.addAll(PENDING);
		PENDING.clear();

		// Tasks tick after every spell has updated this tick; stars tick in StarTickHandler, which
		// the mod registers after this.
		SpellTasks.tick(server);
	}

	public static void reset() {
		// Only spells in `ACTIVE` receive `onEnd`. Queued spells are discarded without it.
		ACTIVE.forEach(Spell::onEnd);
		ACTIVE.clear();
		PENDING.clear();
		SpellTasks.clear();
		StarEntities.init();
		TesseractSpell.clearTickets();
	}

	public static void register(Spell s) {
		if (ticking) {
			PENDING.add(s);
		} else {
			ACTIVE.add(s);
		}

		// Sends the packet only to players near the spell's target, within its `getRange`.
		SpellUtils.sendToNearby(s.world, s.target, s.getRange(), s.createSyncPacket());
	}

	public static void registerAndSync(Spell s) {
		if (ticking) {
			PENDING.add(s);
		} else {
			ACTIVE.add(s);
		}

		SkillEffectPayload packet = s.createSyncPacket();
		// Unlike `register`, this sends to every player in the server's list, whatever world they
		// are in.
		for (class_3222 player : s.world.method_8503().method_3760().method_14571())
			ServerPlayNetworking.send(player, packet);
	}

	/**
	 * Matches the skill by identity, for any caster, in both running and queued spells.
	 */
	public static boolean isCasting(Skill s) {
		for (List<Spell> list : List.of(ACTIVE, PENDING)) {
			for (Spell spell : list) {
				if (spell.source == s) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isCastingBy(Skill s, UUID casterId) {
		return findSpell(s, casterId) != null;
	}

	/**
	 * Looks up the active (or queued) instance of spell {@code s} cast by
	 * {@code casterId}, or {@code null} if there is none.
	 */
	public static Spell findSpell(Skill s, UUID casterId) {
		for (List<Spell> list : List.of(ACTIVE, PENDING)) {
			for (Spell spell : list) {
				if (spell.source == s && spell.casterId.equals(casterId)) {
					return spell;
				}
			}
		}

		return null;
	}

	/**
	 * Picks the aim point in order of preference: an entity hit within `dist`, then a block hit,
	 * then the end of the ray when looking down, and otherwise a point `forwardDistance` ahead
	 * horizontally at the top Y. Whichever is chosen, the X and Z are kept and the Y is replaced
	 * by `findGroundY`.
	 */
	public static class_243 computeAimPoint(class_3222 caster, double dist, double forwardDistance) {
		class_243 eye = caster.method_33571();
		class_243 look = caster.method_5720();

		class_239 hit = caster.method_5745(dist, 1, false);
		class_243 blockPoint = hit.method_17783() == class_239.class_240.field_1333 ? eye.method_1019(look.method_1021(dist)) : hit.method_17784();

		class_1309 target = raycastEntity(caster, dist);

		class_243 point;

		if (target != null) {
			point = target.method_19538();
		} else if (hit.method_17783() != class_239.class_240.field_1333) {
			// Backing off 0.05 along the look vector puts the point in front of the hit face, so
			// flooring it lands outside the hit block.
			point = blockPoint.method_1020(look.method_1021(0.05));
		} else { // didn't hit a surface
			if (look.field_1351 < 0) { // looking down, use the aim point
				point = blockPoint;
			} else { // looking level or up, step ahead horizontally and drop from the build limit
				class_243 horizontal = new class_243(look.field_1352, 0, look.field_1350);
				// Looking almost straight up leaves almost no horizontal component, so +Z is used
				// instead of normalizing a near-zero vector.
				class_243 direction = (horizontal.method_1027() < 1E-4 ? new class_243(0, 0, 1) : horizontal.method_1029())
					.method_1021(forwardDistance);
				point = eye.method_1019(direction).method_38499(class_2350.class_2351.field_11052, caster.method_37908().method_31600() - 1);
			}
		}

		return new class_243(
			point.field_1352,
			findGroundY(caster.method_51469(), point),
			point.field_1350);
	}

	/**
	 * First finds where the block ray stops, then searches for entities only along the segment
	 * from the eye to that point. The search box is the caster's box stretched along the segment
	 * and grown by 1. The maximum squared distance is the block distance, so entities behind a
	 * wall are ignored. It returns null when the hit is not a `class_1309`.
	 */
	public static class_1309 raycastEntity(class_3222 caster, double dist) {
		class_243 eye = caster.method_33571();

		class_239 hit = caster.method_5745(dist, 1, false);
		class_243 blockPoint = hit.method_17783() == class_239.class_240.field_1333
			? eye.method_1019(caster.method_5720().method_1021(dist))
			: hit.method_17784();

		class_3966 entityHit = class_1675.method_18075(caster, eye, blockPoint,
			caster.method_5829().method_18804(blockPoint.method_1020(eye)).method_1014(1),
			e -> SpellUtils.canTarget(e, caster), eye.method_1025(blockPoint));

		return entityHit == null || !(entityHit.method_17782() instanceof class_1309 entity) ? null : entity;
	}

	private static int findGroundY(class_3218 world, class_243 point) {
		int blockX = class_3532.method_15357(point.field_1352),
			blockZ = class_3532.method_15357(point.field_1350);

		// Converts block X and Z to chunk coordinates to find the chunk that holds the point.
		class_2818 chunk = world.method_8497(class_4076.method_18675(blockX), class_4076.method_18675(blockZ));
		class_2902.class_2903 motionBlockingNoLeaves = class_2902.class_2903.field_13203;

		// Starts no higher than the point's own Y. For example, a point at Y 100.5 over a
		// heightmap value of 64 starts at 65, while a point at Y 40 under that same column starts
		// at 40 and searches down from there.
		int maxY = Math.min(class_3532.method_15357(point.field_1351),
			chunk.method_12005(motionBlockingNoLeaves, blockX & 0xF, blockZ & 0xF) + 1);

		class_2338.class_2339 cur = new class_2338.class_2339();

		// Walks down until the block below passes the heightmap's test. The result is the Y just
		// above it, or the world bottom when nothing is found.
		while (maxY > world.method_31607() && !motionBlockingNoLeaves.method_16402().test(chunk.method_8320(cur.method_10103(blockX, maxY - 1, blockZ)))) {
			maxY--;
		}

		// Returns the world bottom when no qualifying block is found.
		return maxY;
	}
}
