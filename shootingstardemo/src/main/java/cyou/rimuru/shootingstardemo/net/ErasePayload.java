package cyou.rimuru.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The "erase" payload: a list of ids.
 */
public record ErasePayload(int[] ids) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ErasePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "erase"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ErasePayload> CODEC =
            CustomPacketPayload.codec(ErasePayload::writeTo, ErasePayload::readFrom);

    private static ErasePayload readFrom(RegistryFriendlyByteBuf buf) {
        // Each id takes at least one byte, so a huge claimed length cannot force an allocation
        // larger than the bytes present.
        int n = Math.min(buf.readVarInt(), buf.readableBytes());
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) ids[i] = buf.readVarInt();
        return new ErasePayload(ids);
    }

    private void writeTo(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(ids.length);
        for (int id : ids) buf.writeVarInt(id);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
