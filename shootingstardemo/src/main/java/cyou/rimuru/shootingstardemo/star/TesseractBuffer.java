package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_3218;
import net.minecraft.class_3227;
import net.minecraft.class_4076;

/**
 * Holds private copies of the chunk sections a carve can touch. Reads come from the copies, writes
 * go into a separate carve layer, and changed carve-layer sections are swapped into the live chunks
 * on {@link #commit}.
 */
final class TesseractBuffer implements TesseractSpell.BlockSource, TesseractSpell.BlockSink {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** World build-height bounds. */
    private final int minY, maxY;

    /** Keys to {@link #loadChunks copy}, with their section ranges parked in the map. */
    private final LongArrayList chunkKeys = new LongArrayList();
    private int loadCursor;

    /** Y range each chunk's carve can touch, as {@code [min, max]}. */
    private final Long2ObjectOpenHashMap<int[]> sectionRanges = new Long2ObjectOpenHashMap<>();

    private final Long2ObjectOpenHashMap<class_2826[]> copiedSections = new Long2ObjectOpenHashMap<>();
    /** Carve layer that all writes go into. */
    private final Long2ObjectOpenHashMap<class_2826[]> carvedSections = new Long2ObjectOpenHashMap<>();
    /** Per-chunk per-section flag: the carve actually stored something to merge back. */
    private final Long2ObjectOpenHashMap<boolean[]> changedSections = new Long2ObjectOpenHashMap<>();
    /**
     * Per-chunk per-section flag: the section was replaced wholesale with air, so
     * {@link #fillAir} skips it.
     */
    private final Long2ObjectOpenHashMap<boolean[]> replacedSections = new Long2ObjectOpenHashMap<>();

    /** The carve boundary in block coords. */
    private final int minX, minZ, maxX, maxZ, minCarveY, maxCarveY;

    /** Reads and writes that found no section to serve them. */
    private int missCount;

    /** Per-chunk checksums captured on load, compared by {@link #biomesChanged}. */
    private final Long2IntOpenHashMap biomeChecksums = new Long2IntOpenHashMap();

    /** Ensures the borrows are released only once. */
    private boolean released;

    /** Last-lookup caches for reads and writes. */
    private long cachedKey = Long.MIN_VALUE;
    private class_2826[] cachedSections;
    private long cachedWriteKey = Long.MIN_VALUE;
    private class_2826[] cachedWriteSections;
    private boolean[] cachedWriteChanged;

    /**
     * @see #create
     */
    private TesseractBuffer(class_3218 world, int minX, int minZ, int size, int minCarveY, int maxCarveY) {
        this.minY = world.method_31607();
        // maxY is stored inclusive, one below the world's top bound.
        this.maxY = world.method_31600() - 1;
        this.minX = minX;
        this.minZ = minZ;
        // maxX and maxZ are exclusive; the footprint covers minX through minX + size - 1.
        this.maxX = minX + size;
        this.maxZ = minZ + size;
        this.minCarveY = minCarveY;
        this.maxCarveY = maxCarveY;
    }

    /** Maps each chunk to the section range the carve can touch; the ranges are consumed by {@link #loadChunks}. */
    static TesseractBuffer create(class_3218 world, Long2ObjectMap<int[]> chunkSections,
                                  int minX, int minZ, int size, int minCarveY, int maxCarveY) {
        TesseractBuffer buffer = new TesseractBuffer(world, minX, minZ, size, minCarveY, maxCarveY);
        for (Long2ObjectMap.Entry<int[]> entry : chunkSections.long2ObjectEntrySet()) {
            buffer.chunkKeys.add(entry.getLongKey());
            // The int[] is stored by reference; loadChunks reads range[0] as the lowest Y and
            // range[1] as the highest.
            buffer.sectionRanges.put(entry.getLongKey(), entry.getValue());
        }
        return buffer;
    }

    /**
     * Deep-copies the palettes of the next batch of chunks, stopping once the deadline has passed.
     *
     * @return {@code true} once every chunk is copied
     */
    boolean loadChunks(class_3218 world, long deadlineNanos) {
        while (loadCursor < chunkKeys.size()) {
            long key = chunkKeys.getLong(loadCursor);
            class_2818 chunk = world.method_14178()
                    .method_21730(class_1923.method_8325(key), class_1923.method_8332(key));
            if (chunk == null) {
                // The cursor does not advance here, so the next call retries the same chunk;
                // chunks already copied are kept.
                return false;                // chunk not loaded
            }
            int[] range = sectionRanges.get(key);
            class_2826[] live = chunk.method_12006();
            class_2826[] copies = new class_2826[live.length];
            // Section indices come from the requested Y range clamped to build height and then to
            // the array bounds; slots outside [loSection, hiSection] stay null, so reads and
            // writes there count as misses.
            int loSection = Math.max(0, world.method_31602(Math.max(range[0], minY)));
            int hiSection = Math.min(live.length - 1, world.method_31602(Math.min(range[1], maxY)));
            for (int si = loSection; si <= hiSection; si++) {
                copies[si] = new class_2826(
                        PaletteCopier.copy(live[si].method_12265()), live[si].method_38294());
            }
            copiedSections.put(key, copies);
            // Each loaded chunk takes one borrow here; releaseBiomes returns all of them.
            biomeChecksums.put(key, BlockCollector.acquire(world, key));
            loadCursor++;
            // The deadline is checked only after a chunk has been copied, so each call copies at
            // least one chunk even when the deadline has already passed.
            if (System.nanoTime() > deadlineNanos) {
                break;
            }
        }
        // With no chunks to load, this returns true at once.
        return loadCursor >= chunkKeys.size();
    }

    /** Whether every copied chunk is still loaded. */
    boolean allChunksLoaded(class_3218 world) {
        for (long key : copiedSections.keySet()) {
            if (world.method_14178()
                    .method_21730(class_1923.method_8325(key), class_1923.method_8332(key)) == null) {
                return false;
            }
        }
        return true;
    }

    /** Whether any chunk's checksum differs from the one captured when it was loaded. */
    boolean biomesChanged(class_3218 world) {
        for (Long2IntMap.Entry entry : biomeChecksums.long2IntEntrySet()) {
            if (BlockCollector.checksum(world, entry.getLongKey()) != entry.getIntValue()) {
                return true;
            }
        }
        return false;
    }

    /** Returns the borrows, each exactly once across all release paths. */
    void releaseBiomes(class_3218 world) {
        if (!released) {
            released = true;
            for (long key : biomeChecksums.keySet()) {
                BlockCollector.release(world, key);
            }
        }
    }

    /**
     * Builds the carve layer from the copies. Sections lying fully inside the carve are replaced
     * with empty air sections up front and flagged, so only those need to be committed.
     */
    void prepareCarvedSections() {
        for (Long2ObjectMap.Entry<class_2826[]> entry : copiedSections.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            class_2826[] src = entry.getValue();
            // Untouched sections are copied below, so a block-by-block write into one never
            // changes what stateAt reads; wholesale-replaced slots point at new empty sections.
            class_2826[] carved = new class_2826[src.length];
            boolean[] changed = new boolean[src.length];
            boolean[] replaced = new boolean[src.length];
            int chunkMinX = class_1923.method_8325(key) << 4;
            int chunkMinZ = class_1923.method_8332(key) << 4;
            // Only chunks lying fully inside the carve footprint get whole-section fills.
            boolean inFootprint = chunkMinX >= minX && chunkMinX + 16 <= maxX
                    && chunkMinZ >= minZ && chunkMinZ + 16 <= maxZ;
            for (int si = 0; si < src.length; si++) {
                // Section index si begins 16 * si blocks above the bottom of the world.
                int sectionMinY = minY + (si << 4);
                // Fill a whole section only when it lies entirely inside the carve's Y range.
                if (inFootprint && src[si] != null
                        && sectionMinY >= minCarveY && sectionMinY + 15 <= maxCarveY) {
                    carved[si] = new class_2826(
                            new class_2841<net.minecraft.class_2680>(
                                    net.minecraft.class_2248.field_10651, AIR,
                                    class_2841.class_6563.field_34569),
                            src[si].method_38294());
                    // An already-air section needs no live write.
                    changed[si] = !src[si].method_38292();
                    replaced[si] = true;
                } else if (src[si] != null) {
                    carved[si] = new class_2826(PaletteCopier.copy(src[si].method_12265()), src[si].method_38294());
                }
            }
            carvedSections.put(key, carved);
            changedSections.put(key, changed);
            replacedSections.put(key, replaced);
        }
    }

    @Override
    public class_2680 stateAt(int x, int y, int z) {
        // Outside the build height reads as air.
        if (y < minY || y > maxY) {
            return AIR;
        }
        long cs = class_1923.method_8331(x >> 4, z >> 4);
        // Long.MIN_VALUE as the starting key forces the first lookup; a chunk with no copy is
        // cached as null, so each read there counts as a miss.
        if (cs != cachedKey) {
            cachedKey = cs;
            cachedSections = copiedSections.get(cs);
        }
        class_2826 s = cachedSections == null ? null : cachedSections[(y - minY) >> 4];
        if (s == null) {
            missCount++;                      // read outside the copied range
            return AIR;
        }
        return s.method_12254(x & 15, y & 15, z & 15);
    }

    /**
     * Writes a state into the carve layer and marks its section dirty when the block actually
     * changes, so the live-chunk swap knows which sections are worth committing.
     */
    @Override
    public void put(int x, int y, int z, class_2680 state) {
        // Writes outside the build height are ignored.
        if (y < minY || y > maxY) {
            return;
        }
        long cs = class_1923.method_8331(x >> 4, z >> 4);
        // The section array and the changed flags are cached together, since both come from the
        // same key.
        if (cs != cachedWriteKey) {
            cachedWriteKey = cs;
            cachedWriteSections = carvedSections.get(cs);
            cachedWriteChanged = changedSections.get(cs);
        }
        int sectionIdx = (y - minY) >> 4;
        class_2826 s = cachedWriteSections == null ? null : cachedWriteSections[sectionIdx];
        if (s == null) {
            missCount++;                      // write outside the carve range
            return;
        }
        // The return value is compared by identity, so a write that stores the same state instance
        // leaves the section flag clear.
        if (s.method_12256(x & 15, y & 15, z & 15, state, false) != state) {
            cachedWriteChanged[sectionIdx] = true;
        }
    }

    /**
     * Fills a column's range (clamped to the build-height range) with air, skipping sections that
     * were already replaced wholesale.
     */
    @Override
    public void fillAir(int x, int z, int fromY, int toY) {
        boolean[] sectionReplaced =
                replacedSections.get(class_1923.method_8331(x >> 4, z >> 4));
        int lo = Math.max(fromY, minY);
        int hi = Math.min(toY, maxY);
        for (int y = lo; y <= hi; ) {
            int section = (y - minY) >> 4;
            // Each run stops at the top of the current section, so every section is checked once
            // against the replaced flags; for example, with minY = -64 and y = -60, the run ends
            // at -49.
            int sectionTop = minY + (section << 4) + 15;
            int runEnd = Math.min(hi, sectionTop);
            // Columns in chunks with no carve layer are still walked, and put counts each block
            // there as a miss.
            if (sectionReplaced == null || !sectionReplaced[section]) {
                // Sections not replaced wholesale are written block by block.
                for (int yy = y; yy <= runEnd; yy++) {
                    put(x, yy, z, AIR);
                }
            }
            // Once y passes hi the loop ends, so a range with fromY greater than toY writes
            // nothing.
            y = runEnd + 1;
        }
    }

    /** The carve-layer state at a position, or {@code null} where no section is held. */
    class_2680 getCarvedState(int x, int y, int z) {
        class_2826[] sections = carvedSections.get(class_1923.method_8331(x >> 4, z >> 4));
        class_2826 section = null;
        if (sections != null && y >= minY && y <= maxY) {
            section = sections[(y - minY) >> 4];
        }
        return section == null ? null : section.method_12254(x & 15, y & 15, z & 15);
    }

    /** Reads and writes that found no section to serve them. */
    int getMissCount() {
        return missCount;
    }

    /**
     * Swaps each changed carve-layer section into its live chunk and drops block entities whose
     * new state no longer has one.
     *
     * @return the packed positions of every chunk that received a section
     */
    long[] commit(class_3218 world) {
        // Borrows are released before any section is swapped; releaseBiomes is guarded, so calling
        // it again on another path is harmless.
        releaseBiomes(world);
        class_3227 lightingProvider = world.method_14178().method_17293();
        LongArrayList touched = new LongArrayList();
        for (Long2ObjectMap.Entry<boolean[]> entry : changedSections.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            boolean[] changed = entry.getValue();
            class_2818 chunk = world.method_14178()
                    .method_21730(class_1923.method_8325(key), class_1923.method_8332(key));
            // Skipping this chunk leaves it out of the returned array, so afterCommit is not
            // called for it.
            if (chunk == null) {
                // The chunk unloaded since it was copied; its changes are dropped.
                ShootingStarDemo.LOGGER.warn(
                        "[carve-timer] Tesseract: chunk {} was gone when its cell was swapped in",
                        new class_1923(key));
                continue;
            }
            class_2826[] sections = chunk.method_12006();
            class_2826[] carved = carvedSections.get(key);
            boolean touchedChunk = false;
            for (int si = 0; si < changed.length; si++) {
                if (!changed[si]) {
                    continue;
                }
                touchedChunk = true;
                // The carve-layer section object is installed directly, with no further copy, so
                // the live chunk and the carve layer then share it.
                sections[si] = carved[si];
                // The lighting provider learns whether each swapped section is now empty.
                lightingProvider.method_15551(
                        class_4076.method_18681(chunk.method_12004(), world.method_31604(si)),
                        carved[si].method_38292());
            }
            if (!touchedChunk) {
                continue;
            }
            // Block entities are checked only in swapped sections; one whose new state no longer
            // carries a block entity is collected first and removed afterwards, so the map is not
            // changed while its key set is being iterated.
            if (!chunk.method_12214().isEmpty()) {
                List<class_2338> staleClient = new ArrayList<>();
                for (class_2338 blockPos : chunk.method_12214().keySet()) {
                    int si = chunk.method_31602(blockPos.method_10264());
                    // Block entities in sections outside the chunk's array or not swapped are left
                    // alone.
                    if (si < 0 || si >= changed.length || !changed[si]) {
                        continue;
                    }
                    class_2680 state =
                            sections[si].method_12254(blockPos.method_10263() & 15,
                                    blockPos.method_10264() & 15, blockPos.method_10260() & 15);
                    if (!state.method_31709()) {
                        staleClient.add(blockPos);
                    }
                }
                for (class_2338 blockPos : staleClient) {
                    chunk.method_12041(blockPos);
                }
            }
            touched.add(key);
            // afterCommit runs only for chunks that actually received a section.
            BlockCollector.afterCommit(world, key);
        }
        return touched.toLongArray();
    }
}
