package cyou.rimuru.shootingstardemo.star;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_3218;

/**
 * Change signatures of the chunks a Tesseract snapshot was copied from: a chunk's signature moves
 * on each time the Tesseract's writers modify it, so a snapshot can tell its land is stale. A
 * chunk is tracked only while some snapshot holds it.
 */
final class ChunkSignatures {
    /**
     * Weak keys: a world no longer referenced anywhere else drops out of both maps.
     */
    private static final Map<class_3218, Long2IntOpenHashMap> SIGNATURES = new WeakHashMap<>();
    private static final Map<class_3218, Long2IntOpenHashMap> HOLDS = new WeakHashMap<>();

    private ChunkSignatures() {
    }

    /** Holds the chunk and returns its signature now. */
    static int capture(class_3218 world, long chunk) {
        // Holds are counted, so two snapshots of the same chunk give it a count of 2, and it stays
        // tracked until both release.
        HOLDS.computeIfAbsent(world, w -> new Long2IntOpenHashMap()).addTo(chunk, 1);
        return current(world, chunk);
    }

    static int current(class_3218 world, long chunk) {
        Long2IntOpenHashMap signatures = SIGNATURES.get(world);
        // An untouched chunk, or an unknown world, reads 0, the map's default value.
        return signatures == null ? 0 : signatures.get(chunk);
    }

    /** Lets go of one hold; the chunk's signature is forgotten with its last hold. */
    static void release(class_3218 world, long chunk) {
        Long2IntOpenHashMap holds = HOLDS.get(world);
        if (holds == null || !holds.containsKey(chunk)) return;
        // addTo returns the count from before the change, so 1 means this was the last hold.
        if (holds.addTo(chunk, -1) <= 1) {
            holds.remove(chunk);
            Long2IntOpenHashMap signatures = SIGNATURES.get(world);
            if (signatures != null) signatures.remove(chunk);
        }
    }

    /** Moves the signature of a held chunk on; chunks nobody holds need none. */
    static void markModified(class_3218 world, long chunk) {
        Long2IntOpenHashMap holds = HOLDS.get(world);
        if (holds != null && holds.containsKey(chunk)) {
            SIGNATURES.computeIfAbsent(world, w -> new Long2IntOpenHashMap()).addTo(chunk, 1);
        }
    }
}
