// Stand-in for Fabric API's client tick events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/**
 * Only the end tick event exists here; Fabric also has START_CLIENT_TICK.
 */
public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
        ls -> client -> { for (EndTick l : ls) l.onEndTick(client); });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
