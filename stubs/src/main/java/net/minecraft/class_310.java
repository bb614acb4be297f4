// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the local player and world,
// the current screen, tasks handed to the client thread, and the client's side of the
// connection to a stand-in server.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean paused;
    /** The server-side player this client plays as, once joined. */
    public class_3222 serverPlayer;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Paused is never set, so this is always false here, while Minecraft reports true while a
     * single-player game is paused.
     */
    public boolean method_1493() {
        return paused;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            // Screens always get 1280 by 720 here, while Minecraft passes the window's scaled
            // size.
            screen.method_25423(this, 1280, 720);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, 1280, 720);
        }
    }

    /** Joins the stand-in server as its player: the client gets a world and a player with the same id. */
    public void joinServer(class_3222 player) {
        serverPlayer = player;
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687);
        field_1724.method_5838(player.method_5628());
        field_1724.method_5826(player.method_5667());
        field_1724.setGameMode(player.getGameMode());
        field_1687.method_8649(field_1724);
        player.field_13987.clientSide = packet -> {
            if (packet instanceof class_2604 spawn) {
                class_1297 copy = new class_1297(spawn.type(), field_1687);
                copy.method_5838(spawn.id());
                copy.method_5814(spawn.x(), spawn.y(), spawn.z());
                field_1687.method_8649(copy);
            } else {
                ClientPlayNetworking.handle(this, packet);
            }
        };
        ClientPlayNetworking.joined(this);
    }

    /** One frame: the camera follows the player, then the HUD elements draw into a recording draw context. */
    public class_332 renderHud(float tickProgress) {
        class_332 g = new class_332(1280, 720);
        if (field_1724 != null) field_1773.method_19418().method_19321(field_1687, field_1724, false, false, tickProgress);
        HudElementRegistry.renderAll(g, new class_9779(tickProgress));
        return g;
    }

    /** One client tick: the tasks handed over, the END_CLIENT_TICK event, then the sound manager's tick. */
    public void tick() {
        if (field_1724 != null && serverPlayer != null) {
            field_1724.method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                serverPlayer.method_36454(), serverPlayer.method_36455());
            field_1687.syncTime(serverPlayer.method_51469().method_75260());
        }
        while (!tasks.isEmpty()) tasks.poll().run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        soundManager.method_18670(paused);
    }

    public final class_757 field_1773 = new class_757();
    private final class_1144 soundManager = new class_1144();

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }
}
