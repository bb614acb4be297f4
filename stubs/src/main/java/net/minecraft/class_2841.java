// Stand-in for Minecraft's PalettedContainer (intermediary class_2841): 16x16x16 values.
package net.minecraft;

import java.util.Arrays;

public class class_2841<T> {
    private final Object[] data = new Object[4096];

    public class_2841(T fill) {
        Arrays.fill(data, fill);
    }

    private class_2841(Object[] copyOf) {
        System.arraycopy(copyOf, 0, data, 0, 4096);
    }

    static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    @SuppressWarnings("unchecked")
    public T method_12321(int x, int y, int z) {
        return (T) data[index(x, y, z)];
    }

    /** swap: sets the value and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public T method_12336(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) data[i];
        data[i] = value;
        return old;
    }

    public class_2841<T> method_39957() {
        return new class_2841<>(data);
    }
}
