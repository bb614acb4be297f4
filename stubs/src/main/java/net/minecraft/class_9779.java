// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the partial tick of a
// frame.
package net.minecraft;

public class class_9779 {
    private final float tickProgress;

    public class_9779(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    /** getTickProgress. */
    public float method_60637(boolean ignoreFreeze) {
        // ignoreFreeze is ignored here; the game's counter can differ while ticks are frozen.
        return tickProgress;
    }
}
