/*
 * Raises an 8x8 grid of land cells into the sky on a tick schedule, turns each cell's land by a
 * seeded orientation, moves the part above its cap into floating 16-block spires, then places a
 * cube frame over the centre. The constructor fixes the grid geometry and queues cells in rise
 * order; step fires the timed entity pushes and the frame, and advance drives advanceBuilds once
 * per tick. advanceBuilds refreshes changed chunks, applies finished worker builds, starts new
 * builds or carves cells on the server thread, and releases chunk tickets. paintCell is the one
 * routine that reads and writes a cell's blocks; it works through a BlockSource and a BlockSink,
 * so the same steps serve the worker buffer, the block-by-block carve and verification.
 * Chunk-ticket counts are static and shared by every instance.
 */
package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.registry.blocks.BlockPalette;
import cyou.rimuru.shootingstardemo.spell.Spell;
import cyou.rimuru.shootingstardemo.spell.SpellTargets;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2292;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3227;
import net.minecraft.class_3230;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

/**
 * The Tesseract raises an 8x8 grid of cells of land into the sky, ring by ring
 * from the centre outward, and frames them with a cube outline. Cells are built
 * on worker threads and applied on the server thread, or carved block by block
 * when batch building is off or has failed for a cell.
 */
public final class TesseractSpell extends Spell {
    public static final int LAYER_COUNT = 5;
    public static final int PALETTE_SIZE = 7;
    public static final int SHELL_SLOTS = 9;

    // ── timing, in ticks after summon ──────────────────────────────────────
    public static final int DRIFT_END_TICK = 290;
    public static final int BURST_TICK = 398;
    public static final int FLASH_TICK = 426;
    public static final int SHEAR_START_TICK = 438;
    /**
     * step throws the targeted living entities upward on this tick, 12 ticks before the centre
     * ring starts to rise.
     */
    public static final int LAUNCH_TICK = 462;
    /** The centre ring's first rise tick; each further ring follows a step later. */
    public static final int RISE_BASE_TICK = 474;
    /**
     * Ticks between the first rise of one ring and the next: ring r starts at RISE_BASE_TICK +
     * 20r, so ring 3 starts at 534. step also pushes entities out 8 ticks after each ring starts,
     * at 482, 502, 522 and 542.
     */
    public static final int CELL_STEP_TICKS = 20;
    public static final int LAYER_GROUPS = LAYER_COUNT - 1;
    /** Tick the cube frame is placed. */
    public static final int FRAME_TICK = 562;
    /** After this tick the stall timeout starts counting. */
    public static final int RAISE_DEADLINE_TICK = FRAME_TICK + 120;

    // ── geometry ───────────────────────────────────────────────────────────
    public static final int MAX_BUILD_Y = 256;
    public static final int MAX_CELL_SIZE = 32;
    /**
     * Cells per side. A cell index runs 0 to 63 as cz * 8 + cx, and ringIndex puts 4 cells in ring
     * 0, 12 in ring 1, 20 in ring 2 and 28 in ring 3.
     */
    public static final int CELLS_PER_ROW = 8;
    public static final int MAX_RADIUS_CELLS = 32;
    /**
     * step drops the centre ticket only once the tick passes FRAME_TICK + 20, so from tick 583 on,
     * and only when all cell work has drained.
     */
    public static final int TICKET_RELEASE_DELAY = 20;
    /**
     * radiusScale divides the power multiplier by this, so a multiplier of 0.4 gives scale 1.0 and
     * 0.8 gives 2.0.
     */
    public static final float RADIUS_DIVISOR = 0.4F;
    public static final double MIN_RADIUS = 200.0;
    public static final double MAX_RADIUS = 320.0;

    public static final int ORIENT_0 = 0;
    public static final int ORIENT_90 = 1;
    public static final int ORIENT_180 = 2;
    public static final int ORIENT_270 = 3;

    // ── batch build ────────────────────────────────────────────────────────
    private static final int CHUNK_BUDGET = 3072;
    /**
     * Chunk width in blocks; used to snap the grid origin to a chunk boundary and to turn the grid
     * span into chunkRadius.
     */
    private static final int CHUNK_EDGE = 16;
    /**
     * Block-by-block limit per tick, counted as cellSize² × height per carved cell. The check
     * comes before each cell, so the cell that crosses the limit still finishes.
     */
    private static final long CARVE_BLOCK_BUDGET = 1_500_000L;
    /**
     * Deadline for applying and starting batch builds, measured from the end of the chunk-refresh
     * loop, so refresh time does not eat into it.
     */
    private static final long TICK_BUDGET_NANOS = 20_000_000L;
    public static final int WAIT_TICKS = 30;
    /**
     * 6000 ticks. Once the tick passes RAISE_DEADLINE_TICK, isExpired can end the spell this long
     * after that point even with cells still unfinished.
     */
    private static final int STALL_TICKS = 6 * 20 * 50;
    /** Upper bound on the estimated size of builds waiting to be applied: 1/16 of max memory. */
    private static final long BUFFER_BYTES = Runtime.getRuntime().maxMemory() / 16;
    /** A build holds its chunk tickets only from this many ticks before its cell rises. */
    private static final int EARLY_TICKS = 60;
    /**
     * carveRange's floor on free room: with less room than this, the land is still placed 12
     * blocks above baseY and the part kept as a block shrinks to fit below the top.
     */
    public static final int MIN_CELL_HEIGHT = 12;
    /** Batch building on worker threads; set shooting_star_demo.tess.fast=false to carve block by block. */
    private static final boolean FAST_TESSERACT = !"false".equals(System.getProperty("shooting_star_demo.tess.fast"));
    /** Debug switch: one cell per ring is also read block by block and compared with its build. */
    private static final boolean VERIFY_BLOCKS = Boolean.getBoolean("shooting_star_demo.tess.verify");
    /**
     * Only cells whose buffer cost is at most this are read block by block for the verify
     * comparison.
     */
    private static final long VERIFY_MAX_COST = 4_000_000L;

    /** Leaves two processors free, with between 2 and 8 builders. */
    private static final int BUILDER_THREADS = class_3532.method_15340(Runtime.getRuntime().availableProcessors() - 2, 2, 8);

    /**
     * One pool shared by every instance. Daemon threads let the process exit with builds still
     * running, and the lowered priority favours the server thread.
     */
    private static final ExecutorService BUILDER_POOL = Executors.newFixedThreadPool(BUILDER_THREADS, runnable -> {
        Thread thread = new Thread(runnable, "Tesseract builder");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    });

    /** Keeps the cells' chunks loaded while they are read and built. */
    private static final class_3230 TESSERACT_TICKET = class_2378.method_10230(
            class_7923.field_55881,
            class_2960.method_60655("shooting_star_demo", "tesseract"),
            new class_3230(0L, 2));
    /** How many claims each ticket has; the ticket is added on the first and removed with the last. */
    private static final Object2IntOpenHashMap<TicketKey> TICKET_COUNTS = new Object2IntOpenHashMap<>();

    /**
     * Counts are kept per level, chunk and radius, so the centre ticket (radius chunkRadius) and a
     * cell's ticket (radius 1) on the same chunk are counted apart.
     */
    private record TicketKey(class_3218 level, long chunk, int radius) {
    }

    /**
     * Gives each builder thread's CPU time, which buildAsync records as the fifth phase.
     */
    private static final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

    /**
     * Packed chunk position of the target, used as the centre of the big ticket that is added in
     * the constructor and dropped in releaseCentreTicket.
     */
    private final long chunkOrigin;
    /**
     * Nanosecond totals, summed over all cells and printed in milliseconds by onEnd; read, clear,
     * turn and frame come from paintCell's phases array.
     */
    private long readNanos;
    private long clearNanos;
    private long turnNanos;
    private long frameNanos;
    private long relightNanos;
    private long worstCellNanos;
    private long snapshotNanos;
    private long applyNanos;
    private long worstTickNanos;
    private long cpuNanos;
    private long verifyNanos;
    /** Verify time spent during this tick, left out of the tick's measured time. */
    private long excludedNanos;
    private int landWaits;
    private int lightWaits;
    private int neighbourWaits;
    private int ownWaits;
    /**
     * Largest tickNow minus readyTick seen by markCellDone; cells done early give negative values,
     * which never raise it above its start of 0.
     */
    private int maxLateTicks;
    /**
     * Copy of advanceBuilds' current tick, read by markCellDone.
     */
    private int tickNow;
    /**
     * firstCellNanos stays 0 until the first cell is marked done, which is how markCellDone tells
     * the first cell apart.
     */
    private long firstCellNanos, lastCellNanos;
    /**
     * Blocks compared and blocks that differed over all verified cells; onEnd prints them only
     * when verifyTotal is above 0.
     */
    private long verifyTotal;
    private long verifyDiffers;
    /**
     * Fixed at construction from the system property, so one cast never mixes modes except for
     * cells sent to carveBlockwise.
     */
    private final boolean fastMode;

    /**
     * One cell's batch build, from start to apply: the plan, the hole floor, the buffer that holds
     * the snapshot and the edits, the chunks the build claims (checked by overlapsBuilding), the
     * optional expected blocks and the cost charged to bufferedCost.
     */
    private static final class CellBuild {
        final CellPlan plan;
        final int floorY;
        final Tesseract buffer;
        final LongOpenHashSet chunks;
        /** Blocks read block by block for verification, or null. */
        final Long2ObjectOpenHashMap<class_2680> overrides;
        /**
         * Added to bufferedCost in startBuild and taken off when the build is applied, or when
         * onEnd resets the total.
         */
        final long cost;
        /**
         * Null while the buffer's sections are still loading; set by startBuild, or later by the
         * snapshot pass of advanceBuilds, once loadSections returns true.
         */
        CompletableFuture<long[]> future;

        CellBuild(CellPlan plan, int floorY, Tesseract buffer,
                  LongOpenHashSet chunks, Long2ObjectOpenHashMap<class_2680> overrides, long cost) {
            this.plan = plan;
            this.floorY = floorY;
            this.buffer = buffer;
            this.chunks = chunks;
            this.overrides = overrides;
            this.cost = cost;
        }
    }

    /**
     * Per cell: the build in hand. An entry is set when its cell joins buildingCells and cleared
     * when it leaves, in advanceBuilds or onEnd.
     */
    private final CellBuild[] builds = new CellBuild[CELLS_PER_ROW * CELLS_PER_ROW];
    /** Cells with a build in hand, in the order they were started. */
    private final List<Integer> buildingCells = new ArrayList<>();
    /**
     * Sum of the costs of all builds in buildingCells; compared with bufferBudget before a new
     * build starts.
     */
    private long bufferedCost;
    /**
     * Halved, down to 1, each time a worker build runs out of heap, so fewer cells are built ahead
     * afterwards.
     */
    private long bufferBudget = BUFFER_BYTES;
    /**
     * Chunks waiting for a refresh, in order. queuedChunks mirrors the queue's contents so a chunk
     * is queued at most once and chunksReady can test membership.
     */
    private final LongArrayFIFOQueue pendingChunks = new LongArrayFIFOQueue();
    private final LongOpenHashSet queuedChunks = new LongOpenHashSet();

    /**
     * Time limit for the chunk-refresh loop. It is checked before each chunk against a start taken
     * just before the loop, so at least one queued chunk is refreshed per tick.
     */
    private static final long REFRESH_BUDGET_NANOS = 25_000_000L;

    /** Cells to carve block by block instead of batch-built. */
    private final boolean[] carveBlockwise = new boolean[CELLS_PER_ROW * CELLS_PER_ROW];
    /**
     * One flag per ring, so verification reads at most one cell per ring.
     */
    private final boolean[] ringVerified = new boolean[4];

    /**
     * originX and originZ are the grid's low corner; baseY is the lowest Y from which a cell's
     * land is read and the top of its hole.
     */
    private final int originX, originZ, baseY;
    /** Per cell: its rise tick. */
    private final int[] readyTick = new int[CELLS_PER_ROW * CELLS_PER_ROW];
    /**
     * Set by markCellDone for raised, carved and empty cells alike; onEnd counts the unset ones as
     * never risen.
     */
    private final boolean[] cellDone = new boolean[CELLS_PER_ROW * CELLS_PER_ROW];
    /** Per cell: the Y its raised land starts at. */
    private final int[] cellSurface = new int[CELLS_PER_ROW * CELLS_PER_ROW];
    /**
     * True from the constructor's addTicket until releaseCentreTicket, so the centre ticket is
     * removed exactly once.
     */
    private boolean centreTicketHeld = true;
    /**
     * -1 until the first tick past RAISE_DEADLINE_TICK, then the world time at that tick;
     * isExpired measures the stall timeout from it.
     */
    private long stallSince = -1L;
    /**
     * Cells not yet started, sorted by rise tick. Builds that fail or find their land changed are
     * put back at the front.
     */
    private final ArrayDeque<Integer> pendingCells = new ArrayDeque<>();
    /** Chunks each cell holds tickets on. */
    private final LongOpenHashSet[] cellChunks = new LongOpenHashSet[CELLS_PER_ROW * CELLS_PER_ROW];
    /**
     * Per chunk, the future of its pending light work; queueRelight replaces an older entry, and
     * finished ones are dropped at the start of each tick.
     */
    private final Long2ObjectOpenHashMap<CompletableFuture<?>> lightFutures = new Long2ObjectOpenHashMap<>();
    /** Lowest spire bottom per column, so later cells don't lift spires already placed. */
    private final Long2IntOpenHashMap surfaceCache = new Long2IntOpenHashMap();

    /**
     * scale is the power multiplier over 0.4; spanBlocks is the grid side, cellSize a cell's side,
     * and spireMargin comes from the same formula as cellSize, so the two are equal.
     */
    private final double scale;
    private final int spanBlocks;
    private final int cellSize;
    private final int spireMargin, chunkRadius;

    private static final int CELL_RING_SIDES = 4;
    private static final int FRAME_RADIUS_SCALE = 6;
    /**
     * Spire boxes are 16 blocks on each side; the land above a cell's cap is cut into 16-block
     * boxes, and each box that scatterSpires chose becomes one spire.
     */
    public static final int SPIRE_STEP = 16;
    /**
     * scatterSpires keeps at most this many of its shuffled candidates.
     */
    public static final int MAX_SPIRES_PER_CELL = 48;

    /**
     * Results of classifyCell. Only CELL_READY lets a cell start; CELL_EMPTY marks it done without
     * any building.
     */
    private static final int CELL_READY = 0;
    private static final int CELL_UNLOADED = 1;
    private static final int CELL_UNLIT = 2;
    private static final int CELL_BLOCKED = 3;
    private static final int CELL_EMPTY = 4;

    /**
     * Static and shared by every instance; spiresPlaced is reset by each constructor, while the
     * other two are written by onEnd.
     */
    public static volatile int spiresPlaced;
    public static volatile int cellsNotRisen;
    public static volatile int latestLateness;

    /**
     * Derives all geometry from the power multiplier. Example: multiplier 0.4 gives scale 1.0, a
     * span of 256, cells of 32 and chunkRadius ceil((256 × 0.72 + 32) / 16) = ceil(13.52) = 14.
     */
    public TesseractSpell(class_3222 player, class_243 target, long seed, CastParams power) {
        super(StarVariant.TESSERACT, player, player.method_19538(), target, seed, false, power);
        scale = radiusScale(power.getMultiplier());
        spanBlocks = spanFor(scale);
        cellSize = spanBlocks / CELLS_PER_ROW;
        spireMargin = cellSizeFor(scale);
        // Capped at 32 chunks, however large the span.
        chunkRadius = Math.min((int) Math.ceil((spanBlocks * 0.72 + 32.0) / CHUNK_EDGE), 32);
        // Both axes snap to the chunk boundary nearest the target and then step back half a span,
        // so the grid is centred on that boundary.
        originX = originCoord(target.field_1352, spanBlocks);
        originZ = originCoord(target.field_1350, spanBlocks);
        fastMode = FAST_TESSERACT;
        spiresPlaced = 0;
        // The target Y is floored first; baseYFor then sets baseY one cell height and one block
        // below it.
        baseY = baseYFor(class_3532.method_15357(target.field_1351), scale, world.method_31607());
        chunkOrigin = class_1923.method_8331(class_3532.method_15357(target.field_1352) >> 4, class_3532.method_15357(target.field_1350) >> 4);
        // The centre ticket keeps the whole area loaded from the cast until releaseCentreTicket
        // drops it, after every cell has settled.
        addTicket(chunkOrigin, chunkRadius);
        // readyTicks depends only on constants, so every instance gets the same schedule.
        System.arraycopy(readyTicks(), 0, readyTick, 0, readyTick.length);
        // A column no spire covers returns MAX_VALUE, so planCell never re-reads it below a spire.
        surfaceCache.defaultReturnValue(Integer.MAX_VALUE);
        // MAX_VALUE means the cell has not started; buildFrame's minimum over the centre cells
        // ignores such cells.
        Arrays.fill(cellSurface, Integer.MAX_VALUE);
        // Cells sorted by rise tick. Sorting an object array with a comparator is stable, so cells
        // that share a tick keep their index order.
        Integer[] order = new Integer[CELLS_PER_ROW * CELLS_PER_ROW];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Integer.compare(readyTick[a], readyTick[b]));
        pendingCells.addAll(Arrays.asList(order));
    }

    public static void bootstrap() {
    }

    @Override
    public double getRange() {
        // Takes at least three quarters of the span plus 400 blocks; a span of 256 gives 592.
        return Math.max(super.getRange(), spanBlocks * 0.75 + 400.0);
    }

    public static double radiusScale(float strength) {
        return strength / RADIUS_DIVISOR;
    }

    /** Side of the whole grid in blocks: multiples of 8 below 128, of 128 above. */
    public static int spanFor(double radius) {
        int coarse = 128;
        // Example: radius 0.3 gives round(76.8 / 8) × 8 = 80, under 128, so 80 is kept; radius 0.7
        // gives 176, so the coarse rule gives round(179.2 / 128) × 128 = 128; radius 1.0 gives
        // 256.
        int span = Math.max(16, (int) Math.round(256.0 * radius / 8.0) * 8);
        return span < coarse ? span : (int) Math.round(256.0 * radius / coarse) * coarse;
    }

    public static int originCoord(double centre, int span) {
        // Adding 8 before the floored division rounds to the nearest multiple of 16. Example:
        // centre 100.3 gives floor 100, (100 + 8) / 16 = 6, 96, and minus half of a 256 span is
        // -32.
        return Math.floorDiv(class_3532.method_15357(centre) + 8, CHUNK_EDGE) * CHUNK_EDGE - span / 2;
    }

    public static int cellSizeFor(double radius) {
        return spanFor(radius) / CELLS_PER_ROW;
    }

    public static int baseYFor(int y, double radius, int minY) {
        // Example: target Y 70 at radius 1.0 has cells of 32, so 70 - 1 - 32 = 37; the result
        // never goes below minY + 1.
        return Math.max(y - 1 - cellSizeFor(radius), minY + 1);
    }

    /** Floor of a cell's hole: outer rings are dug deeper. */
    public static int topY(int baseY, int cx, int cz, double radius, int minY) {
        // The depth multiplier is 4 minus the ring index, so at radius 1.0 ring 0 digs 80 blocks
        // below baseY and ring 3 digs 20. The floor stops at minY + 4, or at baseY when baseY lies
        // lower.
        return Math.max(baseY - (4 - ringIndex(cx, cz)) * (int) Math.round(20.0 * radius), Math.min(baseY, minY + 4));
    }

    public static int minCarveDepth(double radius) {
        // At radius 1.0 this is 32 + 40 = 72 blocks.
        return cellSizeFor(radius) + (int) Math.round(40.0 * radius);
    }

    /** Where the raised land is placed: {base Y, height kept below the spires}. */
    public static int[] carveRange(long seed, int cx, int cz, double radius, int baseY, int span, int maxY) {
        // room is the space left between the top of the turned land and two below maxY. Example
        // with maxY 319, baseY 37 and span 100: room 180 is at least the 72 minimum, so a seeded
        // height of 150 puts the land base at 37 + 150 = 187, with the full span kept as a block.
        int room = maxY - 2 - baseY - span;
        int minDepth = minCarveDepth(radius);
        if (room >= minDepth) {
            return new int[]{baseY + Math.max(Math.min(scaledHeight(seed, cx, cz, radius), room), minDepth), span};
        }
        if (room >= MIN_CELL_HEIGHT) {
            return new int[]{baseY + room, span};
        }
        // With under 12 blocks of room, the land sits 12 above baseY and the kept part is clamped
        // to what fits below maxY - 2, possibly 0, which leaves the whole cell to spires.
        int y = baseY + MIN_CELL_HEIGHT;
        return new int[]{y, class_3532.method_15340(maxY - 2 - y, 0, span)};
    }

    public static int cellKind(long seed, int cx, int cz, int height, int cellSize, double radius, int baseY, int maxY) {
        int orientation = orientationRoll(seed, cx, cz);
        // An upended (270) roll is replaced by 180 when the land is taller than the cell plus 16 ×
        // radius, or when a cell-high turned column would not fit between baseY and maxY - 2.
        if (orientation == ORIENT_270 && (height > cellSize + (int) Math.round(16.0 * radius) || cellSize + height > maxY - 2 - baseY)) {
            return ORIENT_180;
        }
        return orientation;
    }

    /** Each spire: {local x, local y, local z, world x, world y, world z, rotation, layer}. */
    public static List<int[]> scatterSpires(long seed, int cx, int cz, int size, int span,
                                            int capHeight, int x0, int z0, int top, int maxY) {
        List<int[]> spires = new ArrayList<>();
        // With the kept part covering the whole span, nothing is left above the cap to place as
        // spires.
        if (capHeight >= span) {
            return spires;
        }
        int pitch = SPIRE_STEP;
        // Both counts round up to whole 16-block boxes. Example: size 32, span 150 and cap 100
        // give 2 per side and ceil(50 / 16) = 4 layers, so 16 candidates.
        int perSide = (size + pitch - 1) / pitch;
        int verticalSteps = (span - capHeight + pitch - 1) / pitch;

        // Sorting by hash shuffles the candidates; the first ones are kept.
        List<double[]> candidates = new ArrayList<>();
        for (int oy = 0; oy < verticalSteps; oy++) {
            for (int ox = 0; ox < perSide; ox++) {
                for (int oz = 0; oz < perSide; oz++) {
                    candidates.add(new double[]{
                            hashUnit(seed, cx * 131 + ox * 7 + oy * 977, cz * 137 + oz * 13 + oy * 31),
                            ox, oy, oz});
                }
            }
        }
        candidates.sort((a, b) -> Double.compare(a[0], b[0]));

        double centre = x0 + size * 0.5;
        double centreZ = z0 + size * 0.5;
        // Spire bottoms lie in the range just above top + 16 up to capEnd; capRange is at least 1,
        // so the modulo below never divides by zero.
        int capEnd = maxY - 2 - pitch;
        int capRange = Math.max(1, capEnd - (top + 16));
        for (int c = 0; c < Math.min(MAX_SPIRES_PER_CELL, candidates.size()); c++) {
            double[] entry = candidates.get(c);
            int ox = (int) entry[1];
            int oy = (int) entry[2];
            int oz = (int) entry[3];
            // A seed key for each candidate, passed to hashUnit with salts 1 to 7 so each random
            // choice draws its own value.
            int key = oy * 4099 + ox * 61 + oz;
            double ax = ox * pitch + pitch * 0.5 - size * 0.5;
            double az = oz * pitch + pitch * 0.5 - size * 0.5;
            // A box on the cell's centre axis gets a random angle, any other box takes the angle
            // of its own offset; each layer then twists 0.9 radians further and gets up to 0.3
            // radians of jitter either way.
            double theta = (ax * ax + az * az < 1.0 ? hashUnit(seed, key, 1) * Math.PI * 2.0
                    : Math.atan2(az, ax)) + (oy + 1) * 0.9 + (hashUnit(seed, key, 2) - 0.5) * 0.6;
            // Distance from the cell centre: 0.71 of the cell size plus 10, then 12 more blocks
            // per layer, plus up to 14 blocks of seeded spread.
            double radius = size * 0.71 + 10.0 + oy * pitch * 0.75 + hashUnit(seed, key, 3) * 14.0;
            // The spire's low corner: the point on the circle minus half a box, plus a seeded
            // shift of -5 to 5 blocks.
            int x = class_3532.method_15357(centre + Math.cos(theta) * radius - pitch * 0.5) + (int) (hashUnit(seed, key, 4) * 11.0) - 5;
            int z = class_3532.method_15357(centreZ + Math.sin(theta) * radius - pitch * 0.5) + (int) (hashUnit(seed, key, 5) * 11.0) - 5;
            // The remainder is below capRange, so the bottom lies above top + 16 and at most at
            // capEnd; when capRange was forced to 1, every spire sits at capEnd.
            int pillarY = capEnd - (int) ((oy * pitch * 0.8 + hashUnit(seed, key, 6) * pitch * 2.0) % capRange);
            // Local x, y, z give the box's corner inside the turned land (y counted from the land
            // base, so from capHeight up), followed by its world corner, a rotation from 0 to 3
            // and its layer.
            spires.add(new int[]{ox * pitch, capHeight + oy * pitch, oz * pitch, x, pillarY, z,
                    (int) (hashUnit(seed, key, 7) * 4.0), oy});
        }
        return spires;
    }

    public static double clampScale(double radius) {
        return class_3532.method_15350(radius, 0.5, 2.0);
    }

    public static int scaledRadiusCells(double scale) {
        return (int) Math.round(13.0 * clampScale(scale));
    }

    /** Centre height of the frame: above the raised centre cells, below the world's top. */
    public static int roofLimit(int top, int half, int survey, int maxY) {
        // Example: top 69, half 13, no survey and maxY 319 give min(219, 289) = 219; a survey of
        // 150 lowers this to 150 - 13 - 8 = 129. The floor of top + half + 8 wins over the survey
        // limit.
        int y = Math.min(top + 150, maxY - 30);
        if (survey != Integer.MAX_VALUE) {
            y = Math.min(y, survey - half - 8);
        }
        return Math.max(y, top + half + 8);
    }

    /** Rise tick per cell: ring by ring from the centre; outer rings raise two cells per tick. */
    public static int[] readyTicks() {
        // Cells are numbered within their ring in row-major order. Rings 0 and 1 raise one cell
        // per tick (474 to 477, then 494 to 505); rings 2 and 3 raise two (514 to 523, then 534 to
        // 547).
        int[] ticks = new int[CELLS_PER_ROW * CELLS_PER_ROW];
        int[] perRing = new int[4];
        for (int cz = 0; cz < CELLS_PER_ROW; cz++) {
            for (int cx = 0; cx < CELLS_PER_ROW; cx++) {
                int ring = ringIndex(cx, cz);
                int order = perRing[ring]++;
                ticks[cz * CELLS_PER_ROW + cx] = RISE_BASE_TICK + ring * CELL_STEP_TICKS + (ring < 2 ? order : order / 2);
            }
        }
        return ticks;
    }

    public static int ringIndex(int cx, int cz) {
        double centre = 3.5;
        // The larger distance from the grid's centre line at 3.5, floored: cells 3 and 4 are 0.5
        // away (ring 0), cells 0 and 7 are 3.5 away (ring 3).
        return (int) Math.floor(Math.max(Math.abs(cx - centre), Math.abs(cz - centre)));
    }

    public static int orientationRoll(long seed, int cx, int cz) {
        double roll = hashUnit(seed, cx * 7 + 3, cz * 13 + 5);
        // Splits the unit roll into 42% for 0, 20% for 1, 18% for 2 and 20% for 3.
        return roll < 0.42 ? 0 : roll < 0.62 ? 1 : roll < 0.80 ? 2 : 3;
    }

    public static int baseHeight(long seed, int cx, int cz) {
        return scaledHeight(seed, cx, cz, 1.0);
    }

    public static int scaledHeight(long seed, int cx, int cz, double radius) {
        // 90 plus a seeded whole number from 0 to 159, times the radius and rounded; at radius 1.0
        // the range is 90 to 249.
        return (int) Math.round((90 + (int) (hashUnit(seed, cz * 5 - 1, cx * 11 + 9) * 160.0)) * radius);
    }

    /** A pure function of position and seed, in [0, 1). */
    static double hashUnit(long seed, int x, int z) {
        // Multiplication binds tighter than XOR, so x and z are each scaled before mixing;
        // products wrap in 64 bits, and the final 53 bits divided by 2^53 give a value in [0, 1).
        long h = seed ^ x * 0x9e3779b97f4a7c15L ^ z * 0xc2b2ae3d27d4eb4fL;
        h = (h ^ (h >>> 31)) * 0xbf58476d1ce4e5b9L;
        return ((h ^ (h >>> 29)) >>> 11) / (double) (1L << 53);
    }

    @Override
    protected void step(int tick) {
        // Refreshes the caster's target list every 10 ticks.
        if (caster != null && tick % 10 == 0) {
            SpellTargets.update(caster);
        }
        if (tick == LAUNCH_TICK) {
            launchEntities();
        }
        for (int ring = 0; ring < 4; ring++) {
            if (tick == RISE_BASE_TICK + ring * CELL_STEP_TICKS + 8) {
                ejectEntities(ring);
            }
        }
        if (tick == FRAME_TICK) {
            Map<class_2338, class_2680> frame = buildFrame();
            // Never place a frame block where something already stands.
            frame.keySet().removeIf(pos -> !world.method_8320(pos).method_26215());
            ChunkRefresher.placeBlocks(world, frame);
        }
        // The centre ticket goes only after the frame delay and once no cell is pending or
        // building and no chunk still awaits a refresh or light.
        if (centreTicketHeld && tick > FRAME_TICK + TICKET_RELEASE_DELAY && pendingCells.isEmpty()
                && buildingCells.isEmpty() && lightFutures.isEmpty() && queuedChunks.isEmpty()) {
            releaseCentreTicket();
        }
    }

    @Override
    protected void advance() {
        // getTick() is one ahead of the tick handed to step.
        int tickNow = Math.max(0, getTick() - 1);
        if (tickNow > RAISE_DEADLINE_TICK) {
            // Set once, on the first tick past the deadline; later ticks keep the first value.
            if (stallSince < 0L) stallSince = world.method_75260();
        }
        advanceBuilds(tickNow);

        // Sent once every 20 world ticks, and only while some due cell is still not up.
        if (caster != null && world.method_75260() % 20L == 0L && anyCellReady(tickNow)) {
            SkillCaster.sendStatusMessage(caster, source.getDisplayName() + " \u2014 raising the land: " + describeProgress());
        }
    }

    /** Done once every cell is up and relit, or after the stall timeout. */
    @Override
    protected boolean isExpired() {
        // && binds tighter than ||: the base expiry must hold, then either all work has drained or
        // the stall timeout has run out.
        return super.isExpired() && (pendingCells.isEmpty() && buildingCells.isEmpty()
                && queuedChunks.isEmpty() && lightFutures.isEmpty()
                || stallSince >= 0L && world.method_75260() - stallSince > STALL_TICKS);
    }

    private boolean anyCellReady(int tickNow) {
        for (int i = 0; i < cellDone.length; i++) {
            if (!cellDone[i] && tickNow >= readyTick[i]) {
                return true;
            }
        }
        return false;
    }

    private String describeProgress() {
        int up = 0;
        for (boolean d : cellDone) {
            up += d ? 1 : 0;
        }
        return up + " of " + cellDone.length + " cubes up";
    }

    public String progressText() {
        // Null until the centre ring's first rise tick has passed.
        return getTick() > RISE_BASE_TICK ? describeProgress() : null;
    }

    /**
     * Runs once per tick in a fixed order: drop finished light futures, refresh queued chunks,
     * apply due builds, start or carve pending cells, load sections for builds not yet started,
     * then release tickets of finished cells. The refresh runs first so that the readiness checks
     * later in the same tick see the refreshed state.
     */
    private void advanceBuilds(int tickNow) {
        this.tickNow = tickNow;
        // Cleared every tick, since verify time is only left out of the tick it was spent in.
        excludedNanos = 0L;
        long tickStart = System.nanoTime();

        // Completed light futures are dropped so that isExpired and chunksReady stop waiting on
        // them.
        lightFutures.long2ObjectEntrySet().removeIf(entry -> entry.getValue().isDone());

        // Refresh the chunks changed by applied builds, then wait for their light.
        while (!pendingChunks.isEmpty() && System.nanoTime() - tickStart < REFRESH_BUDGET_NANOS) {
            // The chunk leaves queuedChunks even when it is not loaded; such a chunk is dropped
            // without a refresh or a light wait.
            long chunk = pendingChunks.dequeueLong();
            queuedChunks.remove(chunk);
            class_2818 lc = world.method_14178().method_21730(class_1923.method_8325(chunk), class_1923.method_8332(chunk));
            if (lc != null) {
                long relightStart = System.nanoTime();
                ChunkRefresher.refresh(world, lc);
                relightNanos += System.nanoTime() - relightStart;
                queueRelight(new long[]{chunk});
            }
        }

        // Shared by the apply loop, the start loop and the snapshot pass, so later steps get
        // whatever time earlier ones left.
        long buildDeadline = System.nanoTime() + TICK_BUDGET_NANOS;

        // Apply finished builds whose cells are due to rise.
        if (fastMode) {
            // Walks builds in start order. While a cell's rise is more than 60 ticks away its
            // build drops its chunk tickets, and it claims them again from then on; a cell rising
            // at 494 holds them from tick 434.
            Iterator<Integer> it = buildingCells.iterator();
            while (it.hasNext()) {
                int i = it.next();
                CellBuild build = builds[i];
                if (build.future != null) {
                    if (tickNow < readyTick[i] - EARLY_TICKS) {
                        if (cellChunks[i] != null) releaseCell(i);
                    } else if (cellChunks[i] == null) {
                        claimChunks(i, build.chunks);
                    }
                }
                if (build.future != null && tickNow >= readyTick[i] && build.future.isDone()) {
                    // Checked only when a build is ready to apply; break leaves the rest for the
                    // next tick.
                    if (System.nanoTime() > buildDeadline) break;
                    // The build waits in the list while its land is not loaded; it is counted as a
                    // land wait and tried again next tick.
                    if (!build.buffer.isLoaded(world)) {
                        landWaits++;
                        continue;
                    }
                    // Taken out of buildingCells before finishBuild, since finishBuild may put the
                    // cell back in pendingCells.
                    it.remove();
                    builds[i] = null;
                    bufferedCost -= build.cost;
                    finishBuild(i, build);
                } else {
                    // Counts due cells whose build has not started on a worker or has not finished
                    // yet.
                    ownWaits += tickNow >= readyTick[i] ? 1 : 0;
                }
            }
        }

        // Start new builds, or carve cells block by block, in rise order.
        long carvedBlocks = 0L;
        long reservedCost = 0L;
        int pinnedChunks = 0;
        // Starts from the chunks that still-pending cells already pin, so the chunk budget also
        // covers them.
        for (int i : pendingCells) pinnedChunks += cellChunks[i] != null ? cellChunks[i].size() : 0;
        int waits = 0;
        Iterator<Integer> pending = pendingCells.iterator();
        // The pass ends after 16 cells that could not go ahead this tick, so a long queue of
        // blocked cells costs little.
        while (pending.hasNext() && waits < 16) {
            int i = pending.next();
            boolean blockwise = !fastMode || carveBlockwise[i];
            // In block-by-block mode the budget is about 1.5 million carved blocks per tick.
            boolean stop = blockwise ? carvedBlocks >= CARVE_BLOCK_BUDGET
                    : System.nanoTime() > buildDeadline;
            LongOpenHashSet chunks = new LongOpenHashSet();
            CellPlan[] planHolder = new CellPlan[1];
            // planHolder carries the plan out of classifyCell; it stays null for any status other
            // than CELL_READY.
            int status = classifyCell(i, chunks, planHolder);
            if (status == CELL_EMPTY) {
                pending.remove();
                markCellDone(i);
                continue;
            }
            // Batch builds may start well before their rise tick; block-by-block carving waits
            // until the cell is due.
            if (status == CELL_READY && (!blockwise || tickNow >= readyTick[i]) && !stop) {
                if (blockwise) {
                    claimChunks(i, chunks);
                    // Records the land base for buildFrame, which reads the lowest one among the
                    // centre cells.
                    cellSurface[i] = planHolder[0].baseY();
                    long[] changed;
                    try {
                        changed = carve(i % CELLS_PER_ROW, i / CELLS_PER_ROW, planHolder[0]);
                    } catch (OutOfMemoryError e) {
                        ShootingStarDemo.LOGGER.error("[carve-timer] Tesseract: no room in the heap to carve cell {} block by block, it stays",
                                i);
                        // The cell leaves the queue without being marked done, so it stays in the
                        // ground and onEnd counts it as never risen.
                        pending.remove();
                        continue;
                    }
                    queueRelight(changed);
                    markCellDone(i);
                    pending.remove();
                    // An estimate of the carved blocks: the cell's column footprint times its land
                    // height.
                    carvedBlocks += (long) cellSize * cellSize * planHolder[0].height();
                    continue;
                }
                long cost = cellCost(i, planHolder[0]);
                // With no build in hand the next one always starts, even when its cost alone is
                // over the budget, so one large cell cannot stall the queue.
                if (!buildingCells.isEmpty() && bufferedCost + reservedCost + cost > bufferBudget) {
                    waits++;
                    // Reserving the cost makes later cells in this pass see less room, and the
                    // cell keeps its chunks loaded while it waits.
                    reservedCost += cost;
                    claimChunks(i, chunks);
                    continue;
                }
                pending.remove();
                startBuild(i, planHolder[0], chunks, cost, buildDeadline);
                continue;
            }
            waits++;
            if (status == CELL_UNLOADED) {
                landWaits += tickNow >= readyTick[i] ? 1 : 0;
            } else if (status == CELL_UNLIT) {
                lightWaits += tickNow >= readyTick[i] ? 1 : 0;
            } else if (status == CELL_BLOCKED) {
                neighbourWaits += tickNow >= readyTick[i] ? 1 : 0;
            }
            // Waiting cells keep their chunks loaded, up to the chunk budget.
            int added = cellChunks[i] == null ? chunks.size() : chunks.size() - cellChunks[i].size();
            if (cellChunks[i] != null || pinnedChunks == 0 || pinnedChunks + added <= CHUNK_BUDGET) {
                pinnedChunks += Math.max(0, added);
                claimChunks(i, chunks);
            }
            if (!blockwise) {
                // Waiting batch cells reserve their full column, from the hole floor to maxY,
                // since no plan exists for them yet.
                reservedCost += (long) cellSize * cellSize * (world.method_31600()
                        - topY(baseY, i % CELLS_PER_ROW, i / CELLS_PER_ROW, scale, world.method_31607()));
            }
        }

        // Snapshot the chunks of builds that could not start yet.
        if (fastMode) {
            for (int i : buildingCells) {
                CellBuild build = builds[i];
                // Builds created without a future retry loadSections here each tick, within the
                // same deadline.
                if (build.future == null && System.nanoTime() <= buildDeadline) {
                    long s = System.nanoTime();
                    if (build.buffer.loadSections(world, buildDeadline)) build.future = buildAsync(i, build);
                    snapshotNanos += System.nanoTime() - s;
                }
            }
        }

        for (int i = 0; i < cellChunks.length; i++) {
            // A finished cell keeps its chunks until they are refreshed and lit, then its tickets
            // are dropped.
            if (cellChunks[i] != null && cellDone[i] && chunksReady(cellChunks[i])) releaseCell(i);
        }

        // The worst tick leaves out verify time, since excludedNanos was reset at the start of
        // this tick.
        worstTickNanos = Math.max(worstTickNanos, System.nanoTime() - tickStart - excludedNanos);
    }

    private int classifyCell(int i, LongOpenHashSet chunks, CellPlan[] cellPlan) {
        int cx = i % CELLS_PER_ROW;
        int cz = i / CELLS_PER_ROW;
        // First checks the cell's own footprint: planCell reads the world, so its chunks must be
        // loaded and settled before the plan is made.
        collectChunks(originX + cx * cellSize, originZ + cz * cellSize, cellSize, chunks);
        if (!allChunksLoaded(chunks)) return CELL_UNLOADED;
        if (!chunksReady(chunks)) return CELL_UNLIT;
        CellPlan plan = planCell(cx, cz);
        if (plan == null) return CELL_EMPTY;
        cellPlan[0] = plan;
        // Spires can land outside the cell, so their 16-block footprints are added and all chunks
        // are checked again before the cell counts as ready.
        for (int[] s : plan.spires()) collectChunks(s[3], s[5], SPIRE_STEP, chunks);
        if (!allChunksLoaded(chunks)) return CELL_UNLOADED;
        if (!chunksReady(chunks)) return CELL_UNLIT;
        // A cell that shares any chunk with a build in hand is held back, so two builds never edit
        // the same chunk at once.
        return overlapsBuilding(chunks) ? CELL_BLOCKED : CELL_READY;
    }

    /** Buffer-budget charge for a built cell: the carved column plus its spires. */
    private long cellCost(int i, CellPlan plan) {
        int capBot = topY(baseY, i % CELLS_PER_ROW, i / CELLS_PER_ROW,
                scale, world.method_31607());
        // At scale 1.0, a 32-block centre cell with baseY 37, height 150 and an unclamped floor at
        // -43 costs 1024 × 230 = 235,520, plus 4096 for each spire.
        return (long) cellSize * cellSize * Math.max(1, baseY + plan.height() - capBot)
                + plan.spires().size() * (long) SPIRE_STEP * SPIRE_STEP * SPIRE_STEP;
    }

    private void queueRelight(long[] chunks) {
        class_3227 engine = world.method_14178().method_17293();
        // A later call for the same chunk replaces its earlier future.
        for (long pos : chunks) lightFutures.put(pos, waitLight(engine, pos));
    }

    private CompletableFuture<?> waitLight(class_3227 engine, long pos) {
        return engine.method_53694(class_1923.method_8325(pos), class_1923.method_8332(pos));
    }

    private void markCellDone(int i) {
        cellDone[i] = true;
        // Raised early, a cell gives a negative lateness, which never lowers the maximum.
        maxLateTicks = Math.max(maxLateTicks, tickNow - readyTick[i]);
        long now = System.nanoTime();
        if (firstCellNanos == 0L) firstCellNanos = now;
        lastCellNanos = now;
    }

    private static void collectChunks(int originX, int originZ, int size, LongOpenHashSet chunks) {
        // Takes every chunk the inclusive block range touches; the shift floors negative
        // coordinates. Example: origin -20 and size 32 span blocks -20 to 11, so chunks -2 to 0.
        for (int x = originX >> 4; x <= (originX + size - 1) >> 4; x++) {
            for (int z = originZ >> 4; z <= (originZ + size - 1) >> 4; z++) {
                chunks.add(class_1923.method_8331(x, z));
            }
        }
    }

    private boolean allChunksLoaded(LongOpenHashSet chunks) {
        for (long pos : chunks) {
            if (world.method_14178().method_21730(class_1923.method_8325(pos), class_1923.method_8332(pos)) == null) {
                return false;
            }
        }
        return true;
    }

    private void claimChunks(int i, LongOpenHashSet chunks) {
        if (cellChunks[i] == null) {
            cellChunks[i] = new LongOpenHashSet();
        }
        for (long pos : chunks) {
            // A chunk the cell already holds adds no second claim, so each cell holds at most one
            // claim per chunk.
            if (cellChunks[i].add(pos)) {
                addTicket(pos, 1);
            }
        }
    }

    private void addTicket(long pos, int radius) {
        // addTo returns the old count, so 0 means this is the first claim and the ticket goes into
        // the world now.
        if (TICKET_COUNTS.addTo(new TicketKey(world, pos, radius), 1) == 0) {
            world.method_14178().method_66009(
                    TESSERACT_TICKET, new class_1923(pos), radius);
        }
    }

    private void removeTicket(long pos, int radius) {
        TicketKey key = new TicketKey(world, pos, radius);
        // addTo returns the old count: 1 means the last claim is gone and the world ticket is
        // removed; a key at 0 or below is dropped without a call to the world.
        int count = TICKET_COUNTS.addTo(key, -1);
        if (count <= 1) {
            TICKET_COUNTS.removeInt(key);
            if (count == 1) {
                world.method_14178().method_66010(
                        TESSERACT_TICKET, new class_1923(pos), radius);
            }
        }
    }

    public static void clearTickets() {
        // Only empties the shared claim counts; no world ticket is removed here.
        TICKET_COUNTS.clear();
    }

    private boolean overlapsBuilding(LongOpenHashSet chunks) {
        for (int j : buildingCells) {
            // Compares against the chunk set each build claimed, spire chunks included.
            LongOpenHashSet buildChunks = builds[j].chunks;
            for (long pos : chunks) {
                if (buildChunks.contains(pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A chunk is ready once it is neither waiting for a refresh nor for its light. */
    private boolean chunksReady(LongOpenHashSet chunks) {
        for (long pos : chunks) {
            // A chunk still queued for a refresh is not ready, whatever its light state.
            if (queuedChunks.contains(pos)) return false;
            CompletableFuture<?> pending = lightFutures.get(pos);
            if (pending != null && !pending.isDone()) return false;
        }
        return true;
    }

    private void releaseCell(int i) {
        // Each chunk claimed by claimChunks took one radius-1 claim, and each is returned here.
        for (long pos : cellChunks[i]) removeTicket(pos, 1);
        cellChunks[i] = null;
    }

    /**
     * height is the land read above baseY; mode is the orientation; span is the land's vertical
     * extent after turning; baseY is where the land is placed; cap is how much of the span stays
     * as land, the rest going to spires.
     */
    private record CellPlan(int height, int mode, int span,
                            int baseY, int cap, List<int[]> spires) {
    }

    private CellPlan planCell(int cx, int cz) {
        int x0 = originX + cx * cellSize;
        int z0 = originZ + cz * cellSize;

        int topSurface = baseY;
        // Samples every step blocks along each side: 4 for cells up to 64 wide, so a 32-block cell
        // takes 8 × 8 samples.
        int step = Math.max(4, cellSize / 16);
        int cap = world.method_8597().comp_643()
                ? world.method_31607() + world.method_8597().comp_653() - 6
                : Integer.MAX_VALUE;
        // Sample the surface; columns under placed spires are read below the spire.
        for (int x = x0; x < x0 + cellSize; x += step) {
            for (int z = z0; z < z0 + cellSize; z += step) {
                // Each sample is one above the heightmap value, capped by the limit above.
                int top = Math.min(world.method_8624(class_2902.class_2903.field_13197, x, z) + 1, cap);
                int cached = surfaceCache.get(packColumn(x, z));
                // A sample above a spire bottom already placed in that column is re-read from
                // below the spire, so a floating spire is not taken for this cell's land.
                if (top > cached) top = surfaceBelow(x, z, cached);
                topSurface = Math.max(topSurface, top);
            }
        }
        int height = Math.min(topSurface - baseY, world.method_31600() - baseY);
        // Height 1 or less leaves nothing to raise, and the cell is marked done as empty.
        if (height <= 1) {
            return null;
        }

        int mode = cellKind(seed, cx, cz, height, cellSize, scale, baseY, world.method_31600());
        // An upended (270) cell stands one cell size tall; every other turn keeps the land's
        // height.
        int span = mode == ORIENT_270 ? cellSize : height;
        int[] carve = carveRange(seed, cx, cz, scale, baseY, span, world.method_31600());
        List<int[]> spires = scatterSpires(seed, cx, cz, cellSize, span, carve[1],
                x0, z0, baseY + spireMargin, world.method_31600());
        return new CellPlan(height, mode, span, carve[0], carve[1], spires);
    }

    private int surfaceBelow(int x, int z, int from) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // Scans down from just below from; the first non-empty block gives a surface one above it,
        // and finding none gives baseY.
        for (int y = from - 1; y > baseY; y--) {
            if (!world.method_8320(cursor.method_10103(x, y, z)).method_26215()) {
                return y + 1;
            }
        }
        return baseY;
    }

    private static long packColumn(int x, int z) {
        // x fills the high 32 bits and z the low 32; the mask stops a negative z from spilling
        // into x.
        return ((long) x) << 32 | (z & 0xffffffffL);
    }

    /**
     * Lets paintCell read from the live world or from a worker's buffer with the same code.
     */
    interface BlockSource {
        class_2680 stateAt(int wx, int wy, int wz);
    }

    private void startBuild(int i, CellPlan plan, LongOpenHashSet chunks, long cost, long deadline) {
        int cx = i % CELLS_PER_ROW;
        int cz = i / CELLS_PER_ROW;
        int x0 = originX + cx * cellSize;
        int z0 = originZ + cz * cellSize;
        // Set when the build starts, so buildFrame can use it before the cell has risen.
        cellSurface[i] = plan.baseY();
        long start = System.nanoTime();
        int floor = topY(baseY, cx, cz, scale, world.method_31607());
        int height = plan.height();
        // Per chunk: the Y range the build may touch.
        Long2ObjectOpenHashMap<int[]> ranges = new Long2ObjectOpenHashMap<>();
        int top = Math.max(baseY + height - 1, plan.baseY() + plan.cap() - 1);
        LongOpenHashSet cellChunkSet = new LongOpenHashSet();
        collectChunks(x0, z0, cellSize, cellChunkSet);
        for (long chunk : cellChunkSet) {
            widenRange(ranges, chunk, floor, top);
        }
        for (int[] spire : plan.spires()) {
            LongOpenHashSet spireChunks = new LongOpenHashSet();
            collectChunks(spire[3], spire[5], SPIRE_STEP, spireChunks);
            for (long chunk : spireChunks) {
                widenRange(ranges, chunk, spire[4], spire[4] + SPIRE_STEP - 1);
            }
        }
        // The buffer covers the cell's footprint from the block above the floor up to the land's
        // top, plus the per-chunk ranges above.
        Tesseract buffer = Tesseract.create(world, ranges, x0, z0, cellSize, floor + 1, baseY + height - 1);
        Long2ObjectOpenHashMap<class_2680> expected = null;
        int ring = ringIndex(cx, cz);
        long verifyStart = System.nanoTime();
        // Reads the expected result from the live world now, before the build, for finishBuild to
        // compare; the cost grows by 10 per recorded block.
        if (VERIFY_BLOCKS && !ringVerified[ring] && cost <= VERIFY_MAX_COST) {
            ringVerified[ring] = true;
            Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
            int minY = world.method_31607();
            int maxY = world.method_31600();
            paintCell(cx, cz, plan, floor, blockSource(), (x, y, z, state) -> {
                // Positions outside the world's Y range are left out of the expected blocks.
                if (y >= minY && y <= maxY) {
                    blocks.put(class_2338.method_10064(x, y, z), state);
                }
            }, new long[4]);
            expected = blocks;
            cost += blocks.size() * 10L;
        }
        long verifyTime = System.nanoTime() - verifyStart;
        verifyNanos += verifyTime;
        excludedNanos += verifyTime;
        // The build claims its chunks now, even when its rise is far off; advanceBuilds drops them
        // again until 60 ticks before the rise.
        claimChunks(i, chunks);
        CellBuild build = new CellBuild(plan, floor, buffer, chunks, expected, cost);
        builds[i] = build;
        buildingCells.add(i);
        bufferedCost += cost;
        // When the sections load within the deadline the worker starts now; otherwise the snapshot
        // pass in advanceBuilds retries each tick.
        if (buffer.loadSections(world, deadline)) {
            build.future = buildAsync(i, build);
        }
        snapshotNanos += System.nanoTime() - start - verifyTime;
    }

    private CompletableFuture<long[]> buildAsync(int i, CellBuild build) {
        int cx = i % CELLS_PER_ROW;
        int cz = i / CELLS_PER_ROW;
        // Runs on a builder thread: copies the loaded sections, then paints with the buffer as
        // both source and sink, so the live world is not read here.
        return CompletableFuture.supplyAsync(() -> {
            long[] phases = new long[5];
            long cpuStart = threadBean.getCurrentThreadCpuTime();
            build.buffer.copySections();
            paintCell(cx, cz, build.plan, build.floorY, build.buffer, build.buffer, phases);
            // The fifth phase is this thread's CPU time, set rather than added, since each build
            // gets its own array.
            phases[4] = threadBean.getCurrentThreadCpuTime() - cpuStart;
            return phases;
        }, BUILDER_POOL);
    }

    private static void widenRange(Long2ObjectOpenHashMap<int[]> ranges, long chunk, int minY, int maxY) {
        int[] range = ranges.get(chunk);
        if (range == null) {
            ranges.put(chunk, new int[]{minY, maxY});
        } else {
            // Each range only ever widens, to the union of every span asked for that chunk.
            range[0] = Math.min(range[0], minY);
            range[1] = Math.max(range[1], maxY);
        }
    }

    /**
     * Three outcomes: a failed build is released and queued again at the front, a build whose land
     * changed while it ran is redone block by block, and any other build is applied, its changed
     * chunks queued for a refresh and the cell marked done.
     */
    private void finishBuild(int i, CellBuild build) {
        int cx = i % CELLS_PER_ROW;
        int cz = i / CELLS_PER_ROW;
        long[] phases;
        try {
            phases = build.future.join();
        } catch (RuntimeException e) {
            build.buffer.release(world);
            // Out of heap: the budget halves, for example from 64 to 32, and the cell is built
            // again in batch mode, with fewer cells built ahead.
            if (e.getCause() instanceof OutOfMemoryError) {
                bufferBudget = Math.max(1L, bufferBudget / 2L);
                ShootingStarDemo.LOGGER.warn("[carve-timer] Tesseract: no room in the heap to build cell {}; building it again, with fewer built ahead (up to {} blocks)",
                        i, bufferBudget);
                pendingCells.addFirst(i);
                return;
            }
            ShootingStarDemo.LOGGER.error("[carve-timer] Tesseract: cell {} failed to build, carving it block by block", i,
                    e);
            // Any other failure sends the cell to the block-by-block path, at the front of the
            // queue.
            carveBlockwise[i] = true;
            pendingCells.addFirst(i);
            return;
        }
        // Land changed since the snapshot would be overwritten by stale blocks, so the cell is
        // carved again from live blocks.
        if (build.buffer.hasChanged(world)) {
            ShootingStarDemo.LOGGER.info("[carve-timer] Tesseract: cell {}'s land changed while it was built, carving it block by block",
                    i);
            build.buffer.release(world);
            carveBlockwise[i] = true;
            pendingCells.addFirst(i);
            return;
        }
        long applyStart = System.nanoTime();
        readNanos += phases[0];
        clearNanos += phases[1];
        turnNanos += phases[2];
        frameNanos += phases[3];
        cpuNanos += phases[4];
        long verifyStart = System.nanoTime();
        if (build.overrides != null) {
            int differ = 0;
            for (Long2ObjectMap.Entry<class_2680> entry : build.overrides.long2ObjectEntrySet()) {
                long pos = entry.getLongKey();
                // Compares the built state with the expected one by identity.
                if (build.buffer.peekWorkingState(class_2338.method_10061(pos), class_2338.method_10071(pos), class_2338.method_10083(pos)) != entry.getValue()) {
                    differ++;
                }
            }
            verifyTotal += build.overrides.size();
            verifyDiffers += differ;
            ShootingStarDemo.LOGGER.info("[carve-timer] Tesseract verify: cell {} ({}, {}), {} of {} blocks differ",
                    i, cx, cz, differ, build.overrides.size());
        }
        long verifyTime = System.nanoTime() - verifyStart;
        verifyNanos += verifyTime;
        excludedNanos += verifyTime;
        if (build.buffer.getMissCount() > 0) {
            ShootingStarDemo.LOGGER.warn("[carve-timer] Tesseract: cell {} reached {} blocks outside what it took up", i,
                    build.buffer.getMissCount());
        }
        // Each changed chunk is queued once; a chunk already waiting is not added again.
        for (long chunk : build.buffer.flushChanges(world)) {
            if (queuedChunks.add(chunk)) {
                pendingChunks.enqueue(chunk);
            }
        }
        // Recorded after applying, so cells planned later sample their surface below these spires.
        registerFootprint(build.plan.spires());
        evictEntities(originX + cx * cellSize, originZ + cz * cellSize, build.floorY);
        markCellDone(i);
        // Apply time leaves out the verify time measured inside it.
        long applyTime = System.nanoTime() - applyStart - verifyTime;
        applyNanos += applyTime;
        worstCellNanos = Math.max(worstCellNanos, applyTime);
    }

    /** Reads live blocks, remembering the last chunk looked up. */
    private BlockSource blockSource() {
        return new BlockSource() {
            private long lastKey = Long.MIN_VALUE;
            private class_2818 lastChunk;

            @Override
            public class_2680 stateAt(int x, int y, int z) {
                long key = class_1923.method_8331(x >> 4, z >> 4);
                if (key != lastKey) {
                    lastKey = key;
                    lastChunk = world.method_14178().method_21730(x >> 4, z >> 4);
                }
                // Picks the section holding y, then the block at the low four bits of each
                // coordinate.
                return lastChunk.method_38259(lastChunk.method_31602(y)).method_12254(x & 15, y & 15, z & 15);
            }
        };
    }

    interface BlockSink {
        void put(int wx, int wy, int wz, class_2680 state);

        /**
         * Puts one state at every Y from yMin to yMax inclusive, the same state paintCell names
         * air; nothing happens when yMin is above yMax.
         */
        default void fillColumn(int wx, int wz, int yMin, int yMax) {
            class_2680 fill = class_2246.field_10124.method_9564();
            for (int y = yMin; y <= yMax; y++) {
                put(wx, y, wz, fill);
            }
        }
    }

    /** Carves one cell block by block on the server thread; returns the changed chunks. */
    private long[] carve(int cx, int cz, CellPlan plan) {
        long stage = System.nanoTime();
        // The hole floor for this cell's ring.
        int from = topY(baseY, cx, cz, scale, world.method_31607());
        BlockStateChanger changer = new BlockStateChanger(world);
        long[] phases = new long[4];
        paintCell(cx, cz, plan, from, blockSource(), changer::set, phases);
        // Registered right after painting, so cells planned later sample below these spires.
        registerFootprint(plan.spires());
        long paintStage = System.nanoTime();
        long[] columns = changer.flush();
        long flushStage = System.nanoTime();
        readNanos += phases[0];
        clearNanos += phases[1];
        turnNanos += phases[2];
        frameNanos += phases[3];
        // In this mode the flush time is kept in relightNanos, and onEnd prints it as flush.
        relightNanos += flushStage - paintStage;
        worstCellNanos = Math.max(worstCellNanos, flushStage - stage);
        evictEntities(originX + cx * cellSize, originZ + cz * cellSize, from);
        return columns;
    }

    /**
     * Reads the cell's land into a palette first, so the later clearing cannot change what was
     * read; then clears the hole and lays its floor, places the turned land and the parts above
     * the cap into the spires, and outlines every spire's box. Phase times are added into phases.
     */
    private void paintCell(int cx, int cz, CellPlan plan, int from,
                           BlockSource source, BlockSink sink, long[] phases) {
        long cycleStart = System.nanoTime();
        int x0 = originX + cx * cellSize;
        int z0 = originZ + cz * cellSize;
        int height = plan.height();

        // === phase 1: read the cell's land into a palette ===
        char[] computed = new char[cellSize * height * cellSize];
        List<class_2680> palette = new ArrayList<>();
        palette.add(null); // index 0 = nothing to place
        Object2IntOpenHashMap<class_2680> index = new Object2IntOpenHashMap<>();
        for (int ax = 0; ax < cellSize; ax++) {
            for (int az = 0; az < cellSize; az++) {
                for (int ay = 0; ay < height; ay++) {
                    class_2680 state = source.stateAt(x0 + ax, baseY + ay, z0 + az);
                    // Only states that pass all three checks enter the palette; the rest stay 0
                    // and are not placed again.
                    if (!state.method_26215() && !state.method_31709() && !state.method_27852(class_2246.field_9987)) {
                        int slot = index.getInt(state);
                        if (slot == 0) {
                            slot = palette.size();
                            palette.add(state);
                            index.put(state, slot);
                        }
                        computed[(ax * height + ay) * cellSize + az] = (char) slot;
                    }
                }
            }
        }
        long readStage = System.nanoTime();

        // === phase 2: clear the hole and lay its floor ===
        int roofTop = world.method_31607() + 4;
        class_2680 air = class_2246.field_10124.method_9564();
        for (int ax = 0; ax < cellSize; ax++) {
            for (int az = 0; az < cellSize; az++) {
                int worldX = x0 + ax;
                int worldZ = z0 + az;
                for (int y = from + 1; y <= Math.min(roofTop, baseY + height - 1); y++) {
                    if (!source.stateAt(worldX, y, worldZ).method_27852(class_2246.field_9987)) {
                        sink.put(worldX, y, worldZ, air);
                    }
                }
                sink.fillColumn(worldX, worldZ, Math.max(from + 1, roofTop + 1), baseY + height - 1);
                // The floor block is laid only where that kept kind is absent. Rim columns grade
                // across the grid through paletteBlock; inside columns pick one of four states by
                // hash: 40%, 30%, 20% and 10%.
                if (!source.stateAt(worldX, from, worldZ).method_27852(class_2246.field_9987)) {
                    boolean rim = ax == 0 || az == 0 || ax == cellSize - 1 || az == cellSize - 1;
                    double value = hashUnit(seed, worldX, worldZ);
                    sink.put(worldX, from, worldZ, rim ? paletteBlock(cx * cellSize + ax, cz * cellSize + az, spanBlocks)
                            : value < 0.40 ? class_2246.field_29032.method_9564()
                            : value < 0.70 ? class_2246.field_27114.method_9564()
                            : value < 0.90 ? class_2246.field_27165.method_9564()
                            : class_2246.field_27115.method_9564());
                }
            }
        }
        long clearStage = System.nanoTime();

        // === phase 3: place the land, turned, and the part above the cap into the spires ===
        int orientation = plan.mode();
        int landY = plan.baseY();
        int capHeight = plan.cap();
        // Each palette state is made buildable once and turned for the cell's orientation, so each
        // state is mapped once however many blocks share it.
        class_2680[] cache = new class_2680[palette.size()];
        for (int k = 1; k < cache.length; k++) {
            class_2680 mapped = toBuildable(palette.get(k));
            cache[k] = switch (orientation) {
                case ORIENT_90 -> mapped.method_26186(class_2470.field_11463);
                case ORIENT_180 -> mirrorState(mapped);
                case ORIENT_270 -> rotateState(mapped);
                default -> mapped;
            };
        }
        Map<Long, int[]> spireByKey = new HashMap<>();
        List<int[]> caps = plan.spires();
        for (int[] cap : caps) {
            // Spires are keyed by their 16-block box in land coordinates, counted from the cap up,
            // so a turned block finds its spire with one lookup.
            spireByKey.put(spireKey(cap[0], cap[1] - capHeight, cap[2]), cap);
        }

        class_2680[][] orientPalette = new class_2680[4][];
        int fit = Math.min(height, cellSize);
        // An upended cell keeps only the top fit layers of its land, centred along Z. Example:
        // height 20 and cellSize 32 give fit 20 and offset 6; height 40 gives fit 32, drops ay
        // below 8 and uses offset 0.
        int offset = orientation == ORIENT_270 ? (cellSize - fit) / 2 : 0;
        for (int ax = 0; ax < cellSize; ax++) {
            for (int ay = 0; ay < height; ay++) {
                for (int az = 0; az < cellSize; az++) {
                    char slot = computed[(ax * height + ay) * cellSize + az];
                    if (slot == 0 || (orientation == ORIENT_270 && ay < height - fit)) {
                        continue;
                    }

                    int outX;
                    int outY;
                    int outZ;
                    // 90 turns about the vertical axis; 180 flips Y and Z; 270 tips Y into Z, so
                    // the land lies on its side.
                    switch (orientation) {
                        case ORIENT_90 -> {
                            outX = cellSize - 1 - az;
                            outY = ay;
                            outZ = ax;
                        }
                        case ORIENT_180 -> {
                            outX = ax;
                            outY = height - 1 - ay;
                            outZ = cellSize - 1 - az;
                        }
                        case ORIENT_270 -> {
                            outX = ax;
                            outY = az;
                            outZ = height - 1 - ay + offset;
                        }
                        default -> {
                            outX = ax;
                            outY = ay;
                            outZ = az;
                        }
                    }

                    // Below the cap a block stays in the land above landY; above it the block goes
                    // to the spire that owns its 16-block box, and is dropped when no spire was
                    // chosen for that box.
                    if (outY < capHeight) {
                        sink.put(x0 + outX, landY + outY, z0 + outZ, cache[slot]);
                    } else {
                        int[] cap = spireByKey.get(spireKey(outX, outY - capHeight, outZ));
                        if (cap != null) {
                            // Position inside the spire's box, 0 to 15 on each axis; the spire's
                            // own rotation turns it about the box.
                            int rx = outX - cap[0];
                            int ry = outY - cap[1];
                            int rz = outZ - cap[2];
                            int maxLocal = 15;
                            class_2680[] rotated = orientPalette[cap[6]];
                            // Each spire rotation's palette is made on first use and reused for
                            // the rest of the cell.
                            if (rotated == null) {
                                rotated = orientPalette[cap[6]] = rotatedPalette(cache, cap[6]);
                            }
                            switch (cap[6]) {
                                case ORIENT_90 -> sink.put(cap[3] + maxLocal - rz, cap[4] + ry, cap[5] + rx, rotated[slot]);
                                case ORIENT_180 -> sink.put(cap[3] + rx, cap[4] + maxLocal - ry, cap[5] + maxLocal - rz, rotated[slot]);
                                case ORIENT_270 -> sink.put(cap[3] + rx, cap[4] + rz, cap[5] + maxLocal - ry, rotated[slot]);
                                default -> sink.put(cap[3] + rx, cap[4] + ry, cap[5] + rz, rotated[slot]);
                            }
                        }
                    }
                }
            }
        }
        long turnStage = System.nanoTime();

        // === phase 4: outline every spire's 16³ box ===
        for (int[] cap : caps) {
            // The outline tier comes from the spire's layer plus the cell's coordinates, modulo
            // the palette size.
            class_2680 edge = BlockPalette.tier(Math.floorMod(cap[7] + cx + cz, PALETTE_SIZE));
            for (int t = 0; t < SPIRE_STEP; t++) {
                // Four corners on each of three axes give the box's 12 edges, 16 blocks each.
                for (int corner = 0; corner < 4; corner++) {
                    int a = (corner & 1) == 0 ? 0 : 15;
                    int b = (corner & 2) == 0 ? 0 : 15;
                    sink.put(cap[3] + t, cap[4] + a, cap[5] + b, edge);
                    sink.put(cap[3] + a, cap[4] + t, cap[5] + b, edge);
                    sink.put(cap[3] + a, cap[4] + b, cap[5] + t, edge);
                }
            }
        }
        long frameStage = System.nanoTime();
        phases[0] += readStage - cycleStart;
        phases[1] += clearStage - readStage;
        phases[2] += turnStage - clearStage;
        phases[3] += frameStage - turnStage;
    }

    private static class_2680[] rotatedPalette(class_2680[] palette, int rotation) {
        class_2680[] out = new class_2680[palette.length];
        // Applies the spire's turn on top of the cell's turn; index 0 stays null, as slot 0 is
        // never placed.
        for (int k = 1; k < out.length; k++) {
            class_2680 mapped = palette[k];
            out[k] = switch (rotation) {
                case ORIENT_90 -> mapped.method_26186(class_2470.field_11463);
                case ORIENT_180 -> mirrorState(mapped);
                case ORIENT_270 -> rotateState(mapped);
                default -> mapped;
            };
        }
        return out;
    }

    private void registerFootprint(List<int[]> caps) {
        spiresPlaced += caps.size();

        for (int[] cap : caps) {
            for (int ix = cap[3]; ix < cap[3] + SPIRE_STEP; ix++) {
                for (int iz = cap[5]; iz < cap[5] + SPIRE_STEP; iz++) {
                    long key = packColumn(ix, iz);
                    // Keeps the lowest spire bottom over the spire's 16 × 16 footprint.
                    surfaceCache.put(key, Math.min(surfaceCache.get(key), cap[4]));
                }
            }
        }
    }

    /** Pushes non-living entities out of a carved cell. */
    private void evictEntities(int x0, int z0, int from) {
        // The box runs from 4 below the floor to the world's top across the cell's footprint.
        class_238 box = new class_238(x0, from - 4, z0, x0 + cellSize, world.method_31600(),
                z0 + cellSize);
        for (class_1297 entity : world.method_8333(null, box, e -> !(e instanceof class_1309))) {
            if (EntityPush.canPush(entity, caster)) {
                EntityPush.push(world, entity, caster, ((StarVariant) source).pushStrength());
            }
        }
    }

    private static long spireKey(int x, int y, int z) {
        // Each coordinate becomes its 16-block box number, packed in base 65536; callers pass
        // non-negative values, so the division floors.
        return ((long) (x / SPIRE_STEP) * 65536 + y / SPIRE_STEP) * 65536 + z / SPIRE_STEP;
    }

    static class_2680 defaultBlockAt(int x, int z) {
        return paletteBlock(x, z, 256);
    }

    static class_2680 paletteBlock(int cx, int cz, int span) {
        // The tier grows along the diagonal. Example with span 256: (128, 128) gives 1792 / 512 =
        // 3, and (255, 255) gives 3570 / 512 = 6; results are capped at 6.
        return BlockPalette.tier(Math.min((cx + cz) * PALETTE_SIZE / (2 * span), PALETTE_SIZE - 1));
    }

    /** Fluids and falling blocks are swapped for blocks that stay put in the air. */
    public static class_2680 toBuildable(class_2680 state) {
        // A state holding fluid is handled first: without the field_12508 property it becomes one
        // of two fixed blocks, chosen by the fluid's tag; with it, the property is set to false
        // and the checks below still apply.
        if (!state.method_26227().method_15769()) {
            if (!state.method_28498(class_2741.field_12508)) {
                return state.method_26227().method_15767(class_3486.field_15518)
                        ? class_2246.field_10092.method_9564()
                        : class_2246.field_10225.method_9564();
            }
            state = state.method_11657(class_2741.field_12508, false);
        }
        class_2248 block = state.method_26204();
        if (block == class_2246.field_10102) return class_2246.field_9979.method_9564();
        if (block == class_2246.field_10534) return class_2246.field_10344.method_9564();
        if (block == class_2246.field_10255) return class_2246.field_10115.method_9564();
        if (block == class_2246.field_28048) return class_2246.field_28049.method_9564();
        // Swaps "_concrete_powder" for "_concrete" in the block's id, falling back to a fixed
        // block when no block has that id.
        if (block instanceof class_2292) {
            class_2960 key = class_7923.field_41175.method_10221(block);
            class_2960 solid = class_2960.method_60655(key.method_12836(),
                    key.method_12832().replace("_concrete_powder", "_concrete"));
            return class_7923.field_41175.method_17966(solid).map(class_2248::method_9564)
                    .orElse(class_2246.field_27165.method_9564());
        }
        if (state.method_26164(class_3481.field_15486)) return class_2246.field_10085.method_9564();
        // Other falling blocks, apart from field_10081, are swapped for one fixed block.
        if (block instanceof class_2346 && block != class_2246.field_10081) return class_2246.field_27165.method_9564();
        return state;
    }

    /** Turns a block state upside down. */
    public static class_2680 mirrorState(class_2680 state) {
        // After the mirror, the field_12518 property swaps its two values, field_12485 swaps
        // field_12679 and field_12681 and keeps any other value, and a facing on the field_11052
        // axis is reversed.
        class_2680 mirrored = state.method_26185(class_2415.field_11300);
        if (mirrored.method_28498(class_2741.field_12518)) {
            mirrored = mirrored.method_11657(class_2741.field_12518,
                    mirrored.method_11654(class_2741.field_12518) == class_2760.field_12619 ? class_2760.field_12617 : class_2760.field_12619);
        }
        if (mirrored.method_28498(class_2741.field_12485)) {
            class_2771 value = mirrored.method_11654(class_2741.field_12485);
            mirrored = mirrored.method_11657(class_2741.field_12485,
                    value == class_2771.field_12679 ? class_2771.field_12681 : value == class_2771.field_12681 ? class_2771.field_12679 : value);
        }
        if (mirrored.method_28498(class_2741.field_12525)) {
            class_2350 value = mirrored.method_11654(class_2741.field_12525);
            if (value.method_10166() == class_2350.class_2351.field_11052) {
                mirrored = mirrored.method_11657(class_2741.field_12525, value.method_10153());
            }
        }
        return mirrored;
    }

    /** Tips a block state over between the Y and Z axes. */
    private static class_2680 rotateState(class_2680 state) {
        class_2680 rotated = state;
        // The axis property swaps field_11052 and field_11051; a facing cycles through the four
        // listed values; other values stay.
        if (rotated.method_28498(class_2741.field_12496)) {
            class_2350.class_2351 value = rotated.method_11654(class_2741.field_12496);
            rotated = rotated.method_11657(class_2741.field_12496,
                    value == class_2350.class_2351.field_11052 ? class_2350.class_2351.field_11051 : value == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11052 : value);
        }
        if (rotated.method_28498(class_2741.field_12525)) {
            class_2350 value = rotated.method_11654(class_2741.field_12525);
            class_2350 direction = switch (value) {
                case field_11036 -> class_2350.field_11043;
                case field_11033 -> class_2350.field_11035;
                case field_11035 -> class_2350.field_11036;
                case field_11043 -> class_2350.field_11033;
                default -> value;
            };
            rotated = rotated.method_11657(class_2741.field_12525, direction);
        }
        return rotated;
    }

    /** Throws the targeted living entities inside the grid upward. */
    private void launchEntities() {
        for (class_1297 entity : world.method_8333(null, tesseractBounds(), e ->
                e instanceof class_1309 && SpellTargets.isTarget(e, caster))) {
            // Upward boost of 1.6 to 2.8, seeded per entity id, times the square root of scale
            // when scale is above 1: scale 4 doubles it.
            double push = (1.6 + hashUnit(seed, entity.method_5628(), 3) * 1.2)
                    * Math.max(1.0, Math.sqrt(scale));
            entity.method_18799(entity.method_18798().method_1031(0.0, push, 0.0));
            entity.field_6037 = true;
        }
    }

    /** Pushes entities out of the cells of the given ring and those inside it. */
    private void ejectEntities(int layer) {
        // Entities outside the grid's footprint are skipped; inside it, those in the given ring or
        // an inner one are pushed.
        for (class_1297 entity : world.method_8335(null, tesseractBounds())) {
            int cx = class_3532.method_15357((entity.method_23317() - originX) / cellSize);
            int cz = class_3532.method_15357((entity.method_23321() - originZ) / cellSize);
            if (cx < 0 || cz < 0 || cx >= CELLS_PER_ROW || cz >= CELLS_PER_ROW
                    || ringIndex(cx, cz) > layer || !EntityPush.canPush(entity, caster)) {
                continue;
            }
            EntityPush.push(world, entity, caster, ((StarVariant) source).pushStrength());
        }
    }

    private class_238 tesseractBounds() {
        // Spans the grid's footprint from 16 below the world's bottom to 64 above its top.
        return new class_238(originX, world.method_31607() - 16, originZ,
                originX + spanBlocks, world.method_31600() + 64, originZ + spanBlocks);
    }

    /** The frame: an outer and an inner cube joined corner to corner, above the centre cells. */
    private Map<class_2338, class_2680> buildFrame() {
        HashMap<class_2338, class_2680> frame = new HashMap<>();

        int cx = originX + spanBlocks / 2;
        int cz = originZ + spanBlocks / 2;
        int half = scaledRadiusCells(scale);

        // The lowest land base among the centre cells; MAX_VALUE when none of them has started.
        int survey = Integer.MAX_VALUE;
        for (int cell = 0; cell < cellSurface.length; cell++) {
            if (ringIndex(cell % CELLS_PER_ROW, cell / CELLS_PER_ROW) == 0) {
                survey = Math.min(survey, cellSurface[cell]);
            }
        }
        int wallY = roofLimit(baseY + spireMargin, half, survey, world.method_31600());
        int inner = (int) Math.round(6.0 * clampScale(scale));

        List<int[]> outer = new ArrayList<>();
        List<int[]> inside = new ArrayList<>();
        // Corner bits 1, 2 and 4 choose the sign on x, y and z.
        for (int corner = 0; corner < 8; corner++) {
            int sx = (corner & 1) == 0 ? -1 : 1;
            int sy = (corner & 2) == 0 ? -1 : 1;
            int sz = (corner & 4) == 0 ? -1 : 1;
            outer.add(new int[]{cx + sx * half, wallY + sy * half, cz + sz * half});
            inside.add(new int[]{cx + sx * inner, wallY + sy * inner, cz + sz * inner});
        }
        for (int a = 0; a < 8; a++) {
            for (int b = a + 1; b < 8; b++) {
                // Corners that differ in one bit are joined, giving each cube 12 edges; each outer
                // corner is also joined to its inner corner.
                if (Integer.bitCount(a ^ b) == 1) {
                    drawEdge(frame, outer.get(a), outer.get(b), wallY, half);
                    drawEdge(frame, inside.get(a), inside.get(b), wallY, half);
                }
            }
            drawEdge(frame, outer.get(a), inside.get(a), wallY, half);
        }
        return frame;
    }

    /** A line of blocks, filled in wherever x or z steps so the edge stays connected. */
    private static void drawEdge(Map<class_2338, class_2680> frame, int[] from, int[] to, int wallY, int half) {
        // Steps along the longest axis, so each step moves at most one block per axis. When x or z
        // changes, the extra blocks at the previous Y keep the edge joined face to face.
        int steps = Math.max(Math.max(Math.abs(to[0] - from[0]), Math.abs(to[1] - from[1])),
                Math.abs(to[2] - from[2]));
        int px = from[0];
        int py = from[1];
        int pz = from[2];
        for (int s = 0; s <= steps; s++) {
            double f = steps == 0 ? 0.0 : (double) s / steps;
            int x = (int) Math.round(class_3532.method_16436(f, from[0], to[0]));
            int y = (int) Math.round(class_3532.method_16436(f, from[1], to[1]));
            int z = (int) Math.round(class_3532.method_16436(f, from[2], to[2]));
            if (x != px) {
                placeFrameBlock(frame, x, py, pz, wallY, half);
            }
            if (z != pz) {
                placeFrameBlock(frame, x, py, z, wallY, half);
            }
            placeFrameBlock(frame, x, y, z, wallY, half);
            px = x;
            py = y;
            pz = z;
        }
    }

    /** Palette tier graded by height within the frame. */
    private static void placeFrameBlock(Map<class_2338, class_2680> frame, int x, int y, int z, int wallY, int half) {
        // Example with half 13: the bottom row (y = wallY - 13) gets tier 0 and the top row gets
        // 26 × 7 / 27 = 6; the clamp keeps it within 0 to 6.
        int type = class_3532.method_15340((y - wallY + half) * PALETTE_SIZE / (2 * half + 1), 0, PALETTE_SIZE - 1);
        frame.put(new class_2338(x, y, z), BlockPalette.tier(type));
    }

    /** Drops the ticket on the cast's centre chunks, once. */
    private void releaseCentreTicket() {
        // Guarded so the step check and onEnd can both call it without removing the ticket twice.
        if (centreTicketHeld) {
            centreTicketHeld = false;
            removeTicket(chunkOrigin, chunkRadius);
        }
    }

    @Override
    protected void onEnd() {
        final long ms = 1_000_000L;
        if (fastMode) {
            ShootingStarDemo.LOGGER.info("[carve-timer] Tesseract (fast, {} builders): server thread snapshot {} ms, apply {} ms (relight {} ms), worst cell {} ms, worst tick {} ms; builders read {} ms, clear {} ms, turn {} ms, frame {} ms (wall, {} ms CPU); first to last cell {} ms{}",
                    BUILDER_THREADS,
                    snapshotNanos / ms, applyNanos / ms, relightNanos / ms, worstCellNanos / ms, worstTickNanos / ms,
                    readNanos / ms, clearNanos / ms, turnNanos / ms, frameNanos / ms,
                    cpuNanos / ms, (lastCellNanos - firstCellNanos) / ms,
                    verifyTotal > 0L ? ", verify " + verifyDiffers + " of " + verifyTotal
                            + " blocks differ (" + verifyNanos / ms + " ms, left out)" : "");
        } else {
            ShootingStarDemo.LOGGER.info("[carve-timer] Tesseract (block by block): read {} ms, clear {} ms, turn {} ms, frame {} ms, flush {} ms, worst cell {} ms, worst tick {} ms, first to last cell {} ms",
                    readNanos / ms, clearNanos / ms, turnNanos / ms, frameNanos / ms,
                    relightNanos / ms, worstCellNanos / ms, worstTickNanos / ms,
                    (lastCellNanos - firstCellNanos) / ms);
        }
        ShootingStarDemo.LOGGER.info("[carve-timer] Tesseract waits (cell-ticks): land loading {}, light {}, a neighbour building {}, own build {}; latest cell {} ticks late",
                landWaits, lightWaits, neighbourWaits, ownWaits, maxLateTicks);
        while (!pendingChunks.isEmpty()) {
            long pos = pendingChunks.dequeueLong();
            class_2818 lc = world.method_14178().method_21730(class_1923.method_8325(pos), class_1923.method_8332(pos));
            if (lc != null) {
                ChunkRefresher.refresh(world, lc);
            }
        }
        queuedChunks.clear();
        int notRisen = 0;
        for (boolean d : cellDone) notRisen += d ? 0 : 1;
        cellsNotRisen = notRisen;
        latestLateness = maxLateTicks;
        if (notRisen > 0) {
            ShootingStarDemo.LOGGER.info("[carve-timer] Tesseract: {} cells never rose ({} still waiting on their land, {} being built)",
                    notRisen, pendingCells.size(), buildingCells.size());
            if (caster != null) {
                SkillCaster.sendStatusMessage(caster,
                        source.getDisplayName() + ": " + notRisen
                        + (notRisen == 1 ? " cube" : " cubes") + " couldn't load in time and stayed in the ground");
            }
        }
        for (int i : buildingCells) {
            if (builds[i].future != null) {
                // cancel(false) does not interrupt a build already running; the buffer is released
                // either way.
                builds[i].future.cancel(false);
            }
            builds[i].buffer.release(world);
            builds[i] = null;
        }
        buildingCells.clear();
        bufferedCost = 0L;
        pendingCells.clear();
        // Cell tickets are returned before the centre ticket, so every claim this instance made is
        // undone.
        for (int i = 0; i < cellChunks.length; i++) {
            if (cellChunks[i] != null) releaseCell(i);
        }
        releaseCentreTicket();
    }
}
