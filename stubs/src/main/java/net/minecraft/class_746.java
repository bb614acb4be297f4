// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player; the
// messages shown to it are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_1657 {
    public final List<String> shownMessages = new ArrayList<>();

    public class_746(class_638 world) {
        super(world);
    }

    public void setGameMode(class_1934 mode) {
        gameMode = mode;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        shownMessages.add((overlay ? "[overlay] " : "[chat] ") + message.getString());
    }
}
