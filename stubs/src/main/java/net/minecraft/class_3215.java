// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215): chunks made on demand.
package net.minecraft;


public class class_3215 {
    private final class_3218 world;
    private final class_3227 light = new class_3227();

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** getWorldChunk: every chunk of the flat world is loaded on first use. */
    public class_2818 method_21730(int x, int z) {
        return world.method_8497(x, z);
    }

    public class_3227 method_17293() {
        return light;
    }
}
