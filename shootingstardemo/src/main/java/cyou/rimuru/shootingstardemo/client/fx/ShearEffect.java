/*
 * Drives a client-side spell effect over a square area split into an 8×8 grid of cells. Each tick
 * it samples terrain heights, cuts cells at their scheduled ticks into spans and 16-block boxes,
 * spawns particles, shakes the screen and advances a sound timeline. Each frame it builds shader
 * passes, post-effect settings and a HUD title from the same tick constants. The state that tick()
 * fills (cellSpans, cellBlocks, cellShelves, topY, built) is read by the render, box and query
 * methods, so those return little until tick SEG_E - 1 runs finishSurfaces. play() constructs the
 * effect, registers it with ScreenShake and starts the cinematic or an announcement.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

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

import cyou.rimuru.shootingstardemo.client.cinematic.CinematicMode;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicRenderer;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicSequence;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicTrack;
import cyou.rimuru.shootingstardemo.client.render.PostEffects;
import cyou.rimuru.shootingstardemo.client.render.RenderPass;
import cyou.rimuru.shootingstardemo.client.render.ShaderTexture;
import cyou.rimuru.shootingstardemo.client.render.UniformSink;
import cyou.rimuru.shootingstardemo.net.SpellEffectPacket;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;
import cyou.rimuru.shootingstardemo.star.StrikeType;
import cyou.rimuru.shootingstardemo.star.TesseractSpell;

public final class ShearEffect extends ShearEffectBase {
    /**
     * Tick markers shared by tick(), the render passes and the post effects. For example, shear
     * particles run for ticks 438 to 461, finishSurfaces runs at 461, the fold burst fires at 562,
     * and the title is hidden from tick 602 on.
     */
    static final int SEG_A = 7, SEG_B = 9, SEG_C = 29, SEG_D = 438, SEG_E = 462, FOLD_TICK = 562, LAST_TICK = 592;
    /**
     * GRID_DIM sizes the per-cell arrays (8 × 8 = 64), while GRID_SIDE splits indices into column
     * and row. The two must stay equal, or cell indices will not match array slots.
     */
    static final int GRID_DIM = 8;

    /**
     * HOLD_TICK, FLASH_TICK and DUST_TICK key the post-effect windows; DUST_TICK also fires the
     * radial dust burst and starts the fold points growing in renderWorld.
     */
    static final int   HOLD_TICK  = 290, FLASH_TICK = 398, DUST_TICK = 426, GRID_SIDE = 8;
    /**
     * Colour sequence for the strobe after the dust flash; its length times STEP_SIZE sets how
     * long that strobe lasts, 2 × 1/12 s here.
     */
    private static final int[] PULSE_A    = {0x21, 0x23};
    /**
     * Length in seconds of one strobe step; 1/12 s matches the frame-rate cap of 12 set while a
     * strobe runs.
     */
    private static final float STEP_SIZE = 1f / 12f;
    /**
     * RING_SEQ drives the flash at SEG_E, SPARK_SEQ the four follow-up flashes (each rotated by
     * its index), and FINALE_SEQ the strobe at FOLD_TICK.
     */
    private static final int[] RING_SEQ   = {0x1E, 0x23, 0x22, 0x1E, 0x1B, 0x20},
            SPARK_SEQ  = {0x21, 0x1B, 0x23, 0x1F},
            FINALE_SEQ = {0x23, 0x21, 0x1B, 0x22, 0x1E, 0x1D, 0x20, 0x1F, 0x1C, 0x23};
    /**
     * Phase boundaries in ticks handed to SoundTimeline; the index that poll returns is used
     * directly as an index into TESS_RW_SOUNDS. Entry 0 is also played explicitly at tick 0.
     */
    private static final int[] PHASE_TICKS = {0, 55, 148, 207, 288, 333, 353, 397, 423, 456, 470, 491, 508, 527, 554, 586};
    private static final int   ALT_DEPTH = 3;
    /**
     * Volume is clamp((2800 - dist) / 1400, 0, 1): full within 1400 blocks, silent from 2800. For
     * example, dist 2100 gives 0.5.
     */
    private static final double FADE_RANGE = 1400, FADE_START = 2800;

    /**
     * Static and shared by all instances. play() clears it, playSound appends one entry per sound,
     * and getDebugLog reads it.
     */
    private static final StringBuilder DEBUG_LOG = new StringBuilder();

    /**
     * Seven colours. Callers pick an index from diagonal position as (dx + dz) * 7 / (2 * extent +
     * 1), which stays in 0..6 because dx + dz never exceeds 2 * extent.
     */
    static final int[] PALETTE = {
            0xFF222C, 0xFF8010, 0xFFE21E, 0x28EC54,
            0x1C84FF, 0x5430FF, 0xBA3CFF
    };

    /**
     * scale comes from the packet power. extent is the side of the square in blocks, and cellSize
     * is extent / 8 by integer division, so any remainder of the side lies outside every cell.
     */
    final double  scale;
    final int     extent, cellSize, ceilingOffset;
    private final SoundTimeline timeline;
    /**
     * True only when a local player exists and its id equals the caster id in the packet.
     */
    public final boolean isOwner;

    private final CinematicRenderer renderer;

    /**
     * originX and originZ are the aligned corner of the grid. baseY is the floored origin height,
     * and surfaceY is the floor level derived from it.
     */
    private final int baseY, surfaceY; private final int originX, originZ;
    /**
     * cellTimes holds the tick at which each cell is cut. cellHeights starts at baseY and is
     * raised by sampleCellHeights to the highest sampled terrain, never below surfaceY.
     */
    private final int[] cellTimes, cellHeights;
    private final int[] cellTops; private final int worldBottom;
    /**
     * cellSpans holds {bottom y, height, width} once a cell is cut and stays null otherwise.
     * cellShelves holds the int spans computeSpan gave every cell at SEG_E - 1, used as a preview
     * for cells not yet cut.
     */
    private final float[][] cellSpans; private final int[][] cellShelves;
    /**
     * Per-cell lists of boxes from TesseractSpell.blocksOf. Indices 3 to 5 are the minimum corner
     * of a 16-block cube, and index 7 feeds the spark colour.
     */
    private final List<int[]>[] cellBlocks;

    private final CinematicTrack cinematic;
    /**
     * Set once by finishSurfaces. forEachBox and getLowestY return nothing or NaN until then.
     */
    private boolean built;
    /**
     * Running total of boxes created across every cut cell.
     */
    int blockCount;
    /**
     * Ceiling of the effect column. It is first computed with no ring bound and then recomputed in
     * finishSurfaces from the inner-ring shelves; it positions the fold centre and bounds
     * clampToBox.
     */
    private int topY;

    /**
     * Maps a packed (x, z) column to the lowest bottom y of any box covering it. The default
     * Integer.MAX_VALUE means no box, so height sampling can tell box blocks from terrain.
     */
    private final Long2IntOpenHashMap columnMinHeight;

    private EffectSound currentSound;
    /**
     * Set only when sampling found at least one column above the world bottom; computeSpan refuses
     * cells without it.
     */
    private final boolean[] cellHasSurface;


    public int getBlockCount() {
        return blockCount;
    }

    /**
     * Order matters: speed from the base constructor feeds the timeline, cellSize needs extent,
     * and surfaceY needs worldBottom. Without a loaded level the world bounds fall back to -64 and
     * 319.
     */
    ShearEffect(SpellEffectPacket packet) {
        super(packet);
        timeline = new SoundTimeline(PHASE_TICKS, speed);
        cellBlocks = new List[GRID_DIM * GRID_DIM];
        columnMinHeight = new Long2IntOpenHashMap();
        cellHasSurface = new boolean[GRID_DIM * GRID_DIM];
        cellSpans = new float[GRID_DIM * GRID_DIM][];
        cellShelves = new int[GRID_DIM * GRID_DIM][];
        cellTimes = TesseractSpell.cellTimes();
        cellHeights = new int[GRID_DIM * GRID_DIM];
        cellTops = new int[GRID_DIM * GRID_DIM];
        class_310 client = class_310.method_1551();
        scale = TesseractSpell.scaleOf(StrikeType.TESSERACT.tuning().valueAt(packet.getPower()));
        extent = TesseractSpell.extentOf(scale);
        cellSize = extent / GRID_SIDE;
        ceilingOffset = TesseractSpell.ceilingOf(scale);
        // Read through super because this class overrides getCinematic to return this same field,
        // which is still null at this point.
        cinematic = super.getCinematic();
        isOwner = client.field_1724 != null && client.field_1724.method_5628() == packet.getCasterId();
        originX = TesseractSpell.alignOrigin(origin.field_1352, extent);
        originZ = TesseractSpell.alignOrigin(origin.field_1350, extent);
        baseY = class_3532.method_15357(origin.field_1351);
        worldBottom = client.field_1687 != null ? client.field_1687.method_31607() : -64;
        int topLimit = client.field_1687 != null ? client.field_1687.method_31600() - 1 : 319;
        surfaceY = TesseractSpell.surfaceY(baseY, scale, worldBottom);
        // First ceiling with Integer.MAX_VALUE as the ring bound; finishSurfaces replaces it once
        // shelf heights are known.
        topY = TesseractSpell.clampTop(surfaceY + ceilingOffset, TesseractSpell.foldRadius(scale), Integer.MAX_VALUE, topLimit);
        Arrays.fill(cellHeights, baseY);
        columnMinHeight.defaultReturnValue(Integer.MAX_VALUE);
        // Column is i % 8 and row is i / 8, so index 10 is column 2, row 1.
        for (int i = 0; i < cellTops.length; i++)
            cellTops[i] = TesseractSpell.cellTop(surfaceY, i % GRID_DIM, i / GRID_DIM, scale, worldBottom);
        renderer = new CinematicRenderer(this);
    }


    /**
     * Entry point. It builds the effect, sets the sound pitch for the "tess_" prefix, clears the
     * debug log and registers the effect for screen shake. It then starts a cinematic scaled by
     * speed, or, for a non-owner with no cinematic, announces the strike; an owner without a
     * cinematic gets neither.
     */
    public static void play(StrikeType strike, SpellEffectPacket packet) {

        ShearEffect effect = new ShearEffect(packet);
        SoundPitch.set("tess_", effect.speed);
        DEBUG_LOG.setLength(0);
        ScreenShake.register(effect);
        if (CinematicMode.shouldPlay(effect.isOwner, effect.previewing))
            CinematicMode.start(CinematicSequence.create(effect.getCinematic(), effect).withSpeed(effect.speed));
        else if (!effect.isOwner) StrikeAnnouncer.announce(strike, false, effect.getSource());
    }

    @Override protected int getDuration() { return 1262; }
    /**
     * At least 3000 blocks, growing to extent + 1000 for very large areas.
     */
    @Override public double getRenderDistance()  { return Math.max(3000.0, extent + 1000.0); }

    public double getScale() {
        return scale;
    }

    @Override
    public CinematicTrack getCinematic() {
        return cinematic;
    }

    /**
     * While the cinematic is more than half applied, sounds are played as if the listener stood
     * inside the area, at distance 0 and full volume.
     */
    boolean isDimmed() {
        return CinematicMode.strength(cinematic) > 0.5f;
    }

    float getFade(float partialTick) {
        return CinematicMode.fadeAt(cinematic, partialTick);
    }

    @Override
    protected void tick(class_310 client, class_638 level, int tick) {
        // Heights are sampled every 10 ticks and once more at SEG_E - 1, so finishSurfaces on the
        // same tick sees fresh heights. Sampling must run first.
        if (tick % 10 == 0 || tick == SEG_E - 1) sampleCellHeights(level, tick);
        if (tick == SEG_E - 1) finishSurfaces(level);
        class_243 cam = clampToBox(ScreenShake.listenerPos());
        // Shader textures are reloaded at the first tick, only for the caster or a preview.
        if (tick == 0 && (isOwner || previewing)) SpaceTextures.TEXTURES.values().forEach(ShaderTexture::reload);

        if (tick == PHASE_TICKS[0]) {
            // The distance from the listener to the nearest point of the box is 0 anywhere inside
            // it.
            playSound(SoundRegistry.TESS_RW_SOUNDS[0], isDimmed() ? 0 : ScreenShake.listenerPos().method_1022(cam));
            timeline.start();
        }
        // Also called every frame from collectPasses with fractional time; the timeline's poll
        // decides whether a phase boundary has been crossed.
        updateSound(tick);

        // At tick 9, 280 dust particles are spread along the four edges: i % 4 picks the edge (0
        // is z = originZ, 1 is x = originX + extent, 2 is z = originZ + extent, 3 is x = originX)
        // and offset picks the spot along it. Colour follows the diagonal, so the far corner gets
        // index 6.
        if (tick == 9) {
            for (int i = 0; i < 280; i++) {
                double offset = random.method_43058() * extent;
                int side = i % 4;
                double x = side == 0 ? originX + offset : side == 1 ? originX + extent : side == 2 ? originX + offset : originX;
                double z = side == 0 ? originZ : side == 1 ? originZ + offset : side == 2 ? originZ + extent : originZ + offset;
                spawnParticle(level, dust(PALETTE[(int) ((x - originX + z - originZ) * 7 / (2.0 * extent + 1))], 1.4f),
                        groundAt(level, x, z).method_1031(0, 0.5, 0), 0, 0.2 + random.method_43058() * 0.6, 0);
            }
        }

        // A radial burst of 500 particles from points within extent / 2 of the floor centre,
        // moving outward at 2 to 7 blocks per tick. Every fifth particle is white.
        if (tick == DUST_TICK) {
            ScreenShake.shake(getFloorCenter(), 1.6f, 1600);
            class_243 centre = getFloorCenter();
            for (int i = 0; i < 500; i++) {
                double angle = random.method_43058() * Math.PI * 2;
                double speedOut = 2 + random.method_43058() * 5;
                double radius = extent * 0.5 * random.method_43058();
                class_243 spawn = groundAt(level, centre.field_1352 + Math.cos(angle) * radius, centre.field_1350 + Math.sin(angle) * radius);
                spawnParticle(level, dust(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % PALETTE.length], 1.6f + random.method_43057() * 2f),
                        spawn.method_1031(0, 0.5, 0), Math.cos(angle) * speedOut, 0.2 + random.method_43058() * 0.8, Math.sin(angle) * speedOut);
            }
        }

        // Shear particles run on each tick from SEG_D up to SEG_E - 1.
        if (tick >= SEG_D && tick < SEG_E) spawnShear(level, tick);
        if (tick == SEG_E) ScreenShake.shake(getFloorCenter(), 1.4f, 1200);

        // Four follow-up shakes at SEG_E + 12, +32, +52 and +72, with strength rising 1, 1.25,
        // 1.5, 1.75.
        for (int i = 0; i < 4; i++)
            if (tick == SEG_E + 12 + i * 20) ScreenShake.shake(getFloorCenter(), 1 + 0.25f * i, 1200);

        // At its own tick each cell is cut, then bursts if a span was made and emits box particles
        // if boxes were made. Sparks follow every third tick for 39 ticks, and falling dust every
        // second tick for 119 ticks. A cell whose span stayed null gets nothing.
        for (int cell = 0; cell < cellTimes.length; cell++) {
            if (tick == cellTimes[cell]) {
                buildCellColumns(level, cell);
                if (cellSpans[cell] != null) spawnCellBurst(level, cell);
                if (cellBlocks[cell] != null) spawnBlockParticles(level, cell);
            }
            if (cellBlocks[cell] != null && tick > cellTimes[cell] && tick < cellTimes[cell] + 40 && tick % 3 == 0)
                spawnSparks(level, cell);
            if (cellSpans[cell] != null && tick > cellTimes[cell] && tick < cellTimes[cell] + 120 && tick % 2 == 0)
                spawnCellDust(level, cell, tick - cellTimes[cell]);
        }
        // Rising dust from SEG_E up to FOLD_TICK + 59.
        if (tick >= SEG_E && tick < FOLD_TICK + 60) spawnDust(level, tick);

        // The fold burst: 700 particles start up to 6 blocks from the fold centre along random
        // unit directions and fly outward at 1.5 to 5.5 blocks per tick.
        if (tick == FOLD_TICK) {
            ScreenShake.shake(getFoldCenter(), 1.9f, 1600);
            class_243 centre = getFoldCenter();
            for (int i = 0; i < 700; i++) {
                class_243 dir = new class_243(jitter(1), jitter(1), jitter(1)).method_1029();
                double reach = 1.5 + random.method_43058() * 4;
                spawnParticle(level, dust(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % PALETTE.length], 2f + random.method_43057() * 2.5f),
                        centre.method_1019(dir.method_1021(random.method_43058() * 6)), dir.field_1352 * reach, dir.field_1351 * reach, dir.field_1350 * reach);
            }
        }
        // Lingering drift around the fold centre on every third tick for 599 ticks after the fold.
        if (tick > FOLD_TICK && tick < FOLD_TICK + 600 && tick % 3 == 0) {
            class_243 centre = getFoldCenter();
            spawnParticle(level, dust(PALETTE[random.method_43048(PALETTE.length)], 0.8f),
                    centre.method_1031(jitter(9), jitter(9), jitter(9)), jitter(0.02), jitter(0.02), jitter(0.02));
        }
    }

    /**
     * poll returns a non-negative index only when a phase boundary has been reached, so repeated
     * calls from ticks and frames play each phase sound once, as far as the timeline's own
     * bookkeeping allows.
     */
    private void updateSound(float time) {
        int idx = timeline.poll(time);
        if (idx >= 0) playSound(SoundRegistry.TESS_RW_SOUNDS[idx],
                isDimmed() ? 0 : ScreenShake.listenerPos().method_1022(clampToBox(ScreenShake.listenerPos())));
    }

    /**
     * Each sound replaces the previous one. Volume falls off with distance, and an entry
     * "elapsed:path@volume~drift" is logged. Below volume 0.01 the current sound is faded out and
     * nothing new starts. Otherwise the old sound gets fadeOut(3) and the new one is played and
     * kept.
     */
    private void playSound(class_3414 sound, double dist) {
        float vol = (float) class_3532.method_15350((FADE_START - dist) / FADE_RANGE, 0, 1);
        DEBUG_LOG.append(DEBUG_LOG.isEmpty() ? "" : " ").append(elapsed)
                .append(':').append(sound.method_14833().method_12832())
                .append(String.format(Locale.ROOT, "@%.2f~%+d", vol, timeline.drift()));
        if (vol < 0.01f) { if (currentSound != null) { currentSound.fadeOut(3); currentSound = null; } return; }
        // keep needs a current sound that method_4793 reports false for and the sound manager
        // still reports through method_4877. Only then does the new sound get 3 instead of 0, the
        // same count given to fadeOut.
        boolean keep = currentSound != null && !currentSound.method_4793() && class_310.method_1551().method_1483().method_4877(currentSound);
        EffectSound next = new EffectSound(
                speed, sound.method_14833(), vol, keep ? 3 : 0,
                class_1113.class_1114.field_5478, 0d, 0d, 0d, true);
        if (currentSound != null) currentSound.fadeOut(3);
        class_310.method_1551().method_1483().method_4873(next);
        currentSound = next;
    }

    public static String getDebugLog() { return DEBUG_LOG.toString(); }

    @Override
    protected void stopSounds() {
        if (currentSound != null) {
            class_310.method_1551().method_1483().method_4870(currentSound);
            currentSound = null;
        }
    }

    /**
     * Returns the nearest point of the effect column, with x and z clamped to the grid square and
     * y clamped to [baseY, topY]. For a point inside, distance to the result is 0; a point 50
     * blocks west of the square comes back on its west edge, 50 blocks away.
     */
    class_243 clampToBox(class_243 pos) {
        double x = class_3532.method_15350(pos.field_1352, originX, originX + extent), z = class_3532.method_15350(pos.field_1350, originZ, originZ + extent);
        return new class_243(x, class_3532.method_15350(pos.field_1351, baseY, topY), z);
    }

    // distance fallen: linear part plus a cubic term, held after 261 ticks
    static double fallDistance(double time) {
        if (time < SEG_C) return 0;
        // t is seconds since SEG_C, capped at 261 ticks (13.05 s), so ratio reaches 1 exactly at
        // the cap. Example: at tick 290 or later the result is 0.6 × 13.05 + 3.4 × 13.05 / 3 =
        // 7.83 + 14.79 = 22.62.
        double span = 13.05, t = Math.min(time - SEG_C, 261) / 20.0,
                ratio = t / span;
        return 0.6 * t + 3.4 * span * ratio * ratio * ratio / 3;
    }

    /**
     * Raises each cell's height to the highest terrain found on a sparse sample grid. A cell is
     * frozen from 30 ticks before its cut time, so heights stop changing as it is about to cut.
     * The step is max(4, cellSize / 16); for cellSize 32 that is 4, giving 8 × 8 samples.
     */
    private void sampleCellHeights(class_638 level, int limit) {
        for (int cell = 0; cell < cellHeights.length; cell++) {
            if (limit >= cellTimes[cell] - 30) continue;
            int x0 = originX + (cell % GRID_SIDE) * cellSize, z0 = originZ + (cell / GRID_SIDE) * cellSize;
            int top = Integer.MIN_VALUE, step = Math.max(4, cellSize / 16);
            for (int x = x0; x < x0 + cellSize; x += step)
                for (int z = z0; z < z0 + cellSize; z += step) {
                    int h = level.method_8624(class_2902.class_2903.field_13197, x, z),
                            minH = columnMinHeight.get(packColumn(x, z));
                    // If the heightmap top is at or above the bottom of a box already placed in
                    // this column, the box itself is being seen, so the scan restarts below it to
                    // find the terrain underneath.
                    if (h >= minH) h = findTopSolid(level, x, z, minH);
                    // Columns at or just above the world bottom are treated as empty and ignored.
                    if (h > level.method_31607() + 1) top = Math.max(top, h + 1);
                }
            // A cell with no usable sample keeps its previous height and leaves cellHasSurface
            // unchanged.
            if (top != Integer.MIN_VALUE) { cellHeights[cell] = Math.max(top, surfaceY); cellHasSurface[cell] = true; }
        }
    }

    /**
     * Returns {pos0, pos1, width, spanY} or null. min is the cell's height above surfaceY, capped
     * by the world top. Null when that is 1 or less, or when no surface was ever sampled. For cut
     * kind 3 the span height becomes cellSize and the width shrinks to min(min, cellSize).
     */
    private int[] computeSpan(int cell, int limitY) {
        int col = cell % GRID_SIDE, row = cell / GRID_SIDE, min = Math.min(cellHeights[cell] - surfaceY, limitY - surfaceY);
        if (min <= 1 || !cellHasSurface[cell]) return null;
        int kind = TesseractSpell.cutKind(level, col, row, min, cellSize, scale, surfaceY, limitY), spanY = kind == 3 ? cellSize : min;
        int[] pos = TesseractSpell.spanOf(level, col, row, scale, surfaceY, spanY, limitY);
        return new int[]{pos[0], pos[1], kind == 3 ? Math.min(min, cellSize) : cellSize, spanY};
    }

    /**
     * Uses span[3] (span height) and span[1]; the block layout is left to TesseractSpell.blocksOf
     * with the cell's world corner and the ceiling y.
     */
    private List<int[]> createBlocks(int cell, int[] span, int limitY) {
        int col = cell % GRID_SIDE, row = cell / GRID_SIDE;
        return TesseractSpell.blocksOf(level, col, row, cellSize, span[3], span[1], originX + col * cellSize, originZ + row * cellSize,
                surfaceY + ceilingOffset, limitY);
    }

    // [x0, y0, z0, x1, y1, z1, startTime]
    public void forEachBox(Consumer<double[]> consumer) {
        class_638 world = class_310.method_1551().field_1687;
        // Nothing is reported before finishSurfaces or without a loaded level.
        if (world == null || !built) return;
        int limitY = world.method_31600() - 1;
        for (int cell = 0; cell < cellHeights.length; cell++) {
            double x = originX + (cell % GRID_SIDE) * cellSize, z = originZ + (cell / GRID_SIDE) * cellSize;
            float[] span = cellSpans[cell];
            if (span != null) {
                // Cut cells report their span box and each of their block boxes, all tagged with
                // the cell's cut tick.
                consumer.accept(new double[]{x, span[0], z, x + cellSize, span[0] + span[1], z + cellSize, cellTimes[cell]});
                if (cellBlocks[cell] != null)
                    for (int[] box : cellBlocks[cell]) consumer.accept(toBox(box, cellTimes[cell]));
            } else if (cellTimes[cell] >= elapsed) {
                int[] shelf = cellShelves[cell];
                if (shelf == null) continue;
                // shelf and its blocks for a cell that is not cut yet
                consumer.accept(new double[]{x, shelf[0], z, x + cellSize, shelf[0] + shelf[1], z + cellSize, cellTimes[cell]});
                // The preview boxes are rebuilt through createBlocks on every call rather than
                // stored.
                for (int[] box : createBlocks(cell, shelf, limitY)) consumer.accept(toBox(box, cellTimes[cell]));
            }
        }
        // Last, a cube one block wider than the fold radius around the fold centre, tagged with
        // FOLD_TICK.
        class_243 center = getFoldCenter();
        double r = TesseractSpell.foldRadius(scale) + 1;
        consumer.accept(new double[]{center.field_1352 - r, center.field_1351 - r, center.field_1350 - r, center.field_1352 + r, center.field_1351 + r, center.field_1350 + r, FOLD_TICK});
    }

    /**
     * Every box is a 16-block cube from its minimum corner at indices 3 to 5.
     */
    private static double[] toBox(int[] box, int time) {
        int pad = 16;
        return new double[]{box[3], box[4], box[5], box[3] + pad, box[4] + pad, box[5] + pad, time};
    }

    /**
     * Computes every cell's shelf once, then bounds the ceiling by the lowest shelf bottom among
     * ring-0 cells. If no ring-0 cell has a shelf, minY stays Integer.MAX_VALUE and the ceiling
     * matches the constructor's.
     */
    private void finishSurfaces(class_638 level) {
        int minY = Integer.MAX_VALUE;
        for (int cell = 0; cell < cellShelves.length; cell++) {
            cellShelves[cell] = computeSpan(cell, level.method_31600() - 1);
            if (cellShelves[cell] != null && TesseractSpell.ringOf(cell % GRID_SIDE, cell / GRID_SIDE) == 0)
                minY = Math.min(minY, cellShelves[cell][0]);
        }
        topY = TesseractSpell.clampTop(surfaceY + ceilingOffset, TesseractSpell.foldRadius(scale), minY, level.method_31600() - 1);
        built = true;
    }

    public boolean isBuilt() {
        return built;
    }

    public class_243 getOrigin() {
        return origin;
    }

    public class_243 getFloorCenter() {
        return new class_243(originX + extent * 0.5, baseY, originZ + extent * 0.5);
    }

    /**
     * Offset by half a block so the fold sits on block centres at the ceiling height.
     */
    public class_243 getFoldCenter() {
        return new class_243(originX + extent * 0.5 + 0.5, topY + 0.5, originZ + extent * 0.5 + 0.5);
    }

    /**
     * A cut cell's centre is at the middle of its span; an uncut cell's is at its sampled height.
     */
    public class_243 getCellCenter(int cell) {
        double x = originX + (cell % GRID_SIDE) * cellSize + cellSize * 0.5;
        double z = originZ + (cell / GRID_SIDE) * cellSize + cellSize * 0.5;
        float[] span = cellSpans[cell];
        return span == null ? new class_243(x, cellHeights[cell], z) : new class_243(x, span[0] + span[1] * 0.5, z);
    }

    public int getSurfaceY() {
        return surfaceY;
    }

    public int getCellTop(int cell) {
        return cellTops[cell];
    }

    /**
     * Points outside the grid get surfaceY. Flooring keeps negatives correct, so x = originX - 0.5
     * maps to column -1 rather than 0.
     */
    public int getTopAt(double x, double z) {
        int col = class_3532.method_15357((x - originX) / cellSize), row = class_3532.method_15357((z - originZ) / cellSize);
        return col >= 0 && row >= 0 && col < GRID_SIDE && row < GRID_SIDE
                ? cellTops[cellIndex(col, row)] : surfaceY;
    }

    /**
     * Reads row 3 at column 3 - cell, so arguments 0 to 3 map to columns 3 down to 0, and the
     * result is how far that cell's top lies below baseY.
     */
    public int getDepth(int cell) {
        return baseY - cellTops[cellIndex(3 - cell, 3)];
    }

    public boolean isCellCut(int cell) { return cellSpans[cell] != null; }

    /**
     * Row-major order: column 2, row 5 is index 42.
     */
    public static int cellIndex(int col, int row) {
        return row * GRID_SIDE + col;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getCellTime(int cell) {
        return cellTimes[cell];
    }

    /**
     * Lowest bottom over cut spans, falling back to shelves for uncut cells. NaN before
     * finishSurfaces, or when no cell has either.
     */
    public double getLowestY() {
        if (!built) return Double.NaN;
        double low = Double.POSITIVE_INFINITY;
        for (int cell = 0; cell < cellShelves.length; cell++) {
            float[] span = cellSpans[cell];
            low = Math.min(low, span != null ? span[0] : cellShelves[cell] != null
                    ? cellShelves[cell][0] : Double.POSITIVE_INFINITY);
        }
        return Double.isInfinite(low) ? Double.NaN : low;
    }

    /**
     * Same mapping as getTopAt, but returns -1 outside the grid.
     */
    public int getCellAt(double x, double z) {
        int col = class_3532.method_15357((x - originX) / cellSize), row = class_3532.method_15357((z - originZ) / cellSize);
        return col >= 0 && row >= 0 && col < GRID_SIDE && row < GRID_SIDE
                ? cellIndex(col, row) : -1;
    }

    public CinematicRenderer getRenderer() {
        return renderer;
    }

    /**
     * The span is stored even when no boxes come back. Each box's 16 × 16 footprint lowers
     * columnMinHeight to its bottom, so later sampling looks beneath boxes instead of treating
     * them as terrain.
     */
    private void buildCellColumns(class_638 level, int cell) {
        int[] span = computeSpan(cell, level.method_31600() - 1);
        if (span == null) return;
        cellSpans[cell] = new float[]{span[0], span[1], span[2]};
        List<int[]> list = createBlocks(cell, span, level.method_31600() - 1);
        if (list.isEmpty()) return;
        cellBlocks[cell] = list;
        blockCount += list.size();
        for (int[] box : list)
            for (int x = box[3]; x < box[3] + 16; x++)
                for (int z = box[5]; z < box[5] + 16; z++)
                    columnMinHeight.put(packColumn(x, z), Math.min(columnMinHeight.get(packColumn(x, z)), box[4]));
    }

    /**
     * Scans down from just below startY to surfaceY + 1. If all of that is air it returns surfaceY
     * - 1, so the caller's h + 1 lands exactly on surfaceY.
     */
    private int findTopSolid(class_638 level, int x, int z, int startY) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int y = startY - 1; y > surfaceY; y--)
            if (!level.method_8320(cursor.method_10103(x, y, z)).method_26215())
                return y;
        return surfaceY - 1;
    }

    // x in the high 32 bits, z in the low 32 bits
    private static long packColumn(int x, int z) {
        // z is masked to 32 bits so a negative z cannot fill the high half; x = 1, z = -1 packs to
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * If the heightmap reports the world bottom or lower, as for an empty column, the ground falls
     * back to baseY.
     */
    private class_243 groundAt(class_638 level, double x, double z) {
        int h = level.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(x), class_3532.method_15357(z));
        return new class_243(x, h <= level.method_31607() ? baseY : h, z);
    }

    /**
     * Sends a front outward from the centre along the grid lines. reach grows by 215 × scale
     * blocks per second from SEG_D. Each of 40 tries picks a grid line (step 0 to 8) as the across
     * offset, and sets along to reach minus |across|, so the front traces a diamond. Points
     * outside the square or within a block of the centre line are skipped; at scale 1, four ticks
     * in, reach is 43.
     */
    private void spawnShear(class_638 level, int tick) {
        double reach = (tick - SEG_D) / 20.0 * 215 * scale;
        for (int i = 0; i < 40; i++) {
            boolean horizontal = random.method_43056();
            int step = random.method_43048(GRID_SIDE + 1); double sign = reach * (random.method_43056() ? 1 : -1);
            double across = step * cellSize - extent * 0.5, along = Math.signum(sign) * Math.max(Math.abs(sign) - Math.abs(across), 0);
            double x = originX + extent * 0.5 + (horizontal ? along : across), z = originZ + extent * 0.5 + (horizontal ? across : along);
            if (x < originX || z < originZ || x > originX + extent || z > originZ + extent
                    || Math.abs(along) < 1) continue;
            class_243 base = groundAt(level, x, z);
            // Clamped because these points can lie on the far edges.
            int idx = (int) ((x - originX + z - originZ) * 7 / (2.0 * extent + 1));
            spawnParticle(level, dust(i % 3 == 0 ? 0xFFFFFF : PALETTE[class_3532.method_15340(idx, 0, PALETTE.length - 1)], 1.2f + random.method_43057()),
                    base.method_1031(jitter(0.6), 0.3, jitter(0.6)), jitter(0.3), 0.3 + random.method_43058() * 0.9, jitter(0.3));
        }
    }

    private void spawnDust(class_638 level, int tick) {
        // 30 particles per tick before SEG_E + 12 and 60 after, rising from up to 60 blocks above
        // surfaceY.
        int count = tick < SEG_E + 12 ? 30 : 60;
        for (int i = 0; i < count; i++) {
            double x = originX + random.method_43058() * extent, z = originZ + random.method_43058() * extent, y = surfaceY + random.method_43058() * 60;
            int palIdx = class_3532.method_15340((int) ((x - originX + z - originZ) * 7 / (2.0 * extent + 1)), 0, PALETTE.length - 1);
            spawnParticle(level, dust(i % 6 == 0 ? 0xFFFFFF : PALETTE[palIdx], 0.9f + random.method_43057() * 1.2f),
                    new class_243(x, y, z), jitter(0.02), 0.4 + random.method_43058() * 1.2, jitter(0.02));
        }
    }

    /**
     * Three layers for a freshly cut cell: 90 coloured dust particles just above its top, 120
     * falling block particles spread from its top to the ceiling, and 60 particles copying the
     * real block at the span bottom. Colour follows col + row, so column 7, row 7 gives 14 × 7 /
     * 15 = 6.
     */
    private void spawnCellBurst(class_638 level, int cell) {
        float[] span = cellSpans[cell]; double x0 = originX + (cell % GRID_SIDE) * cellSize, z0 = originZ + (cell / GRID_SIDE) * cellSize;
        int palIdx = class_3532.method_15340((cell % GRID_SIDE + cell / GRID_SIDE) * 7 / (2 * GRID_SIDE - 1), 0, PALETTE.length - 1);
        for (int i = 0; i < 90; i++) {
            double x = x0 + random.method_43058() * cellSize, z = z0 + random.method_43058() * cellSize;
            spawnParticle(level, dust(i % 4 == 0 ? 0xFFFFFF : PALETTE[palIdx], 1.6f + random.method_43057() * 1.6f),
                    new class_243(x, cellTops[cell] + 1 + random.method_43058() * 4, z), jitter(0.2), 1 + random.method_43058() * 3, jitter(0.2));
        }
        for (int i = 0; i < 120; i++) {
            double x = x0 + random.method_43058() * cellSize, z = z0 + random.method_43058() * cellSize;
            // The max with 1 keeps the height range positive when the cell top is at or above the
            // ceiling.
            double y = cellTops[cell] + random.method_43058() * Math.max(surfaceY - cellTops[cell] + ceilingOffset, 1);
            spawnParticle(level, new class_2388(class_2398.field_11217, randomBlockState(y)),
                    new class_243(x, y, z), jitter(0.4), -0.4 - random.method_43058() * 1.2, jitter(0.4));
        }
        for (int i = 0; i < 60; i++) {
            double x = x0 + random.method_43058() * cellSize, z = z0 + random.method_43058() * cellSize;
            class_2680 state = level.method_8320(class_2338.method_49637(x, span[0] + 0.5, z));
            // Air is skipped, so fewer than 60 particles may appear.
            if (!state.method_26215())
                spawnParticle(level, new class_2388(class_2398.field_11217, state), new class_243(x, span[0] - 0.2, z), jitter(0.1), -0.2, jitter(0.1));
        }
    }

    /**
     * Shakes at the top of the span: the centre plus half the height. Each box then gets 18 dust
     * particles on its edges and 10 block particles falling from its underside.
     */
    private void spawnBlockParticles(class_638 level, int cell) {
        int pad = 16;
        ScreenShake.shake(getCellCenter(cell).method_1031(0, cellSpans[cell][1] * 0.5, 0), 0.6f, 900);
        for (int[] box : cellBlocks[cell]) {
            // floorMod keeps the colour index in 0..6 even if box[7] is negative.
            int floorMod = Math.floorMod(box[7] + cell % GRID_SIDE + cell / GRID_SIDE, 7);
            for (int i = 0; i < 18; i++) {
                // face / 4 picks the axis the point runs along, and the two low bits pick which of
                // the four parallel edges, covering all 12 cube edges.
                double r = random.method_43058() * pad; int face = random.method_43048(12);
                double o1 = (face & 1) == 0 ? 0 : pad, o2 = (face & 2) == 0 ? 0 : pad;
                class_243 pos = switch (face / 4) {
                    case 0 -> new class_243(box[3] + r, box[4] + o1, box[5] + o2);
                    case 1 -> new class_243(box[3] + o1, box[4] + r, box[5] + o2);
                    default -> new class_243(box[3] + o1, box[4] + o2, box[5] + r);
                };
                spawnParticle(level, dust(i % 3 == 0 ? 0xFFFFFF : PALETTE[floorMod], 1.4f + random.method_43057() * 1.6f), pos, jitter(0.15), jitter(0.15), jitter(0.15));
            }
            for (int i = 0; i < 10; i++) {
                class_243 pos = new class_243(box[3] + random.method_43058() * pad, box[4] - 0.2, box[5] + random.method_43058() * pad);
                spawnParticle(level, new class_2388(class_2398.field_11217, randomBlockState(box[4] - 40.0)),
                        pos, jitter(0.05), -0.3, jitter(0.05));
            }
        }
    }

    // each block sparks on roughly one call in three
    private void spawnSparks(class_638 level, int cell) {
        int pad = 16;
        for (int[] box : cellBlocks[cell]) {
            if (random.method_43048(3) != 0) continue;
            int palIdx = random.method_43048(PALETTE.length);
            for (int i = 0; i < 4; i++) {
                // x and z are each 0 or pad while y is random, so the sparks sit on the box's four
                // vertical edges.
                class_243 pos = new class_243(box[3] + (random.method_43056() ? 0 : pad),
                        box[4] + random.method_43058() * pad,
                        box[5] + (random.method_43056() ? 0 : pad));
                spawnParticle(level, dust(PALETTE[palIdx], 2.2f), pos, 0, 0, 0);
            }
        }
    }

    /**
     * Picks a block state by depth band: one state above baseY - 5, a one-in-five mix above y 0,
     * and a one-in-six mix at y 0 or below.
     */
    private class_2680 randomBlockState(double y) {
        return (y > baseY - 5 ? class_2246.field_10566
                : y > 0 ? (random.method_43048(5) == 0 ? class_2246.field_10115 : class_2246.field_10340)
                : random.method_43048(6) == 0 ? class_2246.field_27165 : class_2246.field_28888).method_9564();
    }

    private void spawnCellDust(class_638 level, int cell, int age) {
        float[] span = cellSpans[cell];
        double x0 = originX + (cell % GRID_SIDE) * cellSize, z0 = originZ + (cell / GRID_SIDE) * cellSize;
        // Fewer particles as the cut ages: 8 while age is 0 to 15, dropping by one every 16 ticks,
        // to a floor of 1 from age 112.
        int max = Math.max(1, GRID_SIDE - age / 16);
        for (int i = 0; i < max; i++) {
            double x = x0 + random.method_43058() * cellSize, z = z0 + random.method_43058() * cellSize;
            class_2680 state = level.method_8320(class_2338.method_49637(x, span[0] + 0.5, z));
            if (!state.method_26215())
                spawnParticle(level, new class_2388(class_2398.field_11206, state), new class_243(x, span[0] - 0.1, z), 0, -0.05, 0);
        }
    }

    @Override
    public void collectPasses(FrameContext ctx, List<RenderPass> list) {
        float time = getTime(ctx);
        updateSound(time);
        float fade = getFade(ctx.partialTick()), dim = CinematicMode.strength(cinematic);
        // A NaN fade means no cinematic pocket. mix is how far the pocket view replaces the world.
        boolean pocket = !Float.isNaN(fade) && dim > 0.001f;
        float mix = pocket ? PocketSpace.blend(fade) * dim : 0;
        // The world and sky passes are dropped once the pocket fully covers the view, and the
        // space pass is added once it shows at all; between the two thresholds both draw.
        if (mix < 0.999f) {
            renderWorld(ctx, list, time);
            renderSky(ctx, list, time);
        }
        if (mix > 0.001f) {
            // phase is copied so the pass uses this frame's value.
            float captured = phase;
            list.add(new RenderPass("tess_space", out -> {
                SpaceTextures.TEXTURES.forEach(out::setTexture);
                PocketSpace.writeUniforms(fade, mix, captured, uniformWriter(out));
            }));
        }
    }

    /**
     * Routes each uniform by its length: 1 to 4 floats become scalar or vector setters, and any
     * other length goes to setArray.
     */
    private static BiConsumer<String, float[]> uniformWriter(UniformSink sink) {
        return (name, vals) -> { switch (vals.length) {
            case 1 -> sink.setFloat(name, vals[0]);
            case 2 -> sink.setVec2(name, vals[0], vals[1]);
            case 3 -> sink.setVec3(name, vals[0], vals[1], vals[2]);
            case 4 -> sink.setVec4(name, vals[0], vals[1], vals[2], vals[3]);
            default -> sink.setArray(name, vals);
        }};
    }

    // smoothstep over [0, 1]
    static float smooth(float x) {
        float c = class_3532.method_15363(x, 0f, 1f);
        // Example: smooth(0.25) = 0.0625 × 2.5 = 0.15625, while smooth(0.5) stays 0.5.
        return c * c * (3 - 2 * c);
    }

    static double[] foldWeights(float time) {
        // Weights rise linearly with time in seconds, then shrink to zero over the 20 ticks after
        // FOLD_TICK. At tick 400 the first weight is 20 × 0.9 = 18.
        double level = time / 20.0, fall = 1 - smooth((time - FOLD_TICK) / 20f);
        return new double[]{
                level * 0.9 * fall, level * 0.55 * fall,
                level * 0.3 * fall, level * 0.18 * fall};
    }

    double foldRadiusAt(float time) {
        // Moves from 30 to 8.125 over the 24 ticks after FOLD_TICK, then scales by the point scale
        // for this effect size.
        return class_3532.method_16436(smooth((time - FOLD_TICK) / 24f), 30, 8.125) * TesseractSpell.pointScale(scale);
    }

    private void renderSky(FrameContext ctx, List<RenderPass> list, float time) {
        // The sky pass exists only for ticks 280 to 466.
        if (time < 280 || time > 466) return;
        double[] shape = PocketSpace.skyShape(time, scale);
        class_243 c = getFloorCenter();
        // Engine and mouth centres sit above the floor centre at the heights PocketSpace.skyShape
        // gives, converted to camera-relative positions.
        class_243 p1 = ctx.toRelative(new class_243(c.field_1352, baseY + shape[0], c.field_1350)),
                p2 = ctx.toRelative(new class_243(c.field_1352, baseY + shape[3], c.field_1350));
        float engineSize = (float) shape[1], skyMix = (float) shape[2], mouthSize = (float) shape[4];
        float veil = envelope(time, 284, 312, 436, 466);
        float glow = envelope(time, 280, 284, 286, 280 + 18), seconds = time / 20f;
        // Room for 24 engines of 8 floats each, filled by SkyEngines.
        float[] eng = new float[24 * 8];
        SkyEngines.fill(time, eng);
        list.add(new RenderPass("tess_sky", out -> {
            out.setTexture("MilkyTop", SpaceTextures.TEXTURES.get("MilkyTop"));
            out.setVec4("S0", seconds, veil, skyMix, glow);
            out.setVec4("MouthC", (float) p2.field_1352, (float) p2.field_1351, (float) p2.field_1350, mouthSize);
            out.setVec4("EngC", (float) p1.field_1352, (float) p1.field_1351, (float) p1.field_1350, engineSize);
            out.setVec3("EngX", 1, 0, 0);
            out.setVec3("EngY", 0, 1, 0);
            out.setVec3("EngZ", 0, 0, 1);
            out.setVec3("KeyDir", -0.42f, 0.82f, 0.39f);
            out.setVec3("KeyCol", 2.2f, 2.09f, 1.94f);
            out.setArray("Eng", eng);
        }));
    }

    private void renderWorld(FrameContext ctx, List<RenderPass> list, float time) {
        // The world pass runs from tick 8 to FOLD_TICK + 700.
        if (time < 8 || time > FOLD_TICK + 700) return;
        class_243 centre = getFoldCenter();
        double[] weights = foldWeights(time); double radius = foldRadiusAt(time);
        // grow is 0 until DUST_TICK, so all 16 points sit at the fold centre until then, reaching
        // full radius 6 ticks later.
        float grow = smooth((time - DUST_TICK) / 6f);
        float[] pts = new float[16 * 4];
        for (int i = 0; i < 16; i++) {
            double[] point = PocketSpace.point(i, weights);
            class_243 p = ctx.toRelative(centre.method_1031(point[0] * radius * grow, point[1] * radius * grow, point[2] * radius * grow));
            pts[i * 4] = (float) p.field_1352; pts[i * 4 + 1] = (float) p.field_1351; pts[i * 4 + 2] = (float) p.field_1350;
            pts[i * 4 + 3] = (float) point[3];
        }
        // Four floats per cell for all 64 cells: age in seconds (-1 until cut), span bottom
        // relative to camera y, span height and span width (cellSize for uncut cells).
        float[] cubes = new float[64 * 4];
        class_243 cam = ctx.cameraPos();
        for (int i = 0; i < 64; i++) {
            float[] span = cellSpans[i];
            boolean live = span != null && time >= cellTimes[i];
            cubes[i * 4] = live ? (time - cellTimes[i]) / 20f : -1;
            cubes[i * 4 + 1] = live ? (float) (span[0] - cam.field_1351) : 0;
            cubes[i * 4 + 2] = live ? span[1] : 0;
            cubes[i * 4 + 3] = live ? span[2] : cellSize;
        }
        class_243 grid = ctx.toRelative(new class_243(originX, baseY, originZ));
        float reveal = envelope(time, SEG_B, SEG_B + 1.5f, FOLD_TICK + 400, FOLD_TICK + 600);
        float flashRise = smooth((time - DUST_TICK) / 8f), flashSnap = smooth((time - DUST_TICK + 1) / 2f);
        // The since-values use -1 before their event, so the shader can tell "not yet" from "just
        // now".
        float sinceFlash = time >= DUST_TICK ? (time - DUST_TICK) / 20f : -1;
        float sinceShear = time >= SEG_D ? (time - SEG_D) / 20f : -1;
        float sinceCut = time >= SEG_E ? (time - SEG_E) / 20f : -1;
        float sinceFold = time >= FOLD_TICK ? (time - FOLD_TICK) / 20f : -1;
        float shell = envelope(time, FLASH_TICK + 30, FLASH_TICK + 50, SEG_D + 29 + 95, SEG_D + 29 + 115);
        float foldIn = smooth((time - FOLD_TICK) / 24f);
        // fold glow settles from 1 to 0.4, then fades out
        float foldGlow = time < FOLD_TICK ? 1
                : class_3532.method_16439(smooth((time - FOLD_TICK) / 100f), 1, 0.4f) * (1 - smooth((time - FOLD_TICK - 300f) / 300f));
        // Depths are measured from the camera y to match the camera-relative positions above.
        float floorDepth = (float) (surfaceY - cam.field_1351);
        float foldDepth = (float) (centre.field_1351 - cam.field_1351);
        float seconds = time / 20f;
        float captured = phase;
        float fall = (float) fallDistance((double) time);
        float haze = envelope(time, 422, 452, 722, 882);
        float scaleF = (float) scale;
        // Rounded step count that scales with the effect size: 20 at scale 1.
        float steps = Math.round(20.0 * scale);
        float bottomDepth = (float) (worldBottom + 4 - cam.field_1351);
        list.add(new RenderPass("tess_world", out -> {
            out.setArray("Pts", pts); out.setArray("Cubes", cubes); out.setPosition("Grid", grid);
            out.setVec4("P0", seconds, captured, reveal, flashRise);
            out.setVec4("P1", sinceShear, sinceCut, sinceFold, fall);
            out.setVec4("P2", floorDepth, shell, foldIn, foldGlow);
            out.setVec4("P3", foldDepth, extent, haze, scaleF);
            out.setVec4("P4", flashSnap, sinceFlash, steps, bottomDepth);
        }));
    }

    /**
     * In the pocket the flash timeline applies, and the world effects below stop once the pocket
     * is more than half blended. Outside it, strength falls with distance to the box, from 1
     * inside to 0.2 at 960 blocks or more; 600 blocks gives 0.5.
     */
    @Override public void applyPostEffects(FrameContext ctx, PostEffects buf) {
        float time = getTime(ctx);
        float fade = getFade(ctx.partialTick()), dim = CinematicMode.strength(cinematic);
        boolean pocket = !Float.isNaN(fade) && dim > 0.001f;
        if (pocket) applyFlash(buf, fade, dim);
        if (pocket && PocketSpace.blend(fade) > 0.5f) return;
        class_243 cam = ctx.cameraPos();
        float strength = pocket ? 1f : (float) class_3532.method_15350(1 - cam.method_1022(clampToBox(cam)) / 1200.0, 0.2, 1.0);
        float contact = (time - SEG_B) / 20f;
        // The contact flash covers the first second after SEG_B and decays exponentially.
        if (contact >= 0 && contact < 1) {
            buf.addTint(0xE8F8FF, (float) Math.exp(-contact * 6.0) * 0.2f * strength);
            buf.bloom = Math.max(buf.bloom, (float) Math.exp(-contact * 4.0) * 0.35f * strength);
        }
        float impact = envelope(time, HOLD_TICK - 10, HOLD_TICK - 4, HOLD_TICK + 2, HOLD_TICK + 22);
        buf.bloom = Math.max(buf.bloom, impact * 0.7f * strength);
        buf.aberration = Math.max(buf.aberration, impact * 0.25f * strength);
        float hold = envelope(time, HOLD_TICK - 2, HOLD_TICK + 18, SEG_D - 44, SEG_D - 40);
        buf.aberration = Math.max(buf.aberration, hold * 0.12f * strength);
        float ramp = class_3532.method_15363((time - FLASH_TICK) / 28f, 0, 1);
        if (time >= FLASH_TICK && time < FLASH_TICK + 28) {
            buf.wobble = Math.max(buf.wobble, ramp * ramp * 0.8f * strength);
            buf.bloom = Math.max(buf.bloom, ramp * 1.2f * strength);
            buf.aberration = Math.max(buf.aberration, (0.2f + ramp * ramp * 0.9f) * strength);
        }
        pulse(buf, envelope(time, DUST_TICK - 3, DUST_TICK - 2, DUST_TICK - 1, DUST_TICK) * 0.6f, 0);
        float burst = (time - DUST_TICK) / 20f;
        // For 2.5 s after DUST_TICK: a white tint for the first 0.05 s, then the PULSE_A strobe
        // for about 0.167 s with a frame-rate cap. A palette tint steps 9 colours per second and
        // fades with exp(-5t).
        if (burst >= 0 && burst < 2.5f) {
            if (burst < 0.05f) buf.addTint(0xFFFFFF, 5 * strength);
            else if (burst - 0.05f < PULSE_A.length * STEP_SIZE) {
                strobe(buf, burst - 0.05f, getFloorCenter().method_1031(0, 40, 0), strength, STEP_SIZE, PULSE_A);
                // A frameRate of 0 means no cap; otherwise the lowest requested cap wins.
                buf.frameRate = buf.frameRate > 0 ? Math.min(buf.frameRate, 12) : 12;
            }
            buf.addTint(PALETTE[(int) (burst * 9) % PALETTE.length],
                    (float) Math.exp(-burst * 5.0) * 0.7f * strength);
            buf.aberration = Math.max(buf.aberration, envelope(burst, 0, 0.02f, 0.6f, 2) * 1.5f * strength);
            buf.grain = Math.max(buf.grain, 0.8f * envelope(burst, 0, 0.1f, 0.8f, 2.5f));
        }
        float shear = envelope(time, SEG_D, SEG_D + 4, SEG_E - 2, SEG_E);
        // Aberration during the shear grows with time since SEG_D.
        buf.aberration = Math.max(buf.aberration, shear * (0.2f + 0.4f * (time - SEG_D) / 24) * strength);
        buf.bloom = Math.max(buf.bloom, shear * 0.5f * strength);
        buf.wobble = Math.max(buf.wobble, shear * shear * 0.25f * strength);
        pulse(buf, envelope(time, SEG_E - 5, SEG_E - 3, SEG_E - 1, SEG_E) * 0.6f, 0);
        ringFlash(buf, (time - SEG_E) / 20f, RING_SEQ, 0,
                getFloorCenter().method_1031(0, 10, 0), strength, 1);
        // Four spark flashes 20 ticks apart from SEG_E + 12, each rotating SPARK_SEQ by its index
        // and scaled 0.63, 0.693, 0.756 and 0.819.
        for (int i = 0; i < GRID_DIM / 2; i++) {
            ringFlash(buf, (time - (SEG_E + 12) - i * 20) / 20f, SPARK_SEQ, i,
                    getFloorCenter().method_1031(0, 60, 0), strength, 0.7f * (0.9f + 0.1f * i));
        }
        float rise = envelope(time, SEG_E + 12, SEG_E + 18, FOLD_TICK - 10, FOLD_TICK);
        buf.aberration = Math.max(buf.aberration, rise * 0.2f * strength);
        buf.grain = Math.max(buf.grain, rise * 0.35f);
        pulse(buf, envelope(time, FOLD_TICK - 8, FOLD_TICK - 5, FOLD_TICK - 1, FOLD_TICK) * 0.7f, 0);
        // The finale runs 8 s from FOLD_TICK and, unlike the earlier flashes, ignores distance
        // strength.
        float fold = (time - FOLD_TICK) / 20f;
        if (fold >= 0 && fold < 8) {
            if (fold < 0.06f) buf.addTint(0xFFFFFF, 6.5f);
            else if (fold - 0.06f < FINALE_SEQ.length * STEP_SIZE) {
                strobe(buf, fold - 0.06f, getFoldCenter(), 1, STEP_SIZE, FINALE_SEQ);
                // st is the strobe step, and its parity alternates heavy wobble with heavy bloom.
                int st = (int) ((fold - 0.06f) / STEP_SIZE);
                buf.frameRate = buf.frameRate > 0 ? Math.min(buf.frameRate, 12) : 12;
                buf.wobble = Math.max(buf.wobble, st % 2 == 0 ? 1f : 0.3f);
                buf.bloom = Math.max(buf.bloom, st % 2 == 0 ? 0.5f : 1.8f);
            }
            buf.addTint(PALETTE[(int) (fold * 5) % PALETTE.length],
                    (float) Math.exp(-fold * 2.5) * 0.9f);
            buf.aberration = Math.max(buf.aberration, envelope(fold, 0, 0.02f, 1.0f, 1.8f) * 1.9f);
            buf.grain = Math.max(buf.grain, 1.1f * envelope(fold, 0, 0.1f, 3.0f, 8.0f));
            buf.zoom = Math.max(buf.zoom, 1.0f + 1.2f * envelope(fold, 0, 0.1f, 2.0f, 6.0f));
            buf.vignette = Math.max(buf.vignette, 0.2f * envelope(fold, 0.5f, 1.0f, 3.0f, 6.0f));
        }
    }

    /**
     * seq is seconds since the flash began; outside 0 to 2.5 s nothing is added. Colours are
     * rotated by offset, so offset 1 on SPARK_SEQ starts at its second entry.
     */
    private static void ringFlash(PostEffects buf, float seq,
                                 int[] colors, int offset, class_243 pos, float alpha, float scale) {
        if (seq < 0 || seq >= 2.5f) return;
        if (seq < 0.05f) buf.addTint(0xFFFFFF, 4.5f * alpha * scale);
        else if (seq - 0.05f < colors.length * STEP_SIZE) {
            int[] rotated = new int[colors.length];
            for (int i = 0; i < rotated.length; i++)
                rotated[i] = colors[(i + offset) % colors.length];
            strobe(buf, seq - 0.05f, pos, alpha, STEP_SIZE, rotated);
            int st = (int) ((seq - 0.05f) / STEP_SIZE);
            buf.frameRate = buf.frameRate > 0 ? Math.min(buf.frameRate, 12) : 12;
            buf.wobble = Math.max(buf.wobble, (st % 2 == 0 ? 0.9f : 0.25f) * alpha);
        }
        buf.addTint(PALETTE[(int) (seq * 9 + offset * 2) % PALETTE.length],
                (float) Math.exp(-seq * 5.0) * 0.8f * alpha);
        buf.aberration = Math.max(buf.aberration, envelope(seq, 0, 0.02f, 0.5f, 2.0f) * 1.2f * alpha * scale);
        buf.bloom = Math.max(buf.bloom, envelope(seq, 0, 0.02f, 0.4f, 1.5f) * 1.2f * alpha);
        buf.grain = Math.max(buf.grain, 0.75f * envelope(seq, 0, 0.1f, 1.0f, 2.5f));
    }

    /**
     * Takes the cinematic fade value that applyPostEffects passes in, not the effect tick, and
     * keys every window to it. Dimming follows the pocket blend times the cinematic strength.
     */
    private void applyFlash(PostEffects buf, float time, float dim) {
        float amount = PocketSpace.blend(time) * dim;
        buf.dim = Math.max(buf.dim, amount);
        if (amount > 0.001f) buf.grain = Math.max(buf.grain, 0.6f);
        float swell = envelope(time, 62, 72, 108, 118);
        buf.wobble = Math.max(buf.wobble, swell * 0.25f);
        float shock = envelope(time, 118, 121, 124, 130);
        buf.bloom = Math.max(buf.bloom, shock * 1.6f);
        buf.aberration = Math.max(buf.aberration, shock * 0.25f);
        buf.addTint(0xF0E8FF, shock * 0.15f);
        float echo = envelope(time, 150, 154, 160, 180);
        buf.aberration = Math.max(buf.aberration, echo * 0.2f);
        float deep = envelope(time, 210, 230, 256, 262);
        buf.wobble = Math.max(buf.wobble, deep * 0.18f);
        buf.aberration = Math.max(buf.aberration, deep * 0.15f);
        float snap = envelope(time, 248, 249, 250, 256);
        buf.bloom = Math.max(buf.bloom, snap * 1.2f);
        buf.addTint(0xFFFFFF, snap * 0.3f);
        float rebuild = envelope(time, 262, 270, 288, 290);
        buf.wobble = Math.max(buf.wobble, rebuild * 0.7f);
        buf.aberration = Math.max(buf.aberration, rebuild * 0.35f);
        float release = envelope(time, 288, 290, 291, 296);
        buf.bloom = Math.max(buf.bloom, release * 0.8f);
        float ramp = class_3532.method_15363((time - 336) / 22f, 0, 1);
        if (time >= 336 && time < 358) buf.wobble = Math.max(buf.wobble, ramp * ramp * 0.6f);
        buf.addTint(0xFFFFFF, envelope(time, 357, 358, 358.6f, 362) * 1.2f);
    }

    @Override fog getFogSettings(float time) {
        // Effect time with the partial tick added, so fog changes smoothly between ticks.
        float t = elapsed + time;
        // Key times must stay ascending (0, 4, 9, 16, 40, 60, 622, 652). Between keys the value
        // eases with smooth; past the last key it holds -0.35. Example: t = 12 gives x = 3/7,
        // smooth about 0.394, value about -1.91.
        float[][] keys = {
                {0, -0.35f},
                {SEG_A - 3, -1.4f},
                {SEG_A + 2, -1.4f},
                {SEG_B + 7, -2.7f},
                {40, -2.7f},
                {60, -1.3f},
                {FOLD_TICK + 60, -1.3f},
                {FOLD_TICK + 90, -0.35f},
        };
        float value = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++)
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                value = class_3532.method_16439(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])),
                        keys[i][1], keys[i + 1][1]);
                break;
            }
        // The whole fog is scaled by an envelope running from tick 0 to 656.
        return fog.of(value, -0.12f, 0)
                .scaled(envelope(t, 0, 3, 648, 656));
    }

    @Override
    boolean isInsideShell(class_243 pos) {
        // True only in two short windows, ticks 457 to 461 and 554 to 561, and only for positions
        // within 1400 blocks of the box.
        return (elapsed >= SEG_E - 5 && elapsed < SEG_E || elapsed >= FOLD_TICK - 8 && elapsed < FOLD_TICK)
                && pos.method_1022(clampToBox(pos)) < 1400;
    }

    @Override
    public void renderTitle(class_332 graphics, FrameContext ctx) {
        float time = getTime(ctx);
        class_310 client = ctx.client();
        // Shown from SEG_B to LAST_TICK + 9, and only to a player within 300 blocks of the box.
        if (client.field_1724 == null || time < SEG_B || time >= LAST_TICK + 10) return;
        class_243 eye = client.field_1724.method_19538();
        if (eye.method_1022(clampToBox(eye)) > 300) return;
        float scaleOut = GuiMetrics.scaledWidth(graphics) / 2f;
        HudText.Tint tone = HudText.cycle(time * 0.03f, 1.6f, 0.2f, 1),
                mono = HudText.Tint.of(0xB0F2F5FA);
        // Fades in over 8 ticks from SEG_B and out from FOLD_TICK + 30 to LAST_TICK + 10, a
        // 10-tick fade.
        float alpha = class_3532.method_15363((time - SEG_B) / 8f, 0, 1)
                * (1 - class_3532.method_15363((time - FOLD_TICK - 30) / (LAST_TICK + 10 - FOLD_TICK - 30f), 0, 1));
        String label, sub;
        if (time < SEG_E) {
            label = "DIMENSIONAL SHEAR INBOUND";
            // Countdown in real seconds to SEG_E, divided by speed. At tick 262 with speed 1 it
            // reads T−10.00.
            sub = String.format(Locale.ROOT, "T\u2212%05.2f   64 CELLS",
                    (SEG_E - time) / 20f / speed);
        } else {
            int done = 0;
            // Counts cells whose scheduled tick has passed, whether or not a span was actually
            // cut.
            for (int i = 0; i < cellTimes.length; i++) done += time >= cellTimes[i] ? 1 : 0;
            label = time < SEG_E + 12 ? "SEVERED"
                    : time < FOLD_TICK ? "ASCENSION" : "FOLDED";
            sub = time < FOLD_TICK ? String.format(Locale.ROOT, "%02d / %02d CELLS",
                    done, 64) : "W-AXIS LOCKED";
        }
        HudText.drawBackdrop(graphics, scaleOut, 40, HudText.measure(graphics, HudText.Font.LABEL, label, 1.1f, 2.6f) * 0.5f + 70f,
                24, alpha * 0.45f);
        HudText.draw(graphics, HudText.Font.LABEL, label, scaleOut, 40 - 6, 0.5f,
                1.1f, 2.6f, tone, alpha, 1);
        HudText.draw(graphics, HudText.Font.MONO, sub, scaleOut, 40 + 10, 0.5f,
                0.85f, 0.4f, mono, alpha, 1);
    }

    /**
     * Draws the pocket overlay only while the cinematic fade is a number.
     */
    public void renderOverlay(class_332 graphics, FrameContext ctx) {
        float fade = getFade(ctx.partialTick());
        if (Float.isNaN(fade)) return;
        PocketOverlay.render(graphics, ctx, this, fade, CinematicMode.strength(cinematic));
    }

}
