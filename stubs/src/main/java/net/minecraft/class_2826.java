// Stand-in for Minecraft's ChunkSection (intermediary class_2826). A section of the flat world
// holds nothing until it is first read or written; then it is filled from the world's layers.
package net.minecraft;

import java.util.function.IntFunction;

public class class_2826 {
    private class_2841<class_2680> states;
    private final Object biomes;
    private IntFunction<class_2680> layers;
    private int baseY;

    public class_2826(class_2841<class_2680> states, Object biomes) {
        this.states = states;
        this.biomes = biomes;
    }

    class_2826(IntFunction<class_2680> layers, int baseY) {
        this.layers = layers;
        this.baseY = baseY;
        this.biomes = "plains";
    }

    private class_2841<class_2680> states() {
        if (states == null) {
            states = new class_2841<>(class_2246.field_10124.method_9564());
            for (int y = 0; y < 16; y++) {
                class_2680 state = layers.apply(baseY + y);
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) states.method_12336(x, y, z, state);
                }
            }
        }
        return states;
    }

    /** Whether the section has been filled yet. */
    public boolean isFilled() {
        return states != null;
    }

    public class_2680 method_12254(int x, int y, int z) {
        return states().method_12321(x, y, z);
    }

    /**
     * The lock argument is ignored here, while Minecraft uses it to lock the paletted container
     * for the write.
     */
    public class_2680 method_12256(int x, int y, int z, class_2680 state, boolean lock) {
        return states().method_12336(x, y, z, state);
    }

    /** hasOnlyAir. */
    public boolean method_38292() {
        if (states == null) {
            for (int y = 0; y < 16; y++) {
                if (!layers.apply(baseY + y).method_26215()) return false;
            }
            return true;
        }
        for (int i = 0; i < 4096; i++) {
            if (!states.method_12321(i & 15, i >> 8, (i >> 4) & 15).method_26215()) return false;
        }
        return true;
    }

    public Object method_38294() {
        return biomes;
    }

    /** copy. */
    public class_2826 method_61771() {
        return new class_2826(states().method_39957(), biomes);
    }
}
