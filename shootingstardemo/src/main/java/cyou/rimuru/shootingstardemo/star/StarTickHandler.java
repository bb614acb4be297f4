package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.net.EraseEntitiesPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Burns out star entities: on the server, those past their time are removed and the players are
 * told which ids to erase; on the client, an erased entity is removed.
 */
public final class StarTickHandler {
    private StarTickHandler() {}

    public static void tick(MinecraftServer server) {
        List<Integer> erased = new ArrayList<>();
        for (Iterator<Map.Entry<class_1297, Long>> it = StarEntities.LIVE.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<class_1297, Long> star = it.next();
            // Each star is compared against its own world's time, so stars in different worlds
            // burn out independently.
            if (star.getKey().method_37908().method_75260() >= star.getValue()) {
                star.getKey().method_31472();
                erased.add(star.getKey().method_5628());
                // Removing through the iterator keeps the scan over LIVE valid.
                it.remove();
            }
        }
        // Ticks where nothing burns out send nothing; otherwise one payload carries every id and
        // goes to each player on the server.
        if (erased.isEmpty()) return;
        EraseEntitiesPayload payload = new EraseEntitiesPayload(erased.stream().mapToInt(Integer::intValue).toArray());
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    public static void removeEntity(class_1297 entity) {
        entity.method_31472();
    }
}
