/*
 * Serves as the base for a timed, server-side spell effect that `SpellManager` drives once per
 * server tick. `update` looks up the caster again, runs `step` for every sub-tick that the
 * accumulated progress has reached, calls `advance` once, and reports whether the spell has
 * expired. Subclasses supply `step` and can override `advance`, `onEnd`, `getExtraData` and
 * `getRange`. `createSyncPacket` turns the fixed cast data into the payload that clients receive.
 */
package cyou.rimuru.shootingstardemo.spell;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public abstract class Spell {
	public final Skill source;
	public final CastParams magicSpec;
	public final class_3218 world;
	public final UUID casterId;
	public final class_243 origin, target;
	public final long seed;
	public final boolean charged, toggled;
	/**
	 * Becomes null after `update` whenever the caster is offline or in a different world.
	 * Subclasses must null-check it.
	 */
	protected class_3222 caster;

	protected int tick;
	private double tickProgress;

	protected Spell(Skill source, class_3222 caster,
			class_243 origin, class_243 target, long seed, boolean charged) {
		// Uses the parameters derived from the skill when no explicit spec is passed.
		this(source, caster, origin, target, seed, charged, CastParams.fromSkill(source));
	}

	protected Spell(Skill source, class_3222 caster,
			class_243 origin, class_243 target, long seed, boolean charged, CastParams magicSpec) {
		this.source = source;
		this.magicSpec = magicSpec;
		this.world = caster.method_51469();
		this.casterId = caster.method_5667();
		this.caster = caster;
		this.origin = origin;
		this.target = target;
		this.seed = seed;
		this.charged = charged;
		// Records the toggle state once, when the spell is created. Later changes do not affect
		// this spell.
		toggled = SkillCaster.isActive(casterId);
	}

	protected abstract void step(int t);

	protected boolean isExpired() {
		// With a rate of 1 and a duration of D, steps 0 through D all run (D + 1 calls) before
		// this returns true.
		return tick > source.getDuration();
	}

	final boolean update() {
		// Re-resolve the caster each tick; drop them if they are offline or in another world.
		caster = world.method_8503().method_3760().method_14602(casterId);
		if (caster != null && caster.method_37908() != world) {
			caster = null;
		}

		// The 1e-6 absorbs floating error, so progress summed to 0.9999999 still counts as 1. At a
		// rate of 0.5, progress goes 0, 0.5, 1.0, giving upper values of 0, 0, 1: step 0 runs,
		// then nothing, then step 1. At a rate of 2, the first call runs only step 0, and the next
		// runs steps 1 and 2.
		int upper = (int) Math.floor(tickProgress + 1e-6);
		while (tick <= upper && !isExpired()) {
			step(tick);
			tick++;
		}
		// Runs once per server tick even when no step ran this tick.
		advance();
		// fractional progress: the spec's rate sets how many steps run per server tick
		tickProgress += magicSpec.getDuration();

		// Once this returns true, `SpellManager` calls `onEnd` and drops the spell.
		return isExpired();
	}

	protected void advance() {}

	protected int[] getExtraData() {
		return new int[0];
	}

	public SkillEffectPayload createSyncPacket() {
		// Bit 1 marks a charged cast, bit 4 charged while the world is empowered, and bit 8 a
		// caster whose toggle was on when the spell was cast. Bit 4 is never set without bit 1.
		int flags = (charged ? SkillEffectPayload.FLAG_CHARGED : 0)
				| (charged && SpellUtils.isEmpowered(world) ? SkillEffectPayload.FLAG_EMPOWERED : 0)
				| (toggled ? SkillEffectPayload.FLAG_TOGGLED : 0);
		// Sends caster id -1 and yaw 0 when the caster could not be resolved on the last update.
		return new SkillEffectPayload(SkillSet.indexOf(source),
				caster == null ? -1 : caster.method_5628(),
				origin.field_1352, origin.field_1351, origin.field_1350,
				target.field_1352, target.field_1351, target.field_1350,
				caster == null ? 0F : caster.method_36454(),
				seed, getExtraData(), flags,
				magicSpec.getMultiplier(), magicSpec.getDuration());
	}

	public double getRange() {
		// Gives the radius around the target within which `SpellManager.register` sends the sync
		// packet.
		return 512;
	}

	protected void onEnd() {}

	public int getTick() {
		return this.tick;
	}

	protected int toTicks(int defaultTicks) {
		// Scales a tick count by the spec's rate and never returns less than 1. For example, 20 at
		// a rate of 0.5 gives 10, and 1 at a rate of 0.25 rounds to 0 and is raised to 1.
		return Math.max(1, Math.round(defaultTicks * magicSpec.getDuration()));
	}

	protected class_243 getPosition() {
		// Falls back to the cast origin when the caster is gone or fails `method_5805`.
		return caster == null || !caster.method_5805() ? origin : caster.method_19538();
	}

	protected static double easeOut(double x) {
		// Applies a cubic ease-out after clamping x to [0, 1]. For example, x = 0.5 gives 1 - 0.5³
		// = 0.875, and anything at 1 or above gives 1.
		return 1 - Math.pow(1 - Math.max(0, Math.min(1, x)), 3);
	}
}
