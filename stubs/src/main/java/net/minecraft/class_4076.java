// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076).
package net.minecraft;

public class class_4076 extends class_2382 {
    private class_4076(int x, int y, int z) {
        super(x, y, z);
    }

    public static int method_18675(int blockCoord) {
        return blockCoord >> 4;
    }

    public static class_4076 method_18681(class_1923 chunk, int y) {
        return new class_4076(chunk.field_9181, y, chunk.field_9180);
    }
}
