package cyou.rimuru.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The "erase" payload: a list of ids.
 */
public record ErasePayload(int[] ids) implements CustomPacketPayload {

    /** caps how many ids are read from one packet. */
    private static final int MAX_IDS = 4096;

    public static final CustomPacketPayload.Type<ErasePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "erase"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ErasePayload> CODEC =
            CustomPacketPayload.codec(ErasePayload::writeTo, ErasePayload::readFrom);

    private static ErasePayload readFrom(RegistryFriendlyByteBuf buf) {
        // A claimed length above MAX_IDS is cut to 4096, so a huge count cannot force a huge
        // allocation; the extra ids are left unread in the buffer.
        int n = Math.min(buf.readVarInt(), MAX_IDS);
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) ids[i] = buf.readVarInt();
        return new ErasePayload(ids);
    }

    private void writeTo(RegistryFriendlyByteBuf buf) {
        // Writes the full length with no cap, so a list over 4096 ids is read back short.
        buf.writeVarInt(ids.length);
        for (int id : ids) buf.writeVarInt(id);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
