// Stand-in for Fabric API's networking internals: encodes a payload with its registered codec
// into a netty buffer and decodes it again, so payloads cross as bytes; keeps a log of what
// crossed.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadWire {
    /** One line per payload that crossed: direction, id, size and the decoded payload. */
    public static final List<String> LOG = new ArrayList<>();

    private PayloadWire() {}

    public static byte[] encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super class_9129, class_8710> codec = registry.codecFor(id);
        if (codec == null) throw new IllegalArgumentException("No codec registered for payload " + id);
        ByteBuf buf = Unpooled.buffer();
        codec.encode(new class_9129(buf), payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public static class_8710 decode(PayloadTypeRegistry<class_9129> registry, class_2960 id, byte[] bytes, String direction) {
        class_9139<? super class_9129, class_8710> codec = registry.codecFor(id);
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        LOG.add(direction + " " + id + " (" + bytes.length + " bytes) " + describe(payload));
        return payload;
    }

    /** A record's components, with int arrays written out. */
    public static String describe(Object payload) {
        if (!payload.getClass().isRecord()) return payload.toString();
        StringBuilder sb = new StringBuilder(payload.getClass().getSimpleName()).append('[');
        var components = payload.getClass().getRecordComponents();
        for (int i = 0; i < components.length; i++) {
            try {
                Object v = components[i].getAccessor().invoke(payload);
                sb.append(i == 0 ? "" : ", ").append(components[i].getName()).append('=')
                    .append(v instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(v));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.append(']').toString();
    }
}
