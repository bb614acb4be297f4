// Stand-in for Minecraft's TickableSoundInstance (intermediary class_1117): a sound the sound
// manager ticks while it plays, until it reports itself done.
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** isDone */
    boolean method_4793();

    /** tick */
    void method_16896();
}
