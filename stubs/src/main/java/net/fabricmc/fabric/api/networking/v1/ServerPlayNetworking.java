// Stand-in for Fabric API's ServerPlayNetworking: payloads sent to a player are encoded with
// their codec and handed to the player's network handler; payloads from the client are given to
// the receiver registered for their id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.impl.networking.PayloadWire;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        player.field_13987.method_14364(new class_2658(id, PayloadWire.encode(PayloadTypeRegistry.playS2C(), payload)));
    }

    /** Hands a payload that crossed from the client to its receiver; false when there is none. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) return false;
        handler.receive(payload, new Context() {
            @Override
            public class_3222 player() {
                return player;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Only the player is given here; Fabric's Context also gives the server and a response sender.
     */
    public interface Context {
        class_3222 player();
    }
}
