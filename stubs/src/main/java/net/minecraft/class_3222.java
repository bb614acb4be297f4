// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the server,
// with a network handler that keeps what it is sent.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world);
    }

    public class_3218 method_51469() {
        return (class_3218) field_6002;
    }

    /** changeGameMode: false when the player already is in that mode. */
    public boolean method_7336(class_1934 mode) {
        if (gameMode == mode) return false;
        // Minecraft also sends the new mode to the client here.
        gameMode = mode;
        return true;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        field_13987.method_14364(new class_7439(message, overlay));
    }
}
