// Stand-in for Fabric API's ClientPlayNetworking: payloads the client sends are encoded, cross
// to the server as bytes, and are decoded for the server's receiver; payloads from the server
// are decoded and given to the client receiver for their id. Other packets the server sends
// (messages, titles) are kept on the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadWire;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Packets other than payloads that reached the client. */
    public static final List<class_2596<?>> OTHER_PACKETS = new ArrayList<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Sends to the server: encoded, then decoded on the server side for its receiver. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.serverPlayer == null) throw new IllegalStateException("Not connected to a server");
        byte[] bytes = PayloadWire.encode(PayloadTypeRegistry.playC2S(), payload);
        class_8710 decoded = PayloadWire.decode(PayloadTypeRegistry.playC2S(), payload.method_56479().comp_2242(), bytes, "C2S");
        // This runs the server's receiver at once, inside this call. In Fabric the packet goes out
        // on the connection and is handled later on the server thread.
        ServerPlayNetworking.receive(client.serverPlayer, decoded);
    }

    /** The client's side of the connection: a packet from the server arrives. */
    @SuppressWarnings("unchecked")
    public static void handle(class_310 client, class_2596<?> packet) {
        if (!(packet instanceof class_2658 custom)) {
            OTHER_PACKETS.add(packet);
            return;
        }
        class_8710 payload = PayloadWire.decode(PayloadTypeRegistry.playS2C(), custom.id(), custom.bytes(), "S2C");
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(custom.id());
        if (handler == null) return;
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return client;
            }
        });
    }

    public static void joined(class_310 client) {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(client), ClientPlayNetworking::send, client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
