/*
 * Carries two parallel arrays indexed by SkillSet position: the ticks left and the full cooldown.
 * The server writes it, and ClientSkillManager.sync keeps clones. write and decode must keep the
 * same count-then-interleaved-pairs order, or every value after a mismatch is read into the wrong
 * slot.
 */
package cyou.rimuru.shootingstardemo.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client cooldown sync: per skill index, the ticks left and the full cooldown.
 * <p>
 * Wire format: a varint count, then that many pairs of varints (remaining, duration).
 */
public record SkillSyncPayload(int[] remaining, int[] duration) implements class_8710 {
    public static final class_8710.class_9154<SkillSyncPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("shooting_star_demo", "sync"));
    public static final class_9139<class_2540, SkillSyncPayload> CODEC = class_8710.method_56484(
            SkillSyncPayload::write, SkillSyncPayload::decode);

    private static SkillSyncPayload decode(class_2540 buf) {
        // decode always gives both arrays this same length, so the client's arrays match index for
        // index.
        int count = buf.method_10816();
        int[] remaining = new int[count];
        int[] duration = new int[count];
        for (int i = 0; i < count; i++) {
            // remaining comes before duration in each pair: remaining [40, 0] with duration [100,
            // 60] is sent as 2, 40, 100, 0, 60.
            remaining[i] = buf.method_10816();
            duration[i] = buf.method_10816();
        }
        return new SkillSyncPayload(remaining, duration);
    }

    public void write(class_2540 buf) {
        // The count comes from remaining alone, so duration needs at least that many entries or
        // write throws ArrayIndexOutOfBoundsException.
        buf.method_10804(remaining.length);
        for (int i = 0; i < remaining.length; i++) {
            buf.method_10804(remaining[i]);
            buf.method_10804(duration[i]);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
