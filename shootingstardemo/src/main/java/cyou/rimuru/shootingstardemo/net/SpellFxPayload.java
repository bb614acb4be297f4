/*
 * Serializes a spell visual-effect event as a custom payload, pairing a buffer constructor with
 * writeTo through CODEC so both sides walk the same field order. That order is two VarInt ids, six
 * doubles for origin and target, speed, start tick, a length-prefixed target id list, the variant
 * and the two scales. The target list is clamped to MAX_TARGETS on both write and read.
 */
package cyou.rimuru.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The "spell_fx" payload: spell and caster ids, origin and target positions, speed,
 * start tick, the caught target ids, a variant and the start/end scale.
 */
public record SpellFxPayload(
        int spellId,
        int casterId,
        double originX, double originY, double originZ,
        double targetX, double targetY, double targetZ,
        float speed, long startTick,
        int[] targetIds,
        int variant,
        float startScale,
        float endScale
) implements CustomPacketPayload {

    /**
     * Single-bit masks of 1, 2, 4 and 8, which can be OR-ed into one int without overlapping.
     */
    public static final int FLAG_BIT_1       = 1;
    public static final int FLAG_BIT_2       = 2;
    public static final int FLAG_BIT_4       = 4;
    public static final int FLAG_BIT_8      = 8;

    /** caps how many target ids are read or written per packet. */
    public static final int MAX_TARGETS = 2048;

    public static final CustomPacketPayload.Type<SpellFxPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "spell_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpellFxPayload> CODEC =
            CustomPacketPayload.codec(SpellFxPayload::writeTo, SpellFxPayload::new);

    /**
     * Argument order mirrors writeTo; readTargetIds consumes its length prefix and ids between
     * startTick and variant.
     */
    private SpellFxPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readVarInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readLong(),
                readTargetIds(buf),
                buf.readVarInt(), buf.readFloat(), buf.readFloat());
    }

    private static int[] readTargetIds(RegistryFriendlyByteBuf buf) {
        // Clamps the claimed count before allocating, so a claimed count of 5000 allocates and
        // reads only 2048 ids.
        int n = Math.min(buf.readVarInt(), MAX_TARGETS);
        int[] ids = new int[n];
        for (int i = 0; i < ids.length; i++) ids[i] = buf.readVarInt();
        return ids;
    }

    /** first target id (-1 when no target was caught). */
    public int firstTargetId() { return targetIds.length > 0 ? targetIds[0] : -1; }

    private void writeTo(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(spellId);
        buf.writeVarInt(casterId);
        buf.writeDouble(originX); buf.writeDouble(originY); buf.writeDouble(originZ);
        buf.writeDouble(targetX); buf.writeDouble(targetY); buf.writeDouble(targetZ);
        buf.writeFloat(speed);
        buf.writeLong(startTick);
        // Clamping here matches readTargetIds, so a 3000-entry array sends a count of 2048
        // followed by exactly 2048 ids, and the reader stays aligned for variant.
        int n = Math.min(targetIds.length, MAX_TARGETS);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeVarInt(targetIds[i]);
        buf.writeVarInt(variant);
        buf.writeFloat(startScale);
        buf.writeFloat(endScale);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
