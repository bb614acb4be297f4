/*
 * Sends one cast request from client to server as a varint slot, three floats and a boolean. The
 * decoding lambda in CODEC reads the fields in exactly the order write emits them, so changing
 * either side means changing the other.
 */
package cyou.rimuru.shootingstardemo.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client-to-server cast request: the spell index, three power values and whether the
 * player is casting.
 */
public record SpellCastPayload(int slot, float multiplier, float range, float duration, boolean toggle)
        implements class_8710 {
    public static final class_8710.class_9154<SpellCastPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("shooting_star_demo", "cast"));
    /**
     * Java evaluates the constructor arguments left to right, which is what makes the reads follow
     * write's order.
     */
    public static final class_9139<class_2540, SpellCastPayload> CODEC = class_8710.method_56484(SpellCastPayload::write,
            buf -> new SpellCastPayload(buf.method_10816(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readBoolean()));

    public void write(class_2540 buf) {
        // A slot below 128 fits in one varint byte, so the whole payload is 1 + 3*4 + 1 = 14
        // bytes.
        buf.method_10804(slot);
        buf.writeFloat(multiplier);
        buf.writeFloat(range);
        buf.writeFloat(duration);
        buf.writeBoolean(toggle);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
