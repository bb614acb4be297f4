// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): keeps every packet
// it is sent, and hands each to the client joined through it, if any.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_3244 {
    public final class_3222 field_14140;
    public final List<class_2596<?>> sent = new ArrayList<>();
    /** The joined client's side of the connection, or null. */
    public Consumer<class_2596<?>> clientSide;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
        if (clientSide != null) clientSide.accept(packet);
    }

    public class_3222 method_32311() {
        return field_14140;
    }
}
