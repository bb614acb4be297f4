/*
 * Carries one spell visual as a network payload registered under shooting_star_demo:spell_fx.
 * CODEC pairs write with the private buffer constructor, and the two must keep the same field
 * order: skill index, caster id, six position doubles, yaw, seed, the length-prefixed target ids,
 * flags, power and time scale. Both sides cap the id list at MAX_ARRAY_LENGTH.
 */
package cyou.rimuru.shootingstardemo.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Describes one spell visual: the skill index and caster id, start and end positions, the
 * caster's yaw, seed, target entity ids (at most {@link #MAX_ARRAY_LENGTH}), flag bits, power and
 * time scale.
 */
public record SkillEffectPayload(int skillIndex, int casterId, double startX, double startY,
                                double startZ, double endX, double endY, double endZ,
                                float yaw, long seed, int[] targetIds, int flags,
                                float power, float timeScale)
        implements class_8710 {
    /**
     * The flag values are distinct powers of two, so they combine with OR and are tested with AND;
     * for example, FLAG_CHARGED | FLAG_EMPOWERED gives 5.
     */
    public static final int FLAG_CHARGED = 1;
    public static final int FLAG_OWNER = 1 << 1;
    public static final int FLAG_EMPOWERED = 1 << 2;
    public static final int FLAG_TOGGLED = 1 << 3;
    public static final int MAX_ARRAY_LENGTH = 2_048;

    public static final class_8710.class_9154<SkillEffectPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("shooting_star_demo", "spell_fx"));
    public static final class_9139<class_2540, SkillEffectPayload> CODEC = class_8710.method_56484(
            SkillEffectPayload::write, SkillEffectPayload::new);

    private SkillEffectPayload(class_2540 buf) {
        // Java evaluates arguments left to right, so these reads follow the order write uses.
        // Reordering either side misaligns every later field.
        this(buf.method_10816(), buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readLong(),
                readTargetIds(buf), buf.method_10816(), buf.readFloat(), buf.readFloat());
    }

    private static int[] readTargetIds(class_2540 buf) {
        // A count above the cap is cut to 2048, which bounds the allocation. Write applies the
        // same cap, so its own output never reaches this case.
        int count = Math.min(buf.method_10816(), MAX_ARRAY_LENGTH);
        int[] value = new int[count];
        for (int index = 0; index < value.length; index++) value[index] = buf.method_10816();
        return value;
    }

    public int getFirstTargetId() {
        // Returns -1 when the payload has no targets.
        return targetIds.length > 0 ? targetIds[0] : -1;
    }

    public void write(class_2540 buf) {
        buf.method_10804(skillIndex);
        buf.method_10804(casterId);
        buf.writeDouble(startX);
        buf.writeDouble(startY);
        buf.writeDouble(startZ);
        buf.writeDouble(endX);
        buf.writeDouble(endY);
        buf.writeDouble(endZ);
        buf.writeFloat(yaw);
        buf.writeLong(seed);
        // The capped length is written so the prefix matches the ids that follow; entries past
        // index 2047 are not sent.
        int arrayLength = Math.min(targetIds.length, MAX_ARRAY_LENGTH);
        buf.method_10804(arrayLength);
        for (int index = 0; index < arrayLength; index++) buf.method_10804(targetIds[index]);
        buf.method_10804(flags);
        buf.writeFloat(power);
        buf.writeFloat(timeScale);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
