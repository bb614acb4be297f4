/*
 * Copies the block sections of a square area over a vertical range out of the world, lets a spell
 * read the saved originals and write into a separate working copy, then installs the changed
 * sections into the live chunks. The calls run in order: create registers each chunk key and its
 * height range; loadSections copies the saved sections, possibly over several calls, and records a
 * signature per chunk; copySections builds the working copy; stateAt, put and fillColumn do the
 * work; flushChanges installs the result. Between steps, isLoaded and hasChanged let a caller
 * check whether the copies still match the world.
 */
package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11897;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3227;
import net.minecraft.class_4076;

/**
 * Reads go to savedSections and writes go to workingSections. A spell therefore always sees the
 * state from before its own edits, however many blocks it has already written.
 */
final class Tesseract implements TesseractSpell.BlockSource, TesseractSpell.BlockSink {
    private static final class_2680 AIR_STATE = class_2246.field_10124.method_9564();

    /**
     * Keys in the order loadSections visits them; cursor is the index of the next key to copy and
     * keeps its value across calls.
     */
    private final LongArrayList chunkKeys = new LongArrayList();
    private int cursor;
    /**
     * Per chunk, index 0 is the lowest and index 1 the highest block Y to copy; only sections
     * overlapping that span are saved.
     */
    private final Long2ObjectOpenHashMap<int[]> heightRanges = new Long2ObjectOpenHashMap<>();
    /**
     * Arrays have the chunk's full section count; entries outside the copied span stay null and
     * read as air.
     */
    private final Long2ObjectOpenHashMap<class_2826[]> savedSections = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<class_2826[]> workingSections = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<boolean[]> dirtyFlags = new Long2ObjectOpenHashMap<>();
    /**
     * True where copySections replaced a section with a fresh one, so fillColumn can skip clearing
     * it.
     */
    private final Long2ObjectOpenHashMap<boolean[]> swappedFlags = new Long2ObjectOpenHashMap<>();
    /**
     * minX and minZ are inclusive, while maxX and maxZ are exclusive because edgeLength is added
     * to the minimum.
     */
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final int minY;
    private final int maxY;
    /**
     * Inclusive Y limits: a section is replaced only if all 16 of its rows lie between them.
     */
    private final int lowerBound;
    private final int upperBound;
    /**
     * Counts reads and writes that landed in a chunk or section that was never copied.
     */
    private int missCount;
    private final class_11897 paletteFactory;
    private final Long2IntOpenHashMap signatures = new Long2IntOpenHashMap();
    private boolean released;
    /**
     * Single-entry caches keyed by chunk, so runs of accesses within one chunk skip the hash
     * lookups; the starting value only forces the first lookup.
     */
    private long lastKey = Long.MIN_VALUE;
    private class_2826[] lastSections;
    private long lastWriteKey = Long.MIN_VALUE;
    private class_2826[] lastWriteSections;
    private boolean[] lastWriteDirty;

    /**
     * Private; create also fills the chunk list, so use create instead.
     */
    private Tesseract(class_3218 world, int minBlockX, int minBlockZ, int edgeLength,
                      int lowerBound, int upperBound) {
        this.minY = world.method_31607();
        this.maxY = world.method_31600();
        this.paletteFactory = world.method_74142();
        this.minX = minBlockX;
        this.minZ = minBlockZ;
        // For example, minBlockX 32 with edgeLength 48 gives maxX 80, so x 79 is the last block
        // inside.
        this.maxX = minBlockX + edgeLength;
        this.maxZ = minBlockZ + edgeLength;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    static Tesseract create(class_3218 world, Long2ObjectMap<int[]> columns,
                            int minBlockX, int minBlockZ, int edgeLength,
                            int lowerBound, int upperBound) {
        Tesseract cell = new Tesseract(world, minBlockX, minBlockZ, edgeLength, lowerBound, upperBound);
        for (Long2ObjectMap.Entry<int[]> column : columns.long2ObjectEntrySet()) {
            cell.chunkKeys.add(column.getLongKey());
            cell.heightRanges.put(column.getLongKey(), column.getValue());
        }
        return cell;
    }

    /**
     * Returns false at once if a chunk is not loaded, leaving cursor on that key so a later call
     * retries it. The deadline is checked only after a chunk is copied, so each call makes
     * progress on at least one chunk. Returns true once every key is copied.
     */
    boolean loadSections(class_3218 world, long deadlineNanos) {
        while (cursor < chunkKeys.size()) {
            long key = chunkKeys.getLong(cursor);
            class_2818 chunk = world.method_14178().method_21730(
                    class_1923.method_8325(key), class_1923.method_8332(key));
            if (chunk == null) {
                return false;
            }
            int[] columnRange = heightRanges.get(key);
            class_2826[] live = chunk.method_12006();
            class_2826[] copies = new class_2826[live.length];
            // The height range is turned into section indices and clamped to the array, so a range
            // reaching past the world copies only existing sections.
            int firstSection = Math.max(0, world.method_31602(Math.max(columnRange[0], minY)));
            int lastSection = Math.min(live.length - 1, world.method_31602(Math.min(columnRange[1], maxY)));
            for (int sectionIndex = firstSection; sectionIndex <= lastSection; sectionIndex++) {
                copies[sectionIndex] = live[sectionIndex].method_61771();
            }
            savedSections.put(key, copies);
            signatures.put(key, ChunkSignatures.capture(world, key));
            cursor++;
            // Spread the copying over several ticks once the time budget is spent
            if (System.nanoTime() > deadlineNanos) {
                break;
            }
        }
        return cursor >= chunkKeys.size();
    }

    /**
     * Checks only chunks already copied, not keys still waiting in chunkKeys.
     */
    boolean isLoaded(class_3218 world) {
        for (long key : savedSections.keySet()) {
            if (world.method_14178().method_21730(
                    class_1923.method_8325(key), class_1923.method_8332(key)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any chunk's current signature differs from the one captured when it was
     * copied.
     */
    boolean hasChanged(class_3218 world) {
        for (Long2IntMap.Entry seen : signatures.long2IntEntrySet()) {
            if (ChunkSignatures.current(world, seen.getLongKey()) != seen.getIntValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag makes repeated calls harmless; flushChanges calls this before installing sections.
     */
    void release(class_3218 world) {
        if (released) return;
        released = true;
        for (long key : signatures.keySet()) {
            ChunkSignatures.release(world, key);
        }
    }

    /**
     * Must run after loadSections returns true and before any put, because put writes only into
     * the arrays built here.
     */
    void copySections() {
        for (Long2ObjectMap.Entry<class_2826[]> entry : savedSections.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            class_2826[] source = entry.getValue();
            // Every saved section is replaced or copied below, so writes never show through stateAt.
            class_2826[] copies = new class_2826[source.length];
            boolean[] dirty = new boolean[source.length];
            boolean[] swapped = new boolean[source.length];
            int originX = class_1923.method_8325(key) << 4;
            int originZ = class_1923.method_8332(key) << 4;
            // A chunk counts as inside only if all 16 columns fit: with minX 32 and maxX 80,
            // origins 48 and 64 qualify, but 16 does not.
            boolean chunkInside = originX >= minX && originX + 16 <= maxX
                    && originZ >= minZ && originZ + 16 <= maxZ;
            for (int sectionIndex = 0; sectionIndex < source.length; sectionIndex++) {
                // With minY -64, section 5 starts at -64 + 80 = 16 and covers Y 16 to 31.
                int sectionBase = minY + (sectionIndex << 4);
                // Sections lying wholly inside the cell are replaced by fresh empty ones
                if (chunkInside && source[sectionIndex] != null
                        && sectionBase >= lowerBound && sectionBase + 15 <= upperBound) {
                    copies[sectionIndex] = new class_2826(paletteFactory.method_74158(), source[sectionIndex].method_38294());
                    // Replacing an already-empty section with an empty one changes nothing, so
                    // only a non-empty original must be installed.
                    dirty[sectionIndex] = !source[sectionIndex].method_38292();
                    swapped[sectionIndex] = true;
                } else if (source[sectionIndex] != null) {
                    copies[sectionIndex] = source[sectionIndex].method_61771();
                }
            }
            workingSections.put(key, copies);
            dirtyFlags.put(key, dirty);
            swappedFlags.put(key, swapped);
        }
    }

    @Override
    public class_2680 stateAt(int x, int y, int z) {
        if (y < minY || y > maxY) {
            return AIR_STATE;
        }
        long key = class_1923.method_8331(x >> 4, z >> 4);
        if (key != lastKey) {
            lastKey = key;
            lastSections = savedSections.get(key);
        }
        class_2826 sectionBlocks = lastSections == null ? null : lastSections[(y - minY) >> 4];
        if (sectionBlocks == null) {
            missCount++;
            return AIR_STATE;
        }
        return sectionBlocks.method_12254(x & 15, y & 15, z & 15);
    }

    @Override
    public void put(int x, int y, int z, class_2680 state) {
        if (y < minY || y > maxY) {
            return;
        }
        long key = class_1923.method_8331(x >> 4, z >> 4);
        if (key != lastWriteKey) {
            lastWriteKey = key;
            lastWriteSections = workingSections.get(key);
            lastWriteDirty = dirtyFlags.get(key);
        }
        int sectionIndex = (y - minY) >> 4;
        class_2826 sectionBlocks = lastWriteSections == null ? null : lastWriteSections[sectionIndex];
        if (sectionBlocks == null) {
            missCount++;
            return;
        }
        if (sectionBlocks.method_12256(x & 15, y & 15, z & 15, state, false) != state) {
            lastWriteDirty[sectionIndex] = true;
        }
    }

    @Override
    public void fillColumn(int x, int z, int yMin, int yMax) {
        boolean[] swapped = swappedFlags.get(class_1923.method_8331(x >> 4, z >> 4));
        yMin = Math.max(yMin, minY);
        yMax = Math.min(yMax, maxY);
        while (yMin <= yMax) {
            int sectionIndex = (yMin - minY) >> 4;
            int sectionTop = Math.min(yMax, minY + (sectionIndex << 4) + 15);
            // Swapped sections are already empty and need no clearing
            if (swapped == null || !swapped[sectionIndex]) {
                for (int y = yMin; y <= sectionTop; y++) {
                    put(x, y, z, AIR_STATE);
                }
            }
            yMin = sectionTop + 1;
        }
    }

    /**
     * Reads the working copy without touching the caches or missCount. Returns null rather than
     * air outside the world height or for uncopied sections.
     */
    class_2680 peekWorkingState(int x, int y, int z) {
        class_2826[] sections = workingSections.get(class_1923.method_8331(x >> 4, z >> 4));
        class_2826 sectionBlocks = sections == null || y < minY || y > maxY
                ? null : sections[(y - minY) >> 4];
        return sectionBlocks == null ? null : sectionBlocks.method_12254(x & 15, y & 15, z & 15);
    }

    int getMissCount() {
        return missCount;
    }

    /**
     * Returns the keys of chunks that received at least one section. A chunk that has unloaded is
     * logged and skipped, so its edits are lost.
     */
    long[] flushChanges(class_3218 world) {
        release(world);
        class_3227 lightEngine = world.method_14178().method_17293();
        LongArrayList touched = new LongArrayList();
        for (Long2ObjectMap.Entry<boolean[]> column : dirtyFlags.long2ObjectEntrySet()) {
            long key = column.getLongKey();
            boolean[] dirty = column.getValue();
            class_2818 chunk = world.method_14178().method_21730(
                    class_1923.method_8325(key), class_1923.method_8332(key));
            if (chunk == null) {
                ShootingStarDemo.LOGGER.warn(
                        "[carve-timer] Tesseract: chunk {} was gone when its cell was swapped in",
                        new class_1923(key));
                continue;
            }
            class_2826[] live = chunk.method_12006();
            class_2826[] working = workingSections.get(key);
            boolean changed = false;
            for (int sectionIndex = 0; sectionIndex < dirty.length; sectionIndex++) {
                if (!dirty[sectionIndex]) {
                    continue;
                }
                changed = true;
                // After this the chunk and the working array share the same section object, so any
                // later put would write straight into the live chunk.
                live[sectionIndex] = working[sectionIndex];
                // The light engine learns whether each replaced section is now empty.
                lightEngine.method_15551(class_4076.method_18681(chunk.method_12004(), world.method_31604(sectionIndex)),
                        working[sectionIndex].method_38292());
            }
            if (!changed) {
                continue;
            }
            // Drop block entities whose block no longer has one after the swap
            if (!chunk.method_12214().isEmpty()) {
                List<class_2338> removed = new ArrayList<>();
                for (class_2338 pos : chunk.method_12214().keySet()) {
                    int sectionIndex = chunk.method_31602(pos.method_10264());
                    // Only replaced sections are checked. The index bounds guard against block
                    // entities whose Y maps outside the section array.
                    if (sectionIndex >= 0 && sectionIndex < dirty.length && dirty[sectionIndex]
                            && !live[sectionIndex].method_12254(pos.method_10263() & 15, pos.method_10264() & 15,
                                    pos.method_10260() & 15).method_31709()) {
                        removed.add(pos);
                    }
                }
                for (class_2338 pos : removed) {
                    chunk.method_12041(pos);
                }
            }
            touched.add(key);
            // Marks the chunk as modified for each chunk that received at least one section.
            ChunkSignatures.markModified(world, key);
        }
        return touched.toLongArray();
    }
}
