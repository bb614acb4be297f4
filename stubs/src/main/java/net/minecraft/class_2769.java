// Stand-in for Minecraft's Property (intermediary class_2769): a named block state property.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;

    /**
     * The values are dropped here, while Minecraft's Property keeps them.
     */
    public class_2769(String name, List<T> values) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
