package cyou.rimuru.shootingstardemo.net;

import net.fabricmc.fabric.api.networking.v1.FabricPacket;
import net.fabricmc.fabric.api.networking.v1.PacketType;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Lists cooldown slots to erase.
 * <p>
 * Wire format: a length-prefixed array of varint slot indices; at most 4096 are read.
 */
public record EraseCooldownsPacket(int[] slots) implements FabricPacket {
    public static final PacketType<EraseCooldownsPacket> TYPE = PacketType.create(
            new class_2960("shooting_star_demo", "erase"), EraseCooldownsPacket::decode);

    private static EraseCooldownsPacket decode(class_2540 buf) {
        // Caps the allocation at 4096 entries however large the declared count is; any extra
        // entries stay unread in the buffer.
        int count = Math.min(buf.method_10816(), 4096);
        int[] slots = new int[count];
        for (int index = 0; index < count; index++) slots[index] = buf.method_10816();
        return new EraseCooldownsPacket(slots);
    }

    @Override
    public void write(class_2540 buf) {
        // Writes the full length with no cap, so more than 4096 slots would be cut short on read.
        buf.method_10804(slots.length);
        for (int slot : slots) buf.method_10804(slot);
    }

    @Override
    public PacketType<?> getType() {
        return TYPE;
    }
}
