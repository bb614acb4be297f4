// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's flat world; it
// records the particles spawned in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_11897 containers = new class_11897();
    public final List<String> spawnedParticles = new ArrayList<>();

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean method_8608() {
        return false;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_11897 method_74142() {
        return containers;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_37908() == this) players.add(p);
        }
        return players;
    }

    /** spawnParticles: recorded; returns how many players could see them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Nothing is sent to players here, while Minecraft sends each nearby player a particle
        // packet.
        spawnedParticles.add(particle + " x" + count + String.format(java.util.Locale.ROOT, " at (%.1f, %.1f, %.1f)", x, y, z));
        return method_18456().size();
    }

    /** Advances the game time by one tick. */
    public void tickTime() {
        time++;
    }

    /** iterateEntities. */
    public Iterable<class_1297> method_27909() {
        return getEntities();
    }

    /** spawnEntity: the players' clients are told of it, as the game's entity tracking does. */
    @Override
    public boolean method_8649(class_1297 entity) {
        super.method_8649(entity);
        for (class_3222 player : method_18456()) {
            if (player != entity) {
                player.field_13987.method_14364(new class_2604(entity.method_5628(), entity.method_5864(),
                    entity.method_23317(), entity.method_23318(), entity.method_23321()));
            }
        }
        return true;
    }
}
