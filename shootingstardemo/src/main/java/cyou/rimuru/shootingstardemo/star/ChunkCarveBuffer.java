package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

/**
 * Copies the sections of every chunk a carve touches, stages the carved sections and
 * swaps them back into the live chunks with {@link #commitSwaps}.
 */
final class ChunkCarveBuffer implements BlockAccess, BlockFiller {
    private static final BlockState AIR_STATE = Blocks.AIR.defaultBlockState();

    private final int minY;
    private final int maxY;
    private final PalettedContainerFactory paletteFactory;
    private final LongArrayList chunkKeys = new LongArrayList();
    private int chunkCursor;
    private final Long2ObjectOpenHashMap<int[]> heightRanges = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LevelChunkSection[]> copiedSections = new Long2ObjectOpenHashMap<>();
    // Staged sections the carve writes into
    private final Long2ObjectOpenHashMap<LevelChunkSection[]> swappedSections = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<boolean[]> changedSections = new Long2ObjectOpenHashMap<>();
    // Sections replaced wholesale because they lie fully inside the carve
    private final Long2ObjectOpenHashMap<boolean[]> swappedFlags = new Long2ObjectOpenHashMap<>();
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final int carveMinY;
    private final int carveMaxY;
    private int missCount;

    // Change detection
    private final Long2IntOpenHashMap signatures = new Long2IntOpenHashMap();
    private boolean signaturesReset;

    // One-entry column cache for stateAt
    private long cachedColumnKey = Long.MIN_VALUE;
    private LevelChunkSection[] cachedColumnSections;

    // Carve staging lookup caching
    private long cachedSwapKey = Long.MIN_VALUE;
    private LevelChunkSection[] cachedSwapSections;
    private boolean[] cachedSwapFlags;

    /** The carve bounds are in world blocks. */
    private ChunkCarveBuffer(ServerLevel level, int minX, int minZ, int span, int minY, int maxY) {
        this.minY = level.getMinY();
        this.maxY = level.getMaxY();
        this.paletteFactory = level.palettedContainerFactory();
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = minX + span;
        this.maxZ = minZ + span;
        this.carveMinY = minY;
        this.carveMaxY = maxY;
    }

    static ChunkCarveBuffer create(ServerLevel level, Long2ObjectMap<int[]> carveHeights, int minX, int minZ, int span,
            int minY, int maxY) {
        ChunkCarveBuffer buffer = new ChunkCarveBuffer(level, minX, minZ, span, minY, maxY);
        for (Long2ObjectMap.Entry<int[]> entry : carveHeights.long2ObjectEntrySet()) {
            buffer.chunkKeys.add(entry.getLongKey());
            buffer.heightRanges.put(entry.getLongKey(), entry.getValue());
        }
        return buffer;
    }

    /** Copies the section trees within the deadline; false when the pass must yield. */
    boolean copyChunks(ServerLevel level, long deadline) {
        while (chunkCursor < chunkKeys.size()) {
            long key = chunkKeys.getLong(chunkCursor);
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
            // An unloaded chunk stops the pass without advancing the cursor, so the same chunk is
            // retried on the next call.
            if (chunk == null) {
                return false;
            }
            int[] range = heightRanges.get(key);
            LevelChunkSection[] sections = chunk.getSections();
            LevelChunkSection[] copies = new LevelChunkSection[sections.length];
            // Only sections overlapping the chunk's carve height range are copied, clamped to the
            // level; the rest stay null and read as air with a miss counted.
            int from = Math.max(0, level.getSectionIndex(Math.max(range[0], minY)));
            int to = Math.min(sections.length - 1, level.getSectionIndex(Math.min(range[1], maxY)));
            for (int i = from; i <= to; i++) {
                copies[i] = sections[i].copy();
            }
            copiedSections.put(key, copies);
            // The signature is taken alongside the copy so hasChanged can tell whether the live
            // chunk moved on after this snapshot.
            signatures.put(key, ChunkSignatures.capture(level, key));
            chunkCursor++;
            if (System.nanoTime() > deadline) {
                break;
            }
        }
        return chunkCursor >= chunkKeys.size();
    }

    /** True if every copied chunk is still loaded. */
    boolean allChunksLoaded(ServerLevel level) {
        for (long key : copiedSections.keySet()) {
            if (level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key)) == null) {
                return false;
            }
        }
        return true;
    }

    /** True if any copied chunk's signature changed since it was copied. */
    boolean hasChanged(ServerLevel level) {
        for (Long2IntMap.Entry entry : signatures.long2IntEntrySet()) {
            if (ChunkSignatures.current(level, entry.getLongKey()) != entry.getIntValue()) {
                return true;
            }
        }
        return false;
    }

    /** Accepts the current state of every copied chunk, only once. */
    void resetSignatures(ServerLevel level) {
        if (signaturesReset) {
            return;
        }
        signaturesReset = true;
        for (long key : signatures.keySet()) {
            ChunkSignatures.accept(level, key);
        }
    }

    /** Builds the staged sections the carve writes into. */
    void buildSwapSections() {
        for (Long2ObjectMap.Entry<LevelChunkSection[]> entry : copiedSections.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            LevelChunkSection[] old = entry.getValue();
            // Every copied section is replaced or copied again below, so writes to staged sections
            // never show up in the copies that stateAt reads.
            LevelChunkSection[] fresh = new LevelChunkSection[old.length];
            boolean[] changes = new boolean[old.length];
            boolean[] freshSwaps = new boolean[old.length];
            int chunkMinX = ChunkPos.getX(key) << 4;
            int chunkMinZ = ChunkPos.getZ(key) << 4;
            // Only a chunk lying entirely within the horizontal carve bounds can have whole
            // sections replaced; e.g. chunk x 32 with minX 16 and span 64 covers 32 to 48, inside
            // 16 to 80.
            boolean contained = chunkMinX >= minX && chunkMinX + 16 <= maxX
                    && chunkMinZ >= minZ && chunkMinZ + 16 <= maxZ;
            for (int index = 0; index < old.length; index++) {
                // Section index 0 starts at the level's minimum Y; with minY -64, index 5 starts
                // at -64 + 80 = 16.
                int sectionMinY = minY + (index << 4);
                if (contained && old[index] != null && sectionMinY >= carveMinY
                        && sectionMinY + 15 <= carveMaxY) {
                    // The whole section lies inside the carve, so it starts out empty.
                    fresh[index] = new LevelChunkSection(paletteFactory.createForBlockStates(), old[index].getBiomes());
                    // A wholesale-emptied section counts as changed only if it held something
                    // other than air.
                    changes[index] = !old[index].hasOnlyAir();
                    freshSwaps[index] = true;
                } else if (old[index] != null) {
                    fresh[index] = old[index].copy();
                }
            }
            swappedSections.put(key, fresh);
            changedSections.put(key, changes);
            swappedFlags.put(key, freshSwaps);
        }
    }

    /** The copied state at a position; air where no copied section covers it. */
    @Override
    public BlockState stateAt(int x, int y, int z) {
        if (y < minY || y > maxY) {
            return AIR_STATE;
        }
        long key = ChunkPos.pack(x >> 4, z >> 4);
        // A one-entry cache works because the carve visits positions column by column, so
        // consecutive lookups mostly hit the same chunk.
        if (key != cachedColumnKey) {
            cachedColumnKey = key;
            cachedColumnSections = copiedSections.get(key);
        }
        // (y - minY) >> 4 turns a world Y into a section index, matching the layout of
        // getSections.
        LevelChunkSection section = cachedColumnSections == null ? null : cachedColumnSections[(y - minY) >> 4];
        if (section == null) {
            // Misses are counted rather than thrown so the caller can see how many positions fell
            // outside the copied range.
            missCount++;
            return AIR_STATE;
        }
        return section.getBlockState(x & 15, y & 15, z & 15);
    }

    /** Stages one block into the staged sections, tracking which sections changed. */
    @Override
    public void put(int x, int y, int z, BlockState state) {
        if (y < minY || y > maxY) {
            return;
        }
        long key = ChunkPos.pack(x >> 4, z >> 4);
        if (key != cachedSwapKey) {
            cachedSwapKey = key;
            cachedSwapSections = swappedSections.get(key);
            cachedSwapFlags = changedSections.get(key);
        }
        int index = (y - minY) >> 4;
        LevelChunkSection section = cachedSwapSections == null ? null : cachedSwapSections[index];
        if (section == null) {
            // No staged section covers this position.
            missCount++;
            return;
        }
        BlockState previous = section.setBlockState(x & 15, y & 15, z & 15, state, false);
        // Reference comparison is enough because block states are shared instances; an unchanged
        // write leaves the section unflagged so it is not committed.
        if (previous != state) {
            cachedSwapFlags[index] = true;
        }
    }

    /** Fills a column span with air, skipping sections already replaced wholesale. */
    @Override
    public void fillColumn(int x, int z, int fromY, int toY) {
        // Flags come from swappedFlags, not changedSections: a section already emptied wholesale
        // needs no per-block air writes.
        boolean[] flags = swappedFlags.get(ChunkPos.pack(x >> 4, z >> 4));
        int from = Math.max(fromY, minY);
        int to = Math.min(toY, maxY);
        while (from <= to) {
            int index = (from - minY) >> 4;
            // The span is cut at each section's top so the wholesale check is made once per
            // section; e.g. from 10 to 40 with minY 0 walks 10-15, 16-31, 32-40.
            int sectionEnd = Math.min(to, minY + (index << 4) + 15);
            if (flags == null || !flags[index]) {
                for (int y = from; y <= sectionEnd; y++) {
                    put(x, y, z, AIR_STATE);
                }
            }
            from = sectionEnd + 1;
        }
    }

    /** What a position will read once the staged sections commit, null past the range. */
    BlockState getSwappedState(int x, int y, int z) {
        LevelChunkSection[] column = swappedSections.get(ChunkPos.pack(x >> 4, z >> 4));
        LevelChunkSection section = column == null || y < minY || y > maxY ? null : column[(y - minY) >> 4];
        return section == null ? null : section.getBlockState(x & 15, y & 15, z & 15);
    }

    int getMissCount() {
        return missCount;
    }

    /**
     * Swaps the changed staged sections into the live chunks, drops block entities whose
     * new block has none, and returns the packed keys of the chunks that were changed.
     */
    long[] commitSwaps(ServerLevel level) {
        // Signatures are accepted before the swap so this carve's own edits are not later seen as
        // outside changes.
        resetSignatures(level);
        ThreadedLevelLightEngine lightEngine = level.getChunkSource().getLightEngine();
        LongArrayList dirtyKeys = new LongArrayList();
        for (Long2ObjectMap.Entry<boolean[]> entry : changedSections.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            boolean[] flags = entry.getValue();
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
            if (chunk == null) {
                // A chunk unloaded since the copy is skipped; its staged sections are dropped and
                // its key is not returned.
                ShootingStarDemo.LOGGER.warn("[carve-timer] Tesseract: chunk {} was gone when its cell was swapped in", ChunkPos.unpack(key));
                continue;
            }
            LevelChunkSection[] live = chunk.getSections();
            LevelChunkSection[] fresh = swappedSections.get(key);
            boolean committed = false;
            for (int index = 0; index < flags.length; index++) {
                if (flags[index]) {
                    committed = true;
                    // The staged section object replaces the live one directly, so it must not be
                    // written to after commit.
                    live[index] = fresh[index];
                    // The light engine learns whether each swapped section is now empty.
                    lightEngine.updateSectionStatus(SectionPos.of(chunk.getPos(), level.getSectionYFromSectionIndex(index)),
                            fresh[index].hasOnlyAir());
                }
            }
            if (!committed) {
                continue;
            }
            // Block entities are dropped only in committed sections, and only where the new block
            // state has none; they are collected first because removing while iterating the map's
            // key set would break the iteration.
            if (!chunk.getBlockEntities().isEmpty()) {
                List<BlockPos> orphans = new ArrayList<>();
                for (BlockPos pos : chunk.getBlockEntities().keySet()) {
                    int index = chunk.getSectionIndex(pos.getY());
                    if (index < 0 || index >= flags.length || !flags[index]) {
                        continue;
                    }
                    if (!live[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15).hasBlockEntity()) {
                        orphans.add(pos);
                    }
                }
                for (BlockPos pos : orphans) {
                    chunk.removeBlockEntity(pos);
                }
            }
            dirtyKeys.add(key);
            // Committing the signature records the chunk's post-swap state, so this carve's
            // changes do not trip hasChanged.
            ChunkSignatures.commit(level, key);
        }
        return dirtyKeys.toLongArray();
    }
}
