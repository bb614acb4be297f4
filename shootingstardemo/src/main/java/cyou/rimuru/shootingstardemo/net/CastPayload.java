/*
 * Carries a client-to-server spell cast request as a custom payload, with the spell id sent as a
 * VarInt, then three aim floats and the cinematic flag. CODEC joins writeTo and the private buffer
 * constructor, so both directions follow one field order.
 */
package cyou.rimuru.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * client → server: cast the spell with this id toward this aim, with the cinematic flag.
 */
public record CastPayload(int spellId, float aimX, float aimY, float aimZ, boolean cinematic) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CastPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "cast"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CastPayload> CODEC =
            CustomPacketPayload.codec(CastPayload::writeTo, CastPayload::new);

    /**
     * Reads the fields in exactly the order writeTo writes them; reordering either side shifts
     * every later field.
     */
    private CastPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }

    private void writeTo(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(spellId);
        buf.writeFloat(aimX);
        buf.writeFloat(aimY);
        buf.writeFloat(aimZ);
        buf.writeBoolean(cinematic);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
