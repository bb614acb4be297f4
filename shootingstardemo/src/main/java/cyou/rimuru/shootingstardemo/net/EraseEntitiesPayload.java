package cyou.rimuru.shootingstardemo.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Lists the entities to erase.
 * <p>
 * Wire format: a length-prefixed array of varint entity ids.
 */
public record EraseEntitiesPayload(int[] entityIds) implements class_8710 {
    public static final class_8710.class_9154<EraseEntitiesPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("shooting_star_demo", "erase"));
    /**
     * Writes through write and reads through decode; the two must change together.
     */
    public static final class_9139<class_2540, EraseEntitiesPayload> CODEC = class_8710.method_56484(
            EraseEntitiesPayload::write, EraseEntitiesPayload::decode);

    private static EraseEntitiesPayload decode(class_2540 buf) {
        // Each id takes at least one byte, so the allocation is capped by the bytes present
        // however large the declared count is.
        int count = Math.min(buf.method_10816(), buf.readableBytes());
        int[] ids = new int[count];
        for (int index = 0; index < count; index++) ids[index] = buf.method_10816();
        return new EraseEntitiesPayload(ids);
    }

    public void write(class_2540 buf) {
        // Count first, then each id as a varint; decode reads them back in this order.
        buf.method_10804(entityIds.length);
        for (int id : entityIds) buf.method_10804(id);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
