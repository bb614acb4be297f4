package cyou.rimuru.shootingstardemo.net;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Client-to-server cast request: the spell index, three power values and whether the
 * player is casting.
 */
public record CastPacket(int spellId, float aimX, float aimY, float aimZ, boolean casting)
        implements FabricPacket {
    /**
     * The reader must consume the fields in exactly the order write emits them: varint id, three
     * floats, boolean.
     */
    public static final PacketType<CastPacket> TYPE = PacketType.create(
            new class_2960("shooting_star_demo", "cast"),
            buf -> new CastPacket(buf.method_10816(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readBoolean()));

    @Override
    public void write(class_2540 buf) {
        // The spell id is a varint while the power values are raw 4-byte floats.
        buf.method_10804(spellId);
        buf.writeFloat(aimX);
        buf.writeFloat(aimY);
        buf.writeFloat(aimZ);
        buf.writeBoolean(casting);
    }

    @Override
    public PacketType<?> getType() {
        return TYPE;
    }
}
