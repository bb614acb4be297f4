package cyou.rimuru.shootingstardemo;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The host's part for the tests: the mod is initialised once per test run (its registries are
 * static), on one stand-in server whose world every test shares.
 */
public final class TestHost {
    private static MinecraftServer server;
    private static int players;
    private static class_310 client;
    private static class_3222 clientPlayer;

    private TestHost() {}

    /**
     * The mod initialises before the server is created, so its registries are filled when the
     * server starts. Later calls return the same server.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            new ShootingStarDemo().onInitialize();
            server = new MinecraftServer();
            server.start();
        }
        return server;
    }

    /** A new player standing on the flat world at (x, z), holding the Stellar Remote. */
    public static class_3222 joinPlayer(double x, double z, class_1934 mode) {
        MinecraftServer server = server();
        // The counter is shared by every test, so each player gets a distinct name (player1,
        // player2, …).
        class_3222 player = new class_3222(server, server.method_30002(), "player" + ++players);
        player.method_5808(x, 64, z, 0, 0);
        player.method_7336(mode);
        player.method_6122(class_1268.field_5808, new class_1799(cyou.rimuru.shootingstardemo.registry.ModItems.STELLAR_REMOTE));
        server.join(player);
        return player;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server().tick();
    }

    /**
     * The client, started once with the client entry point, joined as its own survival player
     * (rejoined if a test had it join as another).
     */
    public static synchronized class_310 client() {
        // The server and its registries come first. The client entry point then runs before the
        // client is built, and the client's own player joins once at (0, 0).
        if (client == null) {
            server();
            new cyou.rimuru.shootingstardemo.client.ShootingStarDemoClient().onInitializeClient();
            client = new class_310();
            clientPlayer = joinPlayer(0, 0, class_1934.field_9215);
        }
        return clientAs(clientPlayer);
    }

    /** The one client, joined as the given player (and no longer as any other), with the remote in its hand. */
    public static synchronized class_310 clientAs(class_3222 player) {
        if (client == null) client();
        // A rejoin happens only for a different player, so repeated calls keep the current
        // connection.
        if (client.serverPlayer != player) {
            // The client leaves its last connection for the new one.
            if (client.serverPlayer != null) client.serverPlayer.field_13987.clientSide = null;
            client.joinServer(player);
            // Each join gives the client-side player the remote again.
            client.field_1724.method_6122(class_1268.field_5808, new class_1799(cyou.rimuru.shootingstardemo.registry.ModItems.STELLAR_REMOTE));
        }
        return client;
    }
}
