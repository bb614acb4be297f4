// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): reads and writes on a netty
// ByteBuf, with Minecraft's var-ints.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public int method_10816() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public class_2540 writeFloat(float v) {
        buf.writeFloat(v);
        return this;
    }

    public double readDouble() {
        return buf.readDouble();
    }

    public class_2540 writeDouble(double v) {
        buf.writeDouble(v);
        return this;
    }

    public long readLong() {
        return buf.readLong();
    }

    public class_2540 writeLong(long v) {
        buf.writeLong(v);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public class_2540 writeBoolean(boolean v) {
        buf.writeBoolean(v);
        return this;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }
}
