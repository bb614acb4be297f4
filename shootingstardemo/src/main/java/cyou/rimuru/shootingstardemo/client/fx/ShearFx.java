/*
 * Runs a client-side timed effect over an 8 by 8 grid of cells placed at the payload position.
 * Each tick it spawns particles and plays sound cues on a fixed schedule, and it opens each cell
 * at that cell's own tick. Each frame it supplies render passes, post-processing state, a camera
 * transform and text labels. The constructor works out the grid size, corner, floor, base and
 * ceiling heights from the payload power. tick then keeps cell floor heights current, scans every
 * cell's range one tick before FOLD_START_TICK, and builds each cell's panel and pieces at its
 * start tick. forEachGeometry, getLowestPanelY and the render code read the arrays those steps
 * fill, so their output depends on how far tick has run.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import cyou.rimuru.shootingstardemo.client.cinematic.CellListener;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicSequence;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicTimeline;
import cyou.rimuru.shootingstardemo.client.render.RenderPass;
import cyou.rimuru.shootingstardemo.client.render.RenderState;
import cyou.rimuru.shootingstardemo.client.render.ShaderProgram;
import cyou.rimuru.shootingstardemo.client.render.ShaderUniforms;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;
import cyou.rimuru.shootingstardemo.star.StarVariant;
import cyou.rimuru.shootingstardemo.star.TesseractSpell;

import net.minecraft.class_1113;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Uses the inherited position, seed, random, elapsed, timeScale, preview and rotation, and the
 * envelope and addFrames helpers, as its timing and randomness sources.
 */
public final class ShearFx extends EffectBase {
    /**
     * The grid has GRID_ROWS by GRID_ROWS = 64 cells, matching the 64-entry per-cell arrays; a
     * cell index idx has column idx % 8 and row idx / 8, as cellIndex builds it.
     */
    static final int GRID_ROWS = 8;
    /**
     * Must equal PALETTE's length; every colour index below is reduced modulo this or clamped to
     * 0..PALETTE_SIZE - 1.
     */
    static final int PALETTE_SIZE = 7;

    /**
     * Effect ticks counted from the start, in ascending story order: 9, 29, 290, 398, 426, 438,
     * 462, 562, 592; WORLD_PASS_START_TICK (8) opens the world pass one tick before BLOCK_TICK.
     */
    static final int BLOCK_TICK = 9;
    static final int SHEAR_RAMP_TICK = 29;
    static final int BURST_TICK = 398;
    static final int FLASH_TICK = 426;
    static final int SHEAR_START_TICK = 438;
    static final int DRIFT_END_TICK = 290;
    static final int FOLD_START_TICK = 462;
    static final int ASCENSION_TICK = 562;
    static final int FADE_END_TICK = 592;
    static final int WORLD_PASS_START_TICK = 8;
    /**
     * playSound turns distance into volume as (FADE_FAR - distance) / FADE_DISTANCE clamped to
     * 0..1, so volume is full up to 1400 blocks and zero at 2800; at 2100 blocks it is 0.5.
     */
    private static final double FADE_DISTANCE = 1400.0;
    private static final double FADE_FAR = 2800.0;
    /**
     * Frame lists handed to addFrames; each entry lasts FRAME_STEP seconds, so FLARE_FRAMES covers
     * 2/12 s and FLASH_FRAMES 10/12 s.
     */
    private static final int[] FLARE_FRAMES = {33, 35};
    private static final int[] SEVER_FRAMES = {30, 35, 34, 30, 27, 32};
    /**
     * Seconds per frame entry; dividing time in seconds by it gives the entry index k, whose
     * parity also alternates vignette and bloom in the bursts.
     */
    private static final float FRAME_STEP = 1f / 12f;
    private static final int[] FOLD_FRAMES = {33, 27, 35, 31};
    private static final int[] FLASH_FRAMES = {35, 33, 27, 34, 30, 29, 32, 31, 28, 35};
    /**
     * Seven colours ordered along the grid diagonal; spawn code maps (x - originX) + (z - originZ)
     * onto indices 0..6.
     */
    static final int[] PALETTE = {
            0xFF222C, // 赤
            0xFF8010, // 橙
            0xFFE21E, // 黄
            0x28EC54, // 緑
            0x1C84FF, // 青
            0x5430FF, // 藍
            0xBA3CFF, // 紫
    };

    /**
     * Cue ticks for the sound track, ascending; TickClock.poll returns the index of a cue once its
     * tick is reached, and that index selects the matching entry of
     * SoundRegistry.TESS_RW_SOUNDS, so that array needs at least as many entries as this one.
     */
    private static final int[] PHASE_TICKS = {0, 55, 148, 207, 288, 333, 353, 397, 423, 456, 470, 491, 508, 527, 554, 586};
    /**
     * poll(t) reports a cue index once its tick is passed; the clock is started in tick at
     * PHASE_TICKS[0].
     */
    private final TickClock tickClock = new TickClock(PHASE_TICKS, timeScale);
    /**
     * Filled from super.getTimeline() because this class overrides getTimeline to return this
     * field, which is still null while the constructor runs.
     */
    private final CinematicTimeline cinematicTimeline;

    private static final int RING_STEPS = 3;

    /**
     * Minimum corner of the grid in block X and Z, snapped by TesseractSpell.originCoord for the
     * grid span.
     */
    private final int originX;
    private final int originZ;
    /**
     * Scale derived from the payload power; gridSpan, cellDepth and many particle distances grow
     * with it.
     */
    final double worldSize;
    final int gridSpan;
    /**
     * Integer division, so the 8 cells can cover slightly less than gridSpan: a span of 100 gives
     * cellSize 12 and cells covering 96 blocks.
     */
    final int cellSize;
    final int cellDepth;
    /**
     * floorY is the block Y under the payload position; baseY is the lower reference that panels
     * and floors never go below.
     */
    private final int floorY;
    private final int baseY;
    /**
     * Top Y of each cell, computed once in the constructor and never changed afterwards.
     */
    private final int[] cellTops = new int[64];
    /**
     * True only when the client player's id equals the payload's caster id.
     */
    public final boolean local;
    private final int worldMinY;
    /**
     * First computed with Integer.MAX_VALUE as the panel limit, then recomputed in scanCellRanges
     * from the lowest ring-0 range, so ceiling-based positions can shift at FOLD_START_TICK - 1.
     */
    private int ceilingY;
    /**
     * Start tick of each cell, indexed alongside the 64-entry arrays; loops in updateFloorHeights
     * index it by cellFloorY.length.
     */
    private final int[] cellStartTicks;
    /**
     * Static, so it is shared by every instance; start clears it before registering a new effect.
     */
    private static final StringBuilder soundLog = new StringBuilder();
    /**
     * Starts at floorY for every cell and is only raised from samples by updateFloorHeights, never
     * below baseY.
     */
    private final int[] cellFloorY = new int[64];
    /**
     * Set once any sample in the cell counted as ground; computeCellPanel returns null while it is
     * false.
     */
    private final boolean[] cellHasFloor = new boolean[64];
    /**
     * Null until buildCellPanel runs at the cell's start tick; then holds bottom Y, height and
     * horizontal width, as read by forEachGeometry and collectWorld.
     */
    private final float[][] cellPanels = new float[64][];
    /**
     * Set for all cells by scanCellRanges; same four-entry layout as computeCellPanel's result, or
     * null.
     */
    private final int[][] cellRanges = new int[64][];
    /**
     * False until scanCellRanges has run; forEachGeometry and getLowestPanelY return nothing
     * useful before then.
     */
    private boolean scanned;
    /**
     * The single sound being held; each new cue replaces it and stopSound drops it.
     */
    private ShearSound soundInstance;
    private final CellListener cellListener;
    /**
     * Per cell, the pieces from TesseractSpell.scatterSpires; entries 3, 4 and 5 are the minimum
     * corner of a 16-block cube and entry 7 offsets its colour. The list stays null when a cell
     * has no pieces.
     */
    private final List<int[]>[] cellPieces = new List[64];
    /**
     * Running total of pieces built by buildCellPanel across all cells.
     */
    int pieceCount;
    /**
     * Per column key, the lowest bottom Y of any piece covering that column; the default MAX_VALUE
     * means no piece covers it.
     */
    private final Long2IntOpenHashMap heightCache = new Long2IntOpenHashMap();


    ShearFx(SkillEffectPayload payload) {
        super(payload);
        class_310 client = class_310.method_1551();
        worldSize = TesseractSpell.radiusScale(StarVariant.TESSERACT.getConfig().valueAt(payload.power()));
        gridSpan = TesseractSpell.spanFor(worldSize);
        // Example: a gridSpan of 96 gives cellSize 12.
        cellSize = gridSpan / GRID_ROWS;
        cellDepth = TesseractSpell.cellSizeFor(worldSize);

        cinematicTimeline = super.getTimeline();
        // Compares the client player's id with the caster id; false when there is no client
        // player.
        local = client.field_1724 != null && client.field_1724.method_5628() == payload.casterId();

        originX = TesseractSpell.originCoord(position.field_1352, gridSpan);
        originZ = TesseractSpell.originCoord(position.field_1350, gridSpan);
        floorY = class_3532.method_15357(position.field_1351);
        // Without a client world the vertical limits fall back to -64 and 319.
        worldMinY = client.field_1687 != null ? client.field_1687.method_31607() : -64;
        int worldMaxY = client.field_1687 != null ? client.field_1687.method_31600() : 319;
        baseY = TesseractSpell.baseYFor(floorY, worldSize, worldMinY);
        // Initial ceiling estimate before any cell is scanned; scanCellRanges repeats this call
        // with a real panel limit.
        ceilingY = TesseractSpell.roofLimit(baseY + cellDepth, TesseractSpell.scaledRadiusCells(worldSize),
                Integer.MAX_VALUE, worldMaxY);
        Arrays.fill(cellFloorY, floorY);
        // Lets heightCache.get return Integer.MAX_VALUE for columns no piece has touched, which
        // updateFloorHeights treats as no cover.
        heightCache.defaultReturnValue(Integer.MAX_VALUE);
        for (int i = 0; i < cellTops.length; i++) {
            // i % GRID_ROWS is the column and i / GRID_ROWS the row, the same split cellIndex
            // reverses.
            cellTops[i] = TesseractSpell.topY(baseY, i % GRID_ROWS, i / GRID_ROWS, worldSize, worldMinY);
        }
        cellStartTicks = TesseractSpell.readyTicks();
        cellListener = new CellListener(this);
    }

    /**
     * Builds the effect, resets the static sound log, registers it with OverlayEffectRenderer,
     * then either plays it as a cinematic sequence at the effect's timeScale or, for a non-local
     * viewer, spawns a trail instead.
     */
    public static void start(StarVariant shape, SkillEffectPayload payload) {
        var e = new ShearFx(payload);
        Profiler.begin("tess_", e.timeScale);

        soundLog.setLength(0);
        OverlayEffectRenderer.add(e);

        // When the cinematic does not play, a local caster gets neither the cinematic nor the
        // trail.
        if (CinematicController.shouldPlay(e.local, e.preview)) {
            CinematicController.play(CinematicSequence.of(e.getTimeline(), e)
                    .withTimeScale(e.timeScale));
        } else if (!e.local) {
            TrailEffectRenderer.spawn(shape, false, e.getOrigin());
        }
    }

    public int getPieceCount() {
        return pieceCount;
    }

    @Override
    protected int getTotalTicks() {
        // 1262 is also the last frame collectWorld draws the world pass for.
        return 1262;
    }

    @Override
    public double getMaxDistance() {
        // At least 3000 blocks; grids wider than 2000 blocks raise it to gridSpan + 1000.
        return Math.max(3000.0, gridSpan + 1000.0);
    }

    @Override
    public CinematicTimeline getTimeline() {
        return cinematicTimeline;
    }

    @Override
    protected void tick(class_310 client, class_638 world, int t) {
        // Runs every 10 ticks and once more at FOLD_START_TICK - 1, so the scan below sees fresh
        // floors.
        if (t % 10 == 0 || t == FOLD_START_TICK - 1) {
            updateFloorHeights(world, t);
        }
        if (t == FOLD_START_TICK - 1) {
            scanCellRanges(world);
        }
        // Nearest point of the grid box to the camera, used for the first cue's volume.
        class_243 nearestGridPoint = clampToGrid(OverlayEffectRenderer.cameraPos());
        if (t == 0 && (local || preview)) {
            ShaderRegistry.SAMPLERS.values().forEach(ShaderProgram::preload);
        }

        // The first cue is played directly and the clock started, so later cues come from
        // tickSound; while the shear is active the distance is 0, which gives full volume.
        if (t == PHASE_TICKS[0]) {
            playSound(SoundRegistry.TESS_RW_SOUNDS[0], isShearActive() ? 0.0
                    : OverlayEffectRenderer.cameraPos().method_1022(nearestGridPoint));
            tickClock.start();
        }
        tickSound(t);

        // 280 particles along the four grid edges, i % 4 cycling walls so each wall gets 70.
        if (t == BLOCK_TICK) {
            for (int i = 0; i < 280; i++) {
                double along = random.method_43058() * gridSpan;
                int wall = i % 4;
                double x = wall == 0 ? originX + along // 北
                        : wall == 1 ? originX + gridSpan // 東
                        : wall == 2 ? originX + along  // 南
                        : originX;                    // 西
                double z = wall == 0 ? originZ
                        : wall == 1 ? originZ + along
                        : wall == 2 ? originZ + gridSpan
                        : originZ + along;
                // The colour index is (x + z offset) * 7 / (2 * gridSpan + 1); the +1 keeps the
                // far corner below 7. With gridSpan 96 the corner sum 192 gives 192 * 7 / 193 =
                // 6.96, index 6.
                spawnParticle(world, dust(PALETTE[(int) ((x - originX + z - originZ) * PALETTE_SIZE / (2 * gridSpan + 1))], 1.4f),
                        sampleSurface(world, x, z).method_1031(0.0, 0.5, 0.0),
                        0.0, 0.2 + random.method_43058() * 0.6, 0.0);
            }
        }

        // One-tick burst: a pulse plus 500 particles from random surface points within half a span
        // of the floor centre, thrown outward; every fifth particle is white.
        if (t == FLASH_TICK) {
            OverlayEffectRenderer.pulse(getFloorCenter(), 1.6f, 1600.0);
            class_243 center = getFloorCenter();
            for (int i = 0; i < 500; i++) {
                double a = random.method_43058() * Math.PI * 2.0;
                double speed = 2.0 + random.method_43058() * 5.0;
                double radial = (gridSpan * 0.5) * random.method_43058();
                class_243 start = sampleSurface(world, center.field_1352 + Math.cos(a) * radial,
                        center.field_1350 + Math.sin(a) * radial);
                spawnParticle(world, dust(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % PALETTE_SIZE],
                        1.6f + random.method_43057() * 2.0f), start.method_1031(0.0, 0.5, 0.0),
                        Math.cos(a) * speed, 0.2 + random.method_43058() * 0.8, Math.sin(a) * speed);
            }
        }

        // Shear dust runs for the 24 ticks from 438 through 461.
        if (t >= SHEAR_START_TICK && t < FOLD_START_TICK) {
            spawnShearDust(world, t);
        }

        if (t == FOLD_START_TICK) {
            OverlayEffectRenderer.pulse(getFloorCenter(), 1.4f, 1200.0);
        }
        // Four more pulses at FOLD_START_TICK + 12, + 32, + 52 and + 72, strengthening 1.0, 1.25,
        // 1.5, 1.75.
        for (int i = 0; i < 4; i++) {
            if (t == FOLD_START_TICK + 12 + i * 20) {
                OverlayEffectRenderer.pulse(getFloorCenter(), 1.0f + 0.25f * i, 1200.0);
            }
        }

        // At a cell's start tick its panel is built, then the burst runs only if a panel exists
        // and the flashes only if pieces exist. Sparks follow for 39 ticks on every third tick and
        // edge crumbs for 119 ticks on every second tick.
        for (int idx = 0; idx < cellStartTicks.length; idx++) {
            if (t == cellStartTicks[idx]) {
                buildCellPanel(world, idx);
                if (cellPanels[idx] != null) {
                    spawnCellBurst(world, idx);
                }
                if (cellPieces[idx] != null) {
                    spawnPieceFlashes(world, idx);
                }
            }
            if (cellPieces[idx] != null && t > cellStartTicks[idx] && t < cellStartTicks[idx] + 40 && t % 3 == 0) {
                spawnPieceSparks(world, idx);
            }
            if (cellPanels[idx] != null && t > cellStartTicks[idx] && t < cellStartTicks[idx] + 120 && t % 2 == 0) {
                spawnPanelEdges(world, idx, t - cellStartTicks[idx]);
            }
        }

        // Fold dust runs from 462 up to 621.
        if (t >= FOLD_START_TICK && t < ASCENSION_TICK + 60) {
            spawnFoldDust(world, t);
        }

        // 700 particles placed in random directions up to 6 blocks from the ceiling centre and
        // flung outward at 1.5 to 5.5 along the same direction.
        if (t == ASCENSION_TICK) {
            OverlayEffectRenderer.pulse(getCeilingCenter(), 1.9f, 1600.0);
            class_243 ceilingCenter = getCeilingCenter();
            for (int i = 0; i < 700; i++) {
                class_243 dir = new class_243(randomSigned(1.0), randomSigned(1.0), randomSigned(1.0)).method_1029();
                double velocity = 1.5 + random.method_43058() * 4.0;
                spawnParticle(world, dust(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % PALETTE_SIZE],
                                2.0f + random.method_43057() * 2.5f), ceilingCenter.method_1019(dir.method_1021(random.method_43058() * 6.0)),
                        dir.field_1352 * velocity, dir.field_1351 * velocity, dir.field_1350 * velocity);
            }
        }
        // Ambient motes for 600 ticks after ascension, one every third tick, in a box of plus or
        // minus 9 around the ceiling centre.
        if (t > ASCENSION_TICK && t < ASCENSION_TICK + 600 && t % 3 == 0) {
            class_243 center = getCeilingCenter();
            spawnParticle(world, dust(PALETTE[random.method_43048(PALETTE_SIZE)], 0.8f),
                    center.method_1031(randomSigned(9.0),
                            randomSigned(9.0),
                            randomSigned(9.0)), randomSigned(0.02), randomSigned(0.02), randomSigned(0.02));
        }
    }

    public double getWorldSize() {
        return worldSize;
    }

    public class_243 getPosition() {
        return position;
    }

    public class_243 getFloorCenter() {
        // Centre of the grid at floor level; clampToGrid and the world pass use the same box
        // corner.
        return new class_243(originX + gridSpan * 0.5, floorY,
                originZ + gridSpan * 0.5);
    }

    public class_243 getCeilingCenter() {
        // The extra 0.5 on each axis places the point in the middle of the ceiling block.
        return new class_243(originX + gridSpan * 0.5 + 0.5, ceilingY + 0.5,
                originZ + gridSpan * 0.5 + 0.5);
    }

    public class_243 getCellCenter(int idx) {
        // X and Z are the cell's middle; Y is the panel's mid-height once a panel exists,
        // otherwise the cell's current floor.
        double x = originX + (idx % GRID_ROWS) * cellSize + cellSize * 0.5;
        double z = originZ + (idx / GRID_ROWS) * cellSize + cellSize * 0.5;
        float[] panel = cellPanels[idx];
        return panel == null ? new class_243(x, cellFloorY[idx], z)
                : new class_243(x, panel[0] + panel[1] * 0.5, z);
    }

    public int getBaseY() {
        return baseY;
    }

    public int getCellTop(int idx) {
        return cellTops[idx];
    }

    public int getTopAt(double x, double z) {
        // Floor division keeps positions just outside the grid negative: x = originX - 0.5 gives
        // cx = -1, which the check below rejects.
        int cx = class_3532.method_15357((x - originX) / cellSize);
        int cz = class_3532.method_15357((z - originZ) / cellSize);
        if (cx < 0 || cz < 0 || cx >= GRID_ROWS || cz >= GRID_ROWS) {
            // Outside the grid the height is baseY, inside it is the cell's top Y.
            return baseY;
        }
        return cellTops[cellIndex(cx, cz)];
    }

    public int getDepth(int idx) {
        // Reads row 3 at column 3 - idx, so idx 0 reads cell 27 and idx 3 reads cell 24; the
        // result is how far that cell's top lies below floorY.
        return floorY - cellTops[cellIndex(3 - idx, 3)];
    }

    public static int cellIndex(int cx, int cz) {
        // Row-major index: column 2, row 5 gives 42.
        return cz * GRID_ROWS + cx;
    }

    /**
     * Called from tick with whole ticks and from collectRenderPasses with fractional frames, so a
     * cue fires from whichever reaches it first; a negative poll result means no cue is due.
     */
    private void tickSound(float t) {
        int cue = tickClock.poll(t);
        if (cue >= 0) {
            // The distance is zero while the shear is active or the camera is inside the grid box,
            // and otherwise the camera's distance to that box.
            playSound(SoundRegistry.TESS_RW_SOUNDS[cue], isShearActive() ? 0.0
                    : OverlayEffectRenderer.cameraPos().method_1022(clampToGrid(OverlayEffectRenderer.cameraPos())));
        }
    }

    private void playSound(class_3414 sound, double distance) {
        // Example: a distance of 1750 gives (2800 - 1750) / 1400 = 0.75.
        float a = (float) class_3532.method_15350((FADE_FAR - distance) / FADE_DISTANCE, 0.0, 1.0);
        // Each log entry reads elapsed:soundPath@volume~drift, separated by single spaces.
        soundLog.append(soundLog.isEmpty() ? "" : " ").append(elapsed).append(':')
                .append(sound.comp_3319().method_12832())
                .append(String.format(Locale.ROOT, "@%.2f~%+d", a, tickClock.drift()));
        // Below 0.01 volume the cue is not played and any held sound is faded out over 3 and
        // released.
        if (a < 0.01f) {
            if (soundInstance != null) {
                soundInstance.fadeOut(3);
                soundInstance = null;
            }
            return;
        }
        var old = soundInstance;
        // The new sound fades in over 3 only when the old one is not reported done by method_4793
        // and method_4877 still reports it; otherwise it starts at once.
        var fade = old != null && !old.method_4793()
                && class_310.method_1551().method_1483().method_4877(old);
        var next = new ShearSound(timeScale, sound.comp_3319(),
                a, fade ? 3 : 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
        // The old sound fades out while the new one starts, giving a crossfade between cues.
        if (old != null) {
            old.fadeOut(3);
        }
        class_310.method_1551().method_1483().method_4873(next);
        soundInstance = next;
    }

    /**
     * Returns the static log, so it covers whichever effect was started last.
     */
    public static String getSoundLog() {
        return soundLog.toString();
    }

    @Override
    protected void stopSound() {
        // Stops the held sound at once with no fade.
        if (soundInstance != null) {
            class_310.method_1551().method_1483().method_4870(soundInstance);
            soundInstance = null;
        }
    }

    private static long columnKey(int x, int z) {
        // x fills the high 32 bits, and z is masked so a negative z does not sign-extend over x:
        // (1, -1) gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    class_243 clampToGrid(class_243 v) {
        // Clamps each axis into the grid box, X and Z over the span and Y from floorY to ceilingY;
        // the distance to the result is zero inside the box.
        double x = class_3532.method_15350(v.field_1352, originX, originX + gridSpan);
        double z = class_3532.method_15350(v.field_1350, originZ, originZ + gridSpan);
        return new class_243(x, class_3532.method_15350(v.field_1351, floorY, ceilingY), z);
    }

    // 開放の30tick前までセルごとの地表高さを取り直す
    private void updateFloorHeights(class_638 world, int t) {
        // A cell stops updating 30 ticks before it opens, so its floor is frozen when
        // buildCellPanel reads it.
        for (int idx = 0; idx < cellFloorY.length; idx++) {
            if (t >= cellStartTicks[idx] - 30) {
                continue;
            }
            int ox = originX + (idx % GRID_ROWS) * cellSize;
            int oz = originZ + (idx / GRID_ROWS) * cellSize;
            int ground = Integer.MIN_VALUE;
            // Sampling stride is at least 4 blocks: a cellSize of 128 gives 8, or 16 by 16 samples
            // per cell.
            int step = Math.max(4, cellSize / 16);
            for (int x = ox; x < ox + cellSize; x += step) {
                for (int z = oz; z < oz + cellSize; z += step) {
                    int top = world.method_8624(class_2902.class_2903.field_13197, x, z);
                    int cached = heightCache.get(columnKey(x, z));
                    // A heightmap reading at or above a covering piece's bottom is replaced by the
                    // first solid block found below that bottom.
                    if (top >= cached) {
                        top = findSurfaceBelow(world, x, z, cached);
                    }
                    // Columns within one block of the world's minimum count as empty; ground is
                    // the Y just above the highest counted surface.
                    if (top > world.method_31607() + 1) {
                        ground = Math.max(ground, top + 1);
                    }
                }
            }
            // With no counted sample the cell keeps its previous floor and flag; otherwise the
            // floor never drops below baseY.
            if (ground != Integer.MIN_VALUE) {
                cellFloorY[idx] = Math.max(ground, baseY);
                cellHasFloor[idx] = true;
            }
        }
    }

    private int[] computeCellPanel(int idx, int maxHeight) {
        int gx = idx % GRID_ROWS;
        int gz = idx / GRID_ROWS;
        // The height available above baseY, capped at maxHeight: baseY 40 with floor 70 gives span
        // 30. A span of 1 or less, or a cell with no floor, yields null.
        int span = Math.min(cellFloorY[idx] - baseY, maxHeight - baseY);
        if (span <= 1 || !cellHasFloor[idx]) {
            return null;
        }
        int corner = TesseractSpell.cellKind(seed, gx, gz, span, cellSize, worldSize, baseY, maxHeight);
        // For cellKind 3 the depth passed on is cellSize and the width is min(span, cellSize); for
        // any other kind the depth is span and the width is cellSize.
        int near = corner == 3 ? cellSize : span;
        int[] base = TesseractSpell.carveRange(seed, gx, gz, worldSize, baseY, near, maxHeight);
        // Layout {bottom Y, height, width, depth}; buildCellPanel keeps the first three and
        // buildCellPieces uses entries 1 and 3.
        return new int[]{base[0], base[1], corner == 3 ? Math.min(span, cellSize) : cellSize, near};
    }

    private List<int[]> buildCellPieces(int idx, int[] profile, int maxHeight) {
        int gx = idx % GRID_ROWS;
        int gz = idx / GRID_ROWS;
        // Pieces are laid out from the cell's world corner, between baseY + cellDepth and
        // maxHeight.
        return TesseractSpell.scatterSpires(seed, gx, gz, cellSize, profile[3], profile[1],
                originX + gx * cellSize, originZ + gz * cellSize, baseY + cellDepth, maxHeight);
    }

    /**
     * Hands the consumer boxes of the form {minX, minY, minZ, maxX, maxY, maxZ, start tick}. It
     * does nothing without a world or before the scan has run.
     */
    public void forEachGeometry(Consumer<double[]> consumer) {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null || !scanned) {
            return;
        }
        int maxY = world.method_31600();
        for (int idx = 0; idx < 64; idx++) {
            double ox = originX + (idx % GRID_ROWS) * cellSize;
            double oz = originZ + (idx / GRID_ROWS) * cellSize;
            float[] panel = cellPanels[idx];
            // A built cell reports its panel and any built pieces.
            if (panel != null) {
                consumer.accept(new double[]{ox, panel[0], oz, ox + cellSize, panel[0] + panel[1],
                        oz + cellSize, cellStartTicks[idx]});
                if (cellPieces[idx] != null) {
                    for (int[] piece : cellPieces[idx]) {
                        consumer.accept(pieceBox(piece, cellStartTicks[idx]));
                    }
                }
                continue;
            }
            // An unbuilt cell whose start tick has already passed got no panel and is skipped.
            if (cellStartTicks[idx] < elapsed) {
                continue;
            }
            var range = cellRanges[idx];
            if (range == null) {
                continue;
            }
            // Cells not yet open report their scanned range and freshly computed pieces, so
            // consumers see the geometry ahead of time.
            consumer.accept(new double[]{ox, range[0], oz, ox + cellSize, range[0] + range[1],
                    oz + cellSize, cellStartTicks[idx]});
            for (int[] piece : buildCellPieces(idx, range, maxY)) {
                consumer.accept(pieceBox(piece, cellStartTicks[idx]));
            }
        }

        // The last box is a cube around the ceiling centre, scaledRadiusCells + 1 in each
        // direction, tagged with ASCENSION_TICK.
        class_243 center = getCeilingCenter();
        double radius = TesseractSpell.scaledRadiusCells(worldSize) + 1.0;
        consumer.accept(new double[]{center.field_1352 - radius, center.field_1351 - radius,
                center.field_1350 - radius, center.field_1352 + radius, center.field_1351 + radius,
                center.field_1350 + radius, ASCENSION_TICK});
    }

    // 16ブロック立方の破片ボックス（最後の要素は開放tick）
    private static double[] pieceBox(int[] piece, int tick) {
        int size = 16;
        return new double[]{piece[3], piece[4], piece[5], piece[3] + size, piece[4] + size, piece[5] + size, tick};
    }

    private void scanCellRanges(class_638 world) {
        // Lowest range bottom among cells in ring 0; it stays MAX_VALUE if none of them has a
        // range, which repeats the constructor's limit.
        int lowest = Integer.MAX_VALUE;
        for (int idx = 0; idx < cellRanges.length; idx++) {
            cellRanges[idx] = computeCellPanel(idx, world.method_31600());
            if (cellRanges[idx] != null && TesseractSpell.ringIndex(idx % GRID_ROWS, idx / GRID_ROWS) == 0) {
                lowest = Math.min(lowest, cellRanges[idx][0]);
            }
        }
        ceilingY = TesseractSpell.roofLimit(baseY + cellDepth, TesseractSpell.scaledRadiusCells(worldSize), lowest,
                world.method_31600());
        // Set only after ceilingY is updated, so readers gated on scanned see the final ceiling.
        scanned = true;
    }

    public int getCellStartTick(int idx) {
        return cellStartTicks[idx];
    }

    public boolean isScanned() {
        return scanned;
    }

    public double getLowestPanelY() {
        // Returns NaN before the scan and when no cell has either a panel or a range; built panels
        // take precedence over scanned ranges.
        if (!scanned) {
            return Double.NaN;
        }
        double lowest = Double.POSITIVE_INFINITY;
        for (int i = 0; i < cellRanges.length; i++) {
            float[] p = cellPanels[i];
            lowest = Math.min(lowest, p != null ? p[0]
                    : cellRanges[i] != null ? cellRanges[i][0] : Double.POSITIVE_INFINITY);
        }
        return Double.isInfinite(lowest) ? Double.NaN : lowest;
    }

    public boolean hasCellPanel(int idx) {
        return cellPanels[idx] != null;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int cellIndexAt(double x, double z) {
        int cx = class_3532.method_15357((x - originX) / cellSize);
        int cz = class_3532.method_15357((z - originZ) / cellSize);
        if (cx < 0 || cz < 0 || cx >= GRID_ROWS || cz >= GRID_ROWS) {
            // -1 marks a point outside the grid; inside, the same index layout as cellIndex.
            return -1;
        }
        return cellIndex(cx, cz);
    }

    public CellListener getCellListener() {
        return cellListener;
    }

    private void buildCellPanel(class_638 world, int idx) {
        // Recomputed at the start tick with the floor frozen 30 ticks earlier, so it may differ
        // from the scanned range.
        int[] profile = computeCellPanel(idx, world.method_31600());
        if (profile == null) {
            return;
        }
        cellPanels[idx] = new float[]{profile[0], profile[1], profile[2]};
        List<int[]> pieces = buildCellPieces(idx, profile, world.method_31600());
        // With no pieces the panel still stands, but cellPieces stays null and pieceCount is
        // unchanged.
        if (pieces.isEmpty()) {
            return;
        }
        cellPieces[idx] = pieces;
        pieceCount += pieces.size();
        for (int[] piece : pieces) {
            for (int x = piece[3]; x < piece[3] + 16; x++) {
                for (int z = piece[5]; z < piece[5] + 16; z++) {
                    long key = columnKey(x, z);
                    // Every column under a piece's 16 by 16 footprint records the lower of the
                    // existing and new bottom, so overlapping pieces keep the lowest one.
                    heightCache.put(key, Math.min(heightCache.get(key), piece[4]));
                }
            }
        }
    }

    private int findSurfaceBelow(class_638 world, int x, int z, int start) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Scans downward from start - 1 to baseY + 1 and returns the first block for which
        // method_26215 is false.
        for (int y = start - 1; y > baseY; y--) {
            if (!world.method_8320(pos.method_10103(x, y, z)).method_26215()) {
                return y;
            }
        }
        // Falls back to baseY - 1, which gives ground baseY in updateFloorHeights and a span of 0,
        // so no panel.
        return baseY - 1;
    }

    public void drawOverlay(class_332 g, RenderContext ctx) {
        float t = getShearProgress(ctx.partialTick());
        // A NaN progress draws nothing.
        if (Float.isNaN(t)) {
            return;
        }
        HudRenderer.draw(g, ctx, this, t, CinematicController.blend(cinematicTimeline));
    }

    boolean isShearActive() {
        // Active means the timeline blend is above one half; sound distance and fold effects
        // switch on this.
        return CinematicController.blend(cinematicTimeline) > 0.5f;
    }

    float getShearProgress(float frame) {
        return CinematicController.progress(cinematicTimeline, frame);
    }

    // 地表が取れない列は床の高さを使う
    private class_243 sampleSurface(class_638 world, double x, double z) {
        int top = world.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(x),
                class_3532.method_15357(z));
        // Heights at or below the world minimum fall back to floorY.
        return new class_243(x, top <= world.method_31607() ? floorY : top, z);
    }

    private void spawnShearDust(class_638 world, int t) {
        // Radius of the expanding front: (t - 438) / 20 * 215 * worldSize, so with worldSize 1 it
        // is 21.5 blocks two ticks in.
        double ring = (t - SHEAR_START_TICK) / 20.0 * 215.0 * worldSize;
        for (int i = 0; i < 40; i++) {
            boolean alongX = random.method_43056();
            int edge = random.method_43048(GRID_ROWS + 1);
            double d = ring * (random.method_43056() ? 1.0 : -1.0);
            // edge picks one of the 9 grid lines, and cross is that line's offset from the centre.
            double cross = (edge * cellSize) - gridSpan * 0.5;
            // Points appear on a line only once the front passes its offset: gridSpan 96, cellSize
            // 12, edge 2 gives cross -24, and a front of 21.5 gives along 0, which is skipped
            // below.
            double along = Math.signum(d) * Math.max(Math.abs(d) - Math.abs(cross), 0.0);
            double x = originX + gridSpan * 0.5 + (alongX ? along : cross);
            double z = originZ + gridSpan * 0.5 + (alongX ? cross : along);
            // Points outside the grid or within one block of the centre line are dropped, so some
            // ticks spawn fewer than 40.
            if (x < originX || z < originZ || x > originX + gridSpan || z > originZ + gridSpan || Math.abs(along) < 1.0) {
                continue;
            }
            class_243 point = sampleSurface(world, x, z);
            int color = (int) ((x - originX + z - originZ) * PALETTE_SIZE / (2 * gridSpan + 1));
            // Here the colour index is clamped, and every third particle is white.
            spawnParticle(world, dust(i % 3 == 0 ? 0xFFFFFF : PALETTE[class_3532.method_15340(color, 0, PALETTE_SIZE - 1)],
                            1.2f + random.method_43057()), point.method_1031(randomSigned(0.6), 0.3, randomSigned(0.6)),
                    randomSigned(0.3), 0.3 + random.method_43058() * 0.9, randomSigned(0.3));
        }
    }

    private void spawnFoldDust(class_638 world, int t) {
        // 30 particles per tick for the first 12 fold ticks, then 60, all within 60 blocks above
        // baseY.
        int count = t < FOLD_START_TICK + 12 ? 30 : 60;
        for (int i = 0; i < count; i++) {
            double x = originX + random.method_43058() * gridSpan;
            double z = originZ + random.method_43058() * gridSpan;
            double y = baseY + random.method_43058() * 60.0;
            int color = class_3532.method_15340((int) ((x - originX + z - originZ) * PALETTE_SIZE
                            / (2 * gridSpan + 1)),
                    0, PALETTE_SIZE - 1);
            spawnParticle(world, dust(i % 6 == 0 ? 0xFFFFFF : PALETTE[color],
                            0.9f + random.method_43057() * 1.2f), new class_243(x, y, z),
                    randomSigned(0.02), 0.4 + random.method_43058() * 1.2, randomSigned(0.02));
        }
    }

    private void spawnCellBurst(class_638 world, int idx) {
        float[] panel = cellPanels[idx];
        double ox = originX + (idx % GRID_ROWS) * cellSize;
        double oz = originZ + (idx / GRID_ROWS) * cellSize;
        // Colour from column plus row: the sum 0..14 times 7 / 15 gives 0..6, so cell (7, 7) gets
        // 98 / 15 = 6.
        int color = class_3532.method_15340(((idx % GRID_ROWS) + (idx / GRID_ROWS)) * PALETTE_SIZE / 15, 0, PALETTE_SIZE - 1);
        // Three groups: 90 rising sparks just above the cell top, 120 falling block bits through
        // the cell's depth, and 60 bits at the panel bottom wherever the block there has a state
        // for which method_26215 is false.
        for (int i = 0; i < 90; i++) {
            double x = ox + random.method_43058() * cellSize;
            double z = oz + random.method_43058() * cellSize;
            spawnParticle(world, dust(i % 4 == 0 ? 0xFFFFFF : PALETTE[color],
                            1.6f + random.method_43057() * 1.6f), new class_243(x, cellTops[idx] + 1.0 + random.method_43058() * 4.0, z),
                    randomSigned(0.2), 1.0 + random.method_43058() * 3.0, randomSigned(0.2));
        }
        for (int i = 0; i < 120; i++) {
            double x = ox + random.method_43058() * cellSize;
            double z = oz + random.method_43058() * cellSize;
            // The fall range is at least 1 block even when baseY - top + cellDepth is smaller.
            double y = cellTops[idx] + random.method_43058() * Math.max(baseY - cellTops[idx] + cellDepth, 1);
            spawnParticle(world, new class_2388(class_2398.field_11217, pickBlockState(y)), new class_243(x, y, z),
                    randomSigned(0.4), -0.4 - random.method_43058() * 1.2, randomSigned(0.4));
        }
        for (int i = 0; i < 60; i++) {
            double x = ox + random.method_43058() * cellSize;
            double z = oz + random.method_43058() * cellSize;
            class_2680 state = world.method_8320(
                    class_2338.method_49637(x, panel[0] + 0.5, z));
            if (!state.method_26215()) {
                spawnParticle(world, new class_2388(class_2398.field_11217, state),
                        new class_243(x, panel[0] - 0.2, z), randomSigned(0.1), -0.2, randomSigned(0.1));
            }
        }
    }

    private void spawnPieceFlashes(class_638 world, int idx) {
        int size = 16;
        // getCellCenter is already at the panel's mid-height, so adding half the height places the
        // pulse at the panel top.
        OverlayEffectRenderer.pulse(getCellCenter(idx).method_1031(0.0, cellPanels[idx][1] * 0.5, 0.0), 0.6f, 900.0);
        for (int[] piece : cellPieces[idx]) {
            int color = Math.floorMod(piece[7] + idx % GRID_ROWS + idx / GRID_ROWS, PALETTE_SIZE);
            for (int i = 0; i < 18; i++) {
                double u = random.method_43058() * size;
                // slot / 4 picks the axis the edge runs along and its two low bits pick one of the
                // four parallel edges, covering all 12 cube edges.
                int slot = random.method_43048(12);
                double a = (slot & 1) == 0 ? 0.0 : size;
                double b = (slot & 2) == 0 ? 0.0 : size;
                class_243 at = switch (slot / 4) {
                    case 0 -> new class_243(piece[3] + u, piece[4] + a, piece[5] + b);
                    case 1 -> new class_243(piece[3] + a, piece[4] + u, piece[5] + b);
                    default -> new class_243(piece[3] + a, piece[4] + b, piece[5] + u);
                };
                spawnParticle(world, dust(i % 3 == 0 ? 0xFFFFFF : PALETTE[color],
                                1.4f + random.method_43057() * 1.6f), at, randomSigned(0.15),
                        randomSigned(0.15), randomSigned(0.15));
            }
            for (int i = 0; i < 10; i++) {
                class_243 at = new class_243(piece[3] + random.method_43058() * size, piece[4] - 0.2,
                        piece[5] + random.method_43058() * size);
                // Debris states are chosen as if 40 blocks below the piece bottom.
                spawnParticle(world, new class_2388(class_2398.field_11217, pickBlockState(piece[4] - 40.0)),
                        at, randomSigned(0.05), -0.3, randomSigned(0.05));
            }
        }
    }

    private void spawnPieceSparks(class_638 world, int idx) {
        int size = 16;
        for (int[] piece : cellPieces[idx]) {
            // Each piece sparks on about one call in three, with 4 particles on its vertical
            // corner edges at random heights.
            if (random.method_43048(3) != 0) {
                continue;
            }
            int color = random.method_43048(PALETTE_SIZE);
            for (int i = 0; i < 4; i++) {
                class_243 at = new class_243(piece[3] + (random.method_43056() ? 0.0 : size),
                        piece[4] + random.method_43058() * size,
                        piece[5] + (random.method_43056() ? 0.0 : size));
                spawnParticle(world, dust(PALETTE[color], 2.2f), at, 0.0, 0.0, 0.0);
            }
        }
    }

    // 高さに応じて土・石系・深層岩系から選ぶ
    private class_2680 pickBlockState(double y) {
        // Above floorY - 5 one fixed state; above y 0 one in five picks field_10115 and the rest
        // field_10340; at or below 0 one in six picks field_27165.
        return (y > floorY - 5 ? class_2246.field_10566
                : y > 0.0 ? random.method_43048(5) == 0 ? class_2246.field_10115 : class_2246.field_10340
                : random.method_43048(6) == 0 ? class_2246.field_27165 : class_2246.field_28888).method_9564();
    }

    private void spawnPanelEdges(class_638 world, int idx, int age) {
        float[] panel = cellPanels[idx];
        double ox = originX + (idx % GRID_ROWS) * cellSize;
        double oz = originZ + (idx / GRID_ROWS) * cellSize;
        // Fewer crumbs as the panel ages: age 1 gives 8, age 64 gives 4, and from age 112 on just
        // 1.
        int segments = Math.max(1, 8 - age / 16);
        for (int i = 0; i < segments; i++) {
            double x = ox + random.method_43058() * cellSize;
            double z = oz + random.method_43058() * cellSize;
            class_2680 under = world.method_8320(
                    class_2338.method_49637(x, panel[0] + 0.5, z));
            if (!under.method_26215()) {
                spawnParticle(world, new class_2388(class_2398.field_11206, under),
                        new class_243(x, panel[0] - 0.1, z), 0.0, -0.05, 0.0);
            }
        }
    }

    @Override
    public void collectRenderPasses(RenderContext ctx, List<RenderPass> out) {
        float frame = getTime(ctx);
        // Sound also advances here with the fractional frame, between game ticks.
        tickSound(frame);

        float shear = getShearProgress(ctx.partialTick());
        float depth = CinematicController.blend(cinematicTimeline);
        boolean shearing = !Float.isNaN(shear) && depth > 0.001f;
        // space is the space amount scaled by blend; the world and sky passes stop at 0.999 and
        // the space pass starts above 0.001, so both draw in between.
        float space = shearing ? EffectMath.spaceAmount(shear) * depth : 0f;
        float angle = rotation;

        if (space < 0.999f) {
            collectWorld(ctx, out, frame);
            collectSky(ctx, out, frame);
        }
        if (space > 0.001f) {
            out.add(new RenderPass("tess_space", j -> {
                ShaderRegistry.SAMPLERS.forEach(j::set);
                EffectMath.writeSpace(shear, space, angle, uniformWriter(j));
            }));
        }
    }

    private static BiConsumer<String, float[]> uniformWriter(ShaderUniforms j) {
        // Picks the setter by array length: 1 to 4 values go as scalars, any other length as an
        // array.
        return (name, v) -> {
            switch (v.length) {
                case 1 -> j.setFloat(name, v[0]);
                case 2 -> j.set(name, v[0], v[1]);
                case 3 -> j.set(name, v[0], v[1], v[2]);
                case 4 -> j.set(name, v[0], v[1], v[2], v[3]);
                default -> j.set(name, v);
            }
        };
    }

    static float smooth(float x) {
        // Clamped smoothstep: 0.25 gives 0.15625, 0.5 gives 0.5, and inputs outside 0..1 give 0 or
        // 1.
        float s = class_3532.method_15363(x, 0f, 1f);
        return s * s * (3f - 2f * s);
    }

    static double[] rotationAngles(float frame) {
        double seconds = frame / 20.0;
        // damp falls from 1 to 0 over the 20 ticks after ascension, scaling the whole angle back
        // to zero; at frame 572 it is 0.5.
        double damp = 1.0 - smooth((frame - ASCENSION_TICK) / 20.0F);
        return new double[]{seconds * 0.9 * damp, seconds * 0.55 * damp, seconds * 0.3 * damp, seconds * 0.18 * damp};
    }

    double pointScale(float frame) {
        // Scale moves between 30 and 8.125 as the 24-tick ascension curve goes from 0 to 1, times
        // TesseractSpell.clampScale(worldSize).
        return class_3532.method_16436(smooth((frame - ASCENSION_TICK) / 24.0F), 30.0, 8.125)
                * TesseractSpell.clampScale(worldSize);
    }

    private void collectSky(RenderContext ctx, List<RenderPass> out, float frame) {
        // Only frames 280 to 466 draw the sky pass.
        if (!(frame < 280.0F) && !(frame > 466.0F)) {
            double[] sky = EffectMath.skyParams(frame, worldSize);
            class_243 center = getFloorCenter();
            // Engine and mouth centres sit above the floor centre at heights sky[0] and sky[3],
            // converted to view space.
            class_243 engine = ctx.toView(new class_243(center.field_1352, floorY + sky[0], center.field_1350));
            class_243 mouth = ctx.toView(new class_243(center.field_1352, floorY + sky[3], center.field_1350));
            float engineRadius = (float) sky[1];
            float twist = (float) sky[2];
            float mouthRadius = (float) sky[4];
            float glow = envelope(frame, 284.0F, 312.0F, 436.0F, 466.0F);
            float open = envelope(frame, 280.0F, 284.0F, 286.0F, 298.0F);
            float seconds = frame / 20.0F;
            float[] engineData = new float[192];
            EngineShape.write(frame, engineData);
            out.add(new RenderPass("tess_sky", j -> {
                j.set("MilkyTop", ShaderRegistry.SAMPLERS.get("MilkyTop"));
                j.set("S0", seconds, glow, twist, open);
                j.set("MouthC", (float) mouth.field_1352, (float) mouth.field_1351, (float) mouth.field_1350, mouthRadius);
                j.set("EngC", (float) engine.field_1352, (float) engine.field_1351, (float) engine.field_1350, engineRadius);
                // The engine axes are fixed to the world axes.
                j.set("EngX", 1.0F, 0.0F, 0.0F);
                j.set("EngY", 0.0F, 1.0F, 0.0F);
                j.set("EngZ", 0.0F, 0.0F, 1.0F);
                j.set("KeyDir", -0.42F, 0.82F, 0.39F);
                j.set("KeyCol", 2.2F, 2.09F, 1.94F);
                j.set("Eng", engineData);
            }));
        }
    }

    private void collectWorld(RenderContext ctx, List<RenderPass> out, float frame) {
        // World pass frames run from 8 to 1262, matching getTotalTicks.
        if (!(frame < WORLD_PASS_START_TICK) && !(frame > 1262.0F)) {
            class_243 ceiling = getCeilingCenter();
            double[] angles = rotationAngles(frame);
            double scale = pointScale(frame);
            // grow is 0 until FLASH_TICK, so all 16 points sit at the ceiling centre and spread
            // out over the next 6 ticks.
            float grow = smooth((frame - FLASH_TICK) / 6.0F);
            // 16 points times 4 floats: view-space position plus p[3] from orbitPoint.
            float[] points = new float[64];
            for (int i = 0; i < 16; i++) {
                double[] p = EffectMath.orbitPoint(i, angles);
                class_243 view = ctx.toView(ceiling.method_1031(p[0] * scale * grow, p[1] * scale * grow, p[2] * scale * grow));
                points[i * 4] = (float) view.field_1352;
                points[i * 4 + 1] = (float) view.field_1351;
                points[i * 4 + 2] = (float) view.field_1350;
                points[i * 4 + 3] = (float) p[3];
            }
            float[] cubes = new float[256];
            class_243 cam = ctx.cameraPos();
            for (int i = 0; i < 64; i++) {
                float[] panel = cellPanels[i];
                boolean opened = panel != null && frame >= cellStartTicks[i];
                // Per cell: seconds since opening (or -1 while closed), panel bottom relative to
                // the camera Y, height, and width, which is cellSize while closed.
                cubes[i * 4] = opened ? (frame - cellStartTicks[i]) / 20.0F : -1.0F;
                cubes[i * 4 + 1] = opened ? (float) (panel[0] - cam.field_1351) : 0.0F;
                cubes[i * 4 + 2] = opened ? panel[1] : 0.0F;
                cubes[i * 4 + 3] = opened ? panel[2] : cellSize;
            }
            class_243 grid = ctx.toView(new class_243(originX, floorY, originZ));
            float fade = envelope(frame, BLOCK_TICK, BLOCK_TICK + 1.5f, 962.0F, 1162.0F);
            float rise = smooth((frame - FLASH_TICK) / 8.0F);
            float snap = smooth((frame - FLASH_TICK + 1.0F) / 2.0F);
            // Each since value is seconds after its event, or -1 before it.
            float sinceFlash = frame >= FLASH_TICK ? (frame - FLASH_TICK) / 20.0F : -1.0F;
            float sinceShear = frame >= SHEAR_START_TICK ? (frame - SHEAR_START_TICK) / 20.0F : -1.0F;
            float sinceFold = frame >= FOLD_START_TICK ? (frame - FOLD_START_TICK) / 20.0F : -1.0F;
            float sinceAscension = frame >= ASCENSION_TICK ? (frame - ASCENSION_TICK) / 20.0F : -1.0F;
            float collapse = envelope(frame, 428.0F, 448.0F, ASCENSION_TICK, 582.0F);
            float burst = smooth((frame - ASCENSION_TICK) / 24.0F);
            // 1 before ascension, then toward 0.4 over 100 ticks, then multiplied down to 0 by 600
            // ticks after ascension.
            float hold = frame < ASCENSION_TICK ? 1.0F
                    : class_3532.method_16439(smooth((frame - ASCENSION_TICK) / 100.0F), 1.0F, 0.4F)
                    * (1.0F - smooth((frame - ASCENSION_TICK - 300.0F) / 300.0F));
            float baseOffset = (float) (baseY - cam.field_1351);
            float ceilingOffset = (float) (ceiling.field_1351 - cam.field_1351);
            float seconds = frame / 20.0F;
            float angle = this.rotation;
            float shearDist = (float) shearDistance(frame);
            float shimmer = envelope(frame, 422.0F, 452.0F, 722.0F, 882.0F);
            float size = (float) worldSize;
            // Example: worldSize 1.23 gives 25.
            float roundedScale = Math.round(20.0 * worldSize);
            // Heights are sent relative to the camera Y, to match the view-space positions above.
            float bottomOffset = (float) (worldMinY + 4 - cam.field_1351);
            out.add(new RenderPass("tess_world", j -> {
                j.set("Pts", points);
                j.set("Cubes", cubes);
                j.set("Grid", grid);
                j.set("P0", seconds, angle, fade, rise);
                j.set("P1", sinceShear, sinceFold, sinceAscension, shearDist);
                j.set("P2", baseOffset, collapse, burst, hold);
                j.set("P3", ceilingOffset, gridSpan, shimmer, size);
                j.set("P4", snap, sinceFlash, roundedScale, bottomOffset);
            }));
        }
    }

    // せん断の移動距離（ブロック）。261tick経過で頭打ち
    static double shearDistance(double frame) {
        // Example: frame 159 is 6.5 s in, ratio 0.498, distance 3.9 + 44.37 * 0.1236 / 3, about
        // 5.7 blocks.
        if (frame < SHEAR_RAMP_TICK) {
            return 0.0;
        }
        double duration = 13.05;
        // Time is counted from tick 29 and capped at 261 ticks (13.05 s), which is the duration:
        // at the cap ratio is 1 and the distance is 0.6 × 13.05 + 3.4 × 13.05 / 3, about
        // 22.6 blocks.
        double seconds = Math.min(frame - SHEAR_RAMP_TICK, 261.0) / 20.0;
        double ratio = seconds / duration;
        return 0.6 * seconds + 3.4 * duration * ratio * ratio * ratio / 3.0;
    }

    @Override
    public void applyPostState(RenderContext ctx, RenderState state) {
        float frame = getTime(ctx);
        float shear = getShearProgress(ctx.partialTick());
        float depth = CinematicController.blend(cinematicTimeline);
        boolean shearing = !Float.isNaN(shear) && depth > 0.001f;

        if (shearing) {
            applyFoldGlow(state, shear, depth);
        }
        // The ground stages stop once the space amount passes one half while shearing.
        if (!shearing || EffectMath.spaceAmount(shear) <= 0.5f) {
            class_243 cam = ctx.cameraPos();
            // strength is 1 while shearing; otherwise it falls linearly with distance from the
            // grid box, reaching its floor of 0.2 at 960 blocks.
            float strength = shearing ? 1f
                    : (float) class_3532.method_15350(1.0 - cam.method_1022(clampToGrid(cam)) / 1200.0, 0.2, 1.0);

            // A 20-tick glow after BLOCK_TICK with exponential decay.
            float ignite = (frame - BLOCK_TICK) / 20f;
            if (ignite >= 0f && ignite < 1f) {
                float fade = (float) Math.exp(-ignite * 6.0);
                state.flash(0xE8F8FF, fade * 0.2f * strength);
                state.bloom = Math.max(state.bloom, (float) Math.exp(-ignite * 4.0) * 0.35f * strength);
            }
            // Flare window around DRIFT_END_TICK, from 280 to 312, followed by a steady shake from
            // 288 to 398.
            float flare = envelope(frame, DRIFT_END_TICK - 10f, DRIFT_END_TICK - 4f,
                    DRIFT_END_TICK + 2f, DRIFT_END_TICK + 22f);
            state.bloom = Math.max(state.bloom, flare * 0.7f * strength);
            state.shake = Math.max(state.shake, flare * 0.25f * strength);

            float hold = envelope(frame, DRIFT_END_TICK - 2f, DRIFT_END_TICK + 18f,
                    BURST_TICK - 4f, BURST_TICK);
            state.shake = Math.max(state.shake, hold * 0.12f * strength);

            float bloom = class_3532.method_15363((frame - BURST_TICK) / 28f, 0f, 1f);
            // From BURST_TICK to FLASH_TICK bloom ramps over 28 ticks, with vignette and shake on
            // its square.
            if (frame >= BURST_TICK && frame < FLASH_TICK) {
                float env = bloom * bloom;
                state.vignette = Math.max(state.vignette, env * 0.8f * strength);
                state.bloom = Math.max(state.bloom, bloom * 1.2f * strength);
                state.shake = Math.max(state.shake, (0.2f + env * 0.9f) * strength);
            }
            // Brief dark window from 423 to 426, just before the flash.
            blackout(state, envelope(frame, BURST_TICK + 25f, BURST_TICK + 26f,
                    BURST_TICK + 27f, BURST_TICK + 28f) * 0.6f, 0f);

            float st = (frame - FLASH_TICK) / 20f;
            // For 2.5 s after FLASH_TICK: a white hit for the first 0.05 s, then the flare frames
            // at 12 fps, with the palette cycling 9 entries per second.
            if (st >= 0f && st < 2.5f) {
                if (st < 0.05f) {
                    state.flash(0xFFFFFF, 5.0f * strength);
                } else if (st - 0.05f < FLARE_FRAMES.length * FRAME_STEP) {
                    addFrames(state, st - 0.05f, getFloorCenter().method_1031(0.0, 40.0, 0.0), strength, FRAME_STEP, FLARE_FRAMES);
                    state.stutterFps = state.stutterFps > 0f ? Math.min(state.stutterFps, 12f) : 12f;
                }
                state.flash(PALETTE[(int) (st * 9) % PALETTE_SIZE], (float) Math.exp(-st * 5.0) * 0.7f * strength);
                state.shake = Math.max(state.shake, envelope(st, 0f, 0.02f, 0.6f, 2.0f) * 1.5f * strength);
                state.aberration = Math.max(state.aberration, 0.8f * envelope(st, 0f, 0.1f, 0.8f, 2.5f));
            }

            float charge = envelope(frame, SHEAR_START_TICK, SHEAR_START_TICK + 4f,
                    FOLD_START_TICK - 2f, FOLD_START_TICK);
            // Shake grows with time since SHEAR_START_TICK across the charge window from 438 to
            // 462.
            state.shake = Math.max(state.shake, charge * (0.2f + 0.4f * (frame - SHEAR_START_TICK) / 24f) * strength);
            state.bloom = Math.max(state.bloom, charge * 0.5f * strength);
            state.vignette = Math.max(state.vignette, charge * charge * 0.25f * strength);

            // Dark window from 457 to 462, before the fold.
            blackout(state, envelope(frame, FOLD_START_TICK - 5f, FOLD_START_TICK - 3f,
                    FOLD_START_TICK - 1f, FOLD_START_TICK) * 0.6f, 0f);

            float st2 = (frame - FOLD_START_TICK) / 20f;
            // One sever burst at FOLD_START_TICK, then four fold bursts at 474, 494, 514 and 534,
            // each rotating FOLD_FRAMES by its index.
            applyBurst(state, st2, SEVER_FRAMES, 0, getFloorCenter().method_1031(0.0, 10.0, 0.0), strength, 1f);
            for (int i = 0; i < 4; i++) {
                applyBurst(state, (frame - 474f - i * 20) / 20f, FOLD_FRAMES, i,
                        getFloorCenter().method_1031(0.0, 60.0, 0.0), strength, 0.7f * (0.9f + 0.1f * i));
            }
            float cq = envelope(frame, FOLD_START_TICK + 12f, FOLD_START_TICK + 18f,
                    FOLD_START_TICK + 90f, FOLD_START_TICK + 100f);
            state.shake = Math.max(state.shake, cq * 0.2f * strength);
            state.aberration = Math.max(state.aberration, cq * 0.35f);

            // Dark window from 554 to 562, before ascension.
            blackout(state, envelope(frame, ASCENSION_TICK - 8f, ASCENSION_TICK - 5f,
                    ASCENSION_TICK - 1f, ASCENSION_TICK) * 0.7f, 0f);

            float st3 = (frame - ASCENSION_TICK) / 20f;
            // The 8-second ascension stage is not scaled by strength, unlike the earlier stages.
            if (st3 >= 0f && st3 < 8f) {
                if (st3 < 0.06f) {
                    state.flash(0xFFFFFF, 6.5f);
                } else if (st3 - 0.06f < FLASH_FRAMES.length * FRAME_STEP) {
                    addFrames(state, st3 - 0.06f, getCeilingCenter(), 1f, FRAME_STEP, FLASH_FRAMES);
                    int k = (int) ((st3 - 0.06f) / FRAME_STEP);
                    state.stutterFps = state.stutterFps > 0f ? Math.min(state.stutterFps, 12f) : 12f;
                    state.vignette = Math.max(state.vignette, k % 2 == 0 ? 1f : 0.3f);
                    state.bloom = Math.max(state.bloom, k % 2 == 0 ? 0.5f : 1.8f);
                }
                state.flash(PALETTE[(int) (st3 * 5) % PALETTE_SIZE], (float) Math.exp(-st3 * 2.5) * 0.9f);
                state.shake = Math.max(state.shake, envelope(st3, 0f, 0.02f, 1.0f, 1.8f) * 1.9f);
                state.aberration = Math.max(state.aberration, 1.1f * envelope(st3, 0f, 0.1f, 3.0f, 8.0f));
                state.exposure = Math.max(state.exposure, 1f + 1.2f * envelope(st3, 0f, 0.1f, 2.0f, 6.0f));
                state.grain = Math.max(state.grain, 0.2f * envelope(st3, 0.5f, 1.0f, 3.0f, 6.0f));
            }
        }
    }

    // 白フラッシュ→コマ送り（offset分ずらす）→色残光の一連
    private static void applyBurst(RenderState state, float st, int[] frames, int offset, class_243 at,
            float strength, float scale) {
        // st is seconds since the burst, and only 0 up to 2.5 has any effect.
        if (!(st < 0f) && !(st >= 2.5f)) {
            if (st < 0.05f) {
                state.flash(0xFFFFFF, 4.5f * strength * scale);
            } else if (st - 0.05f < frames.length * FRAME_STEP) {
                int[] rotated = new int[frames.length];
                for (int i = 0; i < rotated.length; i++) {
                    // Rotation by offset: FOLD_FRAMES with offset 1 becomes {27, 35, 31, 33}.
                    rotated[i] = frames[(i + offset) % frames.length];
                }
                addFrames(state, st - 0.05f, at, strength, FRAME_STEP, rotated);
                int k = (int) ((st - 0.05f) / FRAME_STEP);
                state.stutterFps = state.stutterFps > 0f ? Math.min(state.stutterFps, 12f) : 12f;
                state.vignette = Math.max(state.vignette, (k % 2 == 0 ? 0.9f : 0.25f) * strength);
            }
            // The palette runs 9 entries per second, shifted two entries per offset.
            state.flash(PALETTE[(int) (st * 9.0f + offset * 2) % PALETTE_SIZE], (float) Math.exp(-st * 5.0) * 0.8f * strength);
            state.shake = Math.max(state.shake, envelope(st, 0f, 0.02f, 0.5f, 2.0f) * 1.2f * strength * scale);
            state.bloom = Math.max(state.bloom, envelope(st, 0f, 0.02f, 0.4f, 1.5f) * 1.2f * strength);
            state.aberration = Math.max(state.aberration, 0.75f * envelope(st, 0f, 0.1f, 1.0f, 2.5f));
        }
    }

    private void applyFoldGlow(RenderState state, float shear, float depth) {
        // Driven by shear progress rather than ticks; each window below is bounded by four
        // progress values.
        float space = EffectMath.spaceAmount(shear) * depth;
        state.spaceMix = Math.max(state.spaceMix, space);
        if (space > 0.001f) {
            state.aberration = Math.max(state.aberration, 0.6f);
        }
        float dim = envelope(shear, 62f, 72f, 108f, 118f);
        state.vignette = Math.max(state.vignette, dim * 0.25f);
        float hit = envelope(shear, 118f, 121f, 124f, 130f);
        state.bloom = Math.max(state.bloom, hit * 1.6f);
        state.shake = Math.max(state.shake, hit * 0.25f);
        state.flash(0xF0E8FF, hit * 0.15f);
        float flicker = envelope(shear, 150f, 154f, 160f, 180f);
        state.shake = Math.max(state.shake, flicker * 0.2f);
        float swell = envelope(shear, 210f, 230f, 256f, 262f);
        state.vignette = Math.max(state.vignette, swell * 0.18f);
        state.shake = Math.max(state.shake, swell * 0.15f);
        float snap = envelope(shear, 248f, 249f, 250f, 256f);
        state.bloom = Math.max(state.bloom, snap * 1.2f);
        state.flash(0xFFFFFF, snap * 0.3f);
        float surge = envelope(shear, 262f, 270f, 288f, 290f);
        state.vignette = Math.max(state.vignette, surge * 0.7f);
        state.shake = Math.max(state.shake, surge * 0.35f);
        float kick = envelope(shear, 288f, 290f, 291f, 296f);
        state.bloom = Math.max(state.bloom, kick * 0.8f);
        float rise = class_3532.method_15363((shear - 336f) / 22f, 0f, 1f);
        if (shear >= 336f && shear < 358f) {
            state.vignette = Math.max(state.vignette, rise * rise * 0.6f);
        }
        state.flash(0xFFFFFF, envelope(shear, 357f, 358f, 358.6f, 362f) * 1.2f);
    }

    @Override
    Transform transformAt(float frame) {
        float t = elapsed + frame;
        // Keyframes of {tick, pitch}; between two keys the pitch blends with smooth, and outside 0
        // to 652 it takes the last key's -0.35.
        float[][] keys = {{0, -0.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.7f}, {40, -2.7f},
                {60, -1.3f}, {622, -1.3f}, {652, -0.35f}};
        float pitch = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++) {
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                float s = smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0]));
                pitch = class_3532.method_16439(s, keys[i][1], keys[i + 1][1]);
                break;
            }
        }
        // The weight ramps in over 3 ticks and drops to zero between 648 and 656.
        float spin = envelope(t, 0, 3, FADE_END_TICK + 56f, FADE_END_TICK + 64f);
        return Transform.of(pitch, -0.12f, 0f).withWeight(spin);
    }

    @Override
    boolean inPreFlash(class_243 pos) {
        // True during the two dark windows, 457 to 461 and 554 to 561, for positions within
        // FADE_DISTANCE of the grid box.
        return ((elapsed >= FOLD_START_TICK - 5 && elapsed < FOLD_START_TICK)
                || (elapsed >= ASCENSION_TICK - 8 && elapsed < ASCENSION_TICK))
                && pos.method_1022(clampToGrid(pos)) < FADE_DISTANCE;
    }

    @Override
    public void drawLabels(class_332 g, RenderContext ctx) {
        float t = getTime(ctx);
        class_310 mc = ctx.client();
        // Labels show from tick 9 up to 601, and only within 300 blocks of the grid box.
        if (mc.field_1724 == null || t < BLOCK_TICK || t >= FADE_END_TICK + 10f) {
            return;
        }
        class_243 eye = mc.field_1724.method_73189();
        if (eye.method_1022(clampToGrid(eye)) > 300.0) {
            return;
        }
        float s = ShearTextMetrics.guiWidth(g) / 2f;
        TextRenderer.Color grad = TextRenderer.gradient(t * 0.03f, 1.6f, 0.2f, 1.0f);
        TextRenderer.Color accent = TextRenderer.Color.of(0xB0F2F5FA);
        // Alpha ramps in over 8 ticks after BLOCK_TICK and fades out over the 10 ticks after
        // ASCENSION_TICK + 30.
        float a = class_3532.method_15363((t - BLOCK_TICK) / 8f, 0f, 1f)
                * (1f - class_3532.method_15363((t - ASCENSION_TICK - 30f) / 10f, 0f, 1f));

        String head;
        String sub;
        if (t < FOLD_START_TICK) {
            head = "DIMENSIONAL SHEAR INBOUND";
            // The countdown is in seconds of real time: t = 262 with timeScale 1 gives 10.00.
            sub = String.format(Locale.ROOT, "T−%05.2f   64 CELLS",
                    (FOLD_START_TICK - t) / 20f / timeScale);
        } else {
            int exposed = 0;
            for (int c = 0; c < cellStartTicks.length; c++) {
                if (t >= cellStartTicks[c]) {
                    exposed++;
                }
            }
            // SEVERED for the first 12 fold ticks, ASCENSION until ASCENSION_TICK, then FOLDED;
            // the cell count counts cells whose start tick has passed.
            head = t < FOLD_START_TICK + 12 ? "SEVERED"
                    : t < ASCENSION_TICK ? "ASCENSION" : "FOLDED";
            sub = t < ASCENSION_TICK
                    ? String.format(Locale.ROOT, "%02d / %02d CELLS", exposed, 64)
                    : "W-AXIS LOCKED";
        }
        TextRenderer.drawPanel(g, s, 40f,
                TextRenderer.measure(g, TextRenderer.Style.LABEL, head, 1.1f, 2.6f) * 0.5f + 70f,
                24f, a * 0.45f);
        TextRenderer.draw(g, TextRenderer.Style.LABEL, head, s, 34f, 0.5f, 1.1f, 2.6f,
                grad, a, 1f);
        TextRenderer.draw(g, TextRenderer.Style.MONO, sub, s, 50f, 0.5f, 0.85f, 0.4f,
                accent, a, 1f);
    }
}
