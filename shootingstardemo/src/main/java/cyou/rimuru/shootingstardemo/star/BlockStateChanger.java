/*
 * Writes block states straight into chunk sections, skipping heights outside the world and chunks
 * whose lookup returns null, and records each chunk whose state really changed. Callers make any
 * number of set calls, then one flush, which marks every changed chunk in ChunkSignatures and
 * resends it through ChunkRefresher.
 */
package cyou.rimuru.shootingstardemo.star;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.minecraft.class_1923;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * Sets blocks straight into the live chunk sections, with no block updates, and on flush
 * refreshes each chunk it changed once.
 */
final class BlockStateChanger {
    private final class_3218 world;
    private final LongLinkedOpenHashSet changed = new LongLinkedOpenHashSet();
    /**
     * Cache of the last chunk looked up, so runs of writes in one chunk reuse a single lookup.
     */
    private long lastKey = Long.MIN_VALUE;
    private class_2818 lastChunk;

    BlockStateChanger(class_3218 world) {
        this.world = world;
    }

    void set(int x, int y, int z, class_2680 state) {
        if (y < world.method_31607() || y > world.method_31600()) {
            return;
        }
        long key = class_1923.method_8331(x >> 4, z >> 4);
        if (key != lastKey) {
            lastKey = key;
            lastChunk = world.method_14178().method_21730(x >> 4, z >> 4);
        }
        // The section write returns the previous state, so a chunk counts as changed only when
        // that differs from the new one.
        if (lastChunk != null
                && lastChunk.method_38259(lastChunk.method_31602(y)).method_12256(x & 15, y & 15, z & 15, state, false) != state) {
            // A linked set keeps each chunk once, in first-change order.
            changed.add(key);
        }
    }

    /** Refreshes the changed chunks and returns their keys. */
    long[] flush() {
        long[] keys = changed.toLongArray();
        // Clearing here lets the same changer gather a fresh batch after flushing.
        changed.clear();
        for (long key : keys) {
            ChunkSignatures.markModified(world, key);
            ChunkRefresher.refresh(world, world.method_14178().method_21730(class_1923.method_8325(key), class_1923.method_8332(key)));
        }
        return keys;
    }
}
