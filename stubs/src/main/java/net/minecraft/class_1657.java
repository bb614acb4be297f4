// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a game mode, two hands and
// messages.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1657 extends class_1309 {
    protected class_1934 gameMode = class_1934.field_9215;
    private final Map<class_1268, class_1799> hands = new EnumMap<>(class_1268.class);

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
    }

    public class_1934 getGameMode() {
        return gameMode;
    }

    public boolean method_7337() {
        return gameMode == class_1934.field_9220;
    }

    public boolean method_68878() {
        return gameMode == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hands.getOrDefault(hand, class_1799.field_8037);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        hands.put(hand, stack);
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    /** sendMessage: to the chat, or above the hotbar when overlay is true. */
    public abstract void method_7353(class_2561 message, boolean overlay);
}
