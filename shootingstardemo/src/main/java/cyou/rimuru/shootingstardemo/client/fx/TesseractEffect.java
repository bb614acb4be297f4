/*
 * Plays a client-side cinematic for the tesseract spell over a square grid of 64 terrain cells,
 * with every stage keyed to the elapsed tick count. The constructor derives grid geometry and
 * per-cell floor heights from the payload scale. `tick` then drives terrain rescans, sound layers
 * and particle bursts, and at each cell's threshold tick it cuts that cell into a surface box plus
 * 16-block slabs. The render hooks `collectPasses`, `applyLighting`, `drawHud` and `drawOverlay`
 * turn the same time into shader uniforms, lighting values and HUD text. Cell data must be filled
 * in order: `updateHeights`, then `finishScan` at tick 461 (which sets `ready`), then
 * `spawnColumn` per cell.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicPlan;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicState;
import cyou.rimuru.shootingstardemo.client.cinematic.ParticleSystem;
import cyou.rimuru.shootingstardemo.client.render.LightParams;
import cyou.rimuru.shootingstardemo.client.render.ShaderPass;
import cyou.rimuru.shootingstardemo.client.render.ShaderUniforms;
import cyou.rimuru.shootingstardemo.client.render.TexturePreloader;
import cyou.rimuru.shootingstardemo.net.SpellFxPayload;
import cyou.rimuru.shootingstardemo.registry.ShaderLoader;
import cyou.rimuru.shootingstardemo.star.SpellKind;
import cyou.rimuru.shootingstardemo.star.TesseractSpell;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side cinematic effect for the tesseract spell, played out on an 8×8 grid of terrain cells.
 */
public final class TesseractEffect extends BaseEffect {

  /**
   * Tick markers of the timeline. The methods below mostly write the same numbers as literals
   * (426, 438, 462, 562 and others), so a change here has to be repeated at those literals to keep
   * everything in step.
   */
  static final int PALETTE_SIZE = 7;
  static final int IGNITE_TICK = 9;
  static final int SWEEP_TICK = 438;
  static final int SEVER_TICK = 462;
  static final int FOLDED_TICK = 562;
  static final int HUD_FADE_TICK = 592;
  static final int RENDER_START_TICK = 8;
  static final int DRIFT_END_TICK = 290;
  static final int CHARGE_TICK = 398;
  static final int IMPACT_TICK = 426;
  /**
   * Cells per side of the grid, giving 64 cells indexed row * 8 + column, from 0 to 63.
   */
  static final int GRID_SIDE = 8;

  /**
   * Fade length in ticks, used when a sound layer is replaced or silenced, and as the fade-in of a
   * layer that takes over from one still playing.
   */
  private static final int SOUND_FADE_TICKS = 3;
  /**
   * Layer volume is clamp((2800 - distance) / 1400, 0, 1): full up to 1400 blocks, silent from
   * 2800, and 0.5 at 2100.
   */
  private static final double LAYER_FADE_RANGE = 1400.0;
  private static final double LAYER_FADE_END = 2800.0;

  /**
   * Seven packed RGB colours. Indices are chosen from a cell's diagonal position or from a counter
   * taken mod 7.
   */
  static final int[] PALETTE = {16720428, 16744464, 16769566, 2681940, 1869055, 5517567, 12205311};

  /**
   * Cached from the base class in the constructor and returned by the `getTimeline` override.
   */
  private final CinematicState timeline;
  /**
   * True only when the local player's entity id equals the caster id in the payload.
   */
  public final boolean isViewer;
  /**
   * The one layer currently playing; `playLayer` replaces it, and `stopSound` or a silent layer
   * sets it to null.
   */
  private TesseractSound engineSound;
  /**
   * Maps a time to a layer index over `PHASE_TICKS`. A negative index means no layer starts at
   * that time.
   */
  private final PhaseCounter phaseCounter = new PhaseCounter(PHASE_TICKS, handle);

  /**
   * `originX` and `originZ` are the grid's minimum corner, `baseY` is the floored origin height,
   * and `floorY` is the lowest height the cells are cut from.
   */
  private final int originX, originZ, baseY, floorY, minY;
  /**
   * Not final, because `finishScan` recomputes it once the reveal height of the central columns is
   * known.
   */
  private int topY;
  public int getCellCount() { return cellCount; }
  /**
   * Per-cell floor heights, computed once in the constructor from `floorY`, column, row and star
   * size.
   */
  private final int[] cellHeights = new int[GRID_SIDE * GRID_SIDE];

  /**
   * Tick at which each cell is cut, indexed by cell.
   */
  private final int[] cellThresholds = TesseractSpell.cellOrder();
  /**
   * Sampled terrain top plus one per cell. It starts at `baseY`, and `updateHeights` never lowers
   * it below `floorY`.
   */
  private final int[] cellTops = new int[GRID_SIDE * GRID_SIDE];
  /**
   * Set once a scan finds at least one usable sample in the cell. `computeColumn` refuses cells
   * that are still unsettled.
   */
  private final boolean[] cellSettled = new boolean[GRID_SIDE * GRID_SIDE];
  /**
   * {bottom, height, extendTop} as floats, filled when the cell is cut. It stays null before that,
   * or when `computeColumn` returned null.
   */
  private final float[][] cellSurfaces = new float[GRID_SIDE * GRID_SIDE][];
  /**
   * Columns precomputed by `finishScan` as {r0, r1, extendTop, flat}. They serve cells that have
   * not been cut yet.
   */
  private final int[][] cellColumns = new int[GRID_SIDE * GRID_SIDE][];
  /**
   * Set by `finishScan`. Before that, `getMinSurface` returns NaN and `forEachBox` emits nothing.
   */
  private boolean ready;

  private final ParticleSystem particleSystem;

  /**
   * Slabs per cut cell. In each int[], indices 3, 4 and 5 are the minimum x, y and z of a 16-block
   * cube, and index 7 is a colour offset.
   */
  private final List<int[]>[] cellSlabs = new List[GRID_SIDE * GRID_SIDE];

  /** Number of slab boxes created so far. */
  int cellCount;

  /**
   * Maps a packed (x, z) column to the lowest slab bottom written over it. The default of
   * `Integer.MAX_VALUE` marks columns without a slab, so `updateHeights` can look beneath slabs it
   * has placed.
   */
  private final Long2IntOpenHashMap heightCache = new Long2IntOpenHashMap();

  /**
   * Lowest bottom over all cells, preferring the cut surface and falling back to the precomputed
   * column. Returns NaN before `ready`, or when no cell has either.
   */
  public double getMinSurface() {
    if (!ready) return Double.NaN;
    double atmin = Double.POSITIVE_INFINITY;
    for (int i = 0; i < cellColumns.length; i++) {
      float[] s = cellSurfaces[i];
      atmin = Math.min(atmin, s != null ? s[0] : cellColumns[i] != null ? cellColumns[i][0] : Double.POSITIVE_INFINITY);
    }
    return Double.isInfinite(atmin) ? Double.NaN : atmin;
  }

  public boolean isReady() { return ready; }

  public boolean hasColumn(int cell) { return cellSurfaces[cell] != null; }

  public int getCellSize() { return cellSize; }

  public Vec3 getAnchor() { return origin; }

  public int getThreshold(int cell) { return cellThresholds[cell]; }

  /**
   * Floor division maps a world point to column and row. With `originX` 100 and `cellSize` 16, x =
   * 131 gives column 1, and x = 99 gives -1 rather than 0, so points off the grid return -1.
   */
  public int getCellIndexAt(double x, double z) {
    int cx = Mth.floor((x - originX) / cellSize);
    int cz = Mth.floor((z - originZ) / cellSize);
    return cx >= 0 && cz >= 0 && cx < GRID_SIDE && cz < GRID_SIDE ? cellIndex(cx, cz) : -1;
  }

  /**
   * XZ centre of the cell. The y is `cellTops` before the cut, then the middle of the surface box
   * (bottom + height / 2).
   */
  public Vec3 getCellCenter(int cell) {
    double x = originX + (cell % GRID_SIDE) * cellSize + cellSize * 0.5;
    double z = originZ + (cell / GRID_SIDE) * cellSize + cellSize * 0.5;
    float[] s = cellSurfaces[cell];
    return s == null ? new Vec3(x, cellTops[cell], z) : new Vec3(x, s[0] + s[1] * 0.5, z);
  }

  public ParticleSystem getParticles() { return particleSystem; }

  @SuppressWarnings("unchecked")
  TesseractEffect(SpellFxPayload payload) {
    super(payload);
    Minecraft mc = Minecraft.getInstance();
    starSize = TesseractSpell.radiusScale(SpellKind.TESSERACT.spell().scaled(payload.startScale()));
    edgeLength = TesseractSpell.spanForRadius(starSize);
    // Integer division, so the eight cells may cover less than `edgeLength`. An edge of 130 gives
    // cells of 16, covering only 128 blocks.
    cellSize = edgeLength / GRID_SIDE;
    cellHeight = TesseractSpell.cellsForRadius(starSize);
    timeline = super.getTimeline();
    isViewer = mc.player != null && mc.player.getId() == payload.casterId();

    originX = TesseractSpell.originCoord(origin.x, edgeLength);
    originZ = TesseractSpell.originCoord(origin.z, edgeLength);
    baseY = Mth.floor(origin.y);
    // Without a loaded level, the world limits fall back to -64 and 319.
    minY = mc.level != null ? mc.level.getMinY() : -64;
    int maxY = mc.level != null ? mc.level.getMaxY() : 319;
    floorY = TesseractSpell.bottomY(baseY, starSize, minY);
    // Preliminary ceiling, with `Integer.MAX_VALUE` as the reveal height. `finishScan` replaces it
    // with the lowest bottom among the central-ring columns.
    topY =
        TesseractSpell.ceilingFor(
            floorY + cellHeight,
            TesseractSpell.scaledRadiusCells(starSize),
            Integer.MAX_VALUE,
            maxY);
    Arrays.fill(cellTops, baseY);
    // With this default, `top >= cached` in `updateHeights` is false for every column without a
    // slab.
    heightCache.defaultReturnValue(Integer.MAX_VALUE);

    for (int i = 0; i < cellHeights.length; i++) {
      cellHeights[i] = TesseractSpell.topY(floorY, i % GRID_SIDE, i / GRID_SIDE, starSize, minY);
    }
    // Created last, so the particle system receives this effect only after every final field is
    // assigned.
    particleSystem = new ParticleSystem(this);
  }

  /**
   * Builds the effect, starts telemetry, clears the shared log and attaches sound. The full
   * cinematic plays when the controller allows it. Otherwise non-viewers get the fallback effect,
   * while a viewer that may not play gets neither.
   */
  public static void launch(SpellKind kind, SpellFxPayload payload) {
    TesseractEffect effect = new TesseractEffect(payload);
    Telemetry.begin("tess_", effect.handle);
    // `LOG` is static, so every launch discards the entries of the previous effect.
    LOG.setLength(0);
    Sfx.attach(effect);
    if (CinematicController.shouldPlay(effect.isViewer, effect.isPreview)) {
      CinematicController.play(CinematicPlan.of(effect.getTimeline(), effect).withHandle(effect.handle));
    } else if (!effect.isViewer) {
      FxLauncher.start(kind, false, effect.fallback());
    }
  }

  @Override
  protected int getDurationTicks() { return 1262; }

  /**
   * At least 3000 blocks, growing to the grid edge plus 1000 for large grids.
   */
  @Override
  public double getRenderDistance() { return Math.max(3000.0, edgeLength + 1000.0); }

  final double starSize;
  final int edgeLength;
  final int cellSize;
  final int cellHeight;
  public double getStarSize() { return starSize; }

  @Override
  public CinematicState getTimeline() { return timeline; }

  /**
   * While the cinematic counts as shown (progress over 0.5), sound layers use distance 0 and so
   * play at full volume.
   */
  boolean isShown() { return CinematicController.progress(timeline) > 0.5f; }

  float getFade(float delta) { return CinematicController.progressAt(timeline, delta); }

  public Vec3 getCenterBase() { return new Vec3(originX + edgeLength * 0.5, baseY, originZ + edgeLength * 0.5); }
  /**
   * The half-block offsets put the point at the centre of the top block.
   */
  public Vec3 getCenterTop() { return new Vec3(originX + edgeLength * 0.5 + 0.5, topY + 0.5, originZ + edgeLength * 0.5 + 0.5); }

  public int getFloorY() { return floorY; }
  public int getCellHeight(int cell) { return cellHeights[cell]; }

  /**
   * Points off the grid get `floorY` instead of a cell height.
   */
  public int getCellHeightAt(double x, double z) {
    int col = Mth.floor((x - originX) / cellSize);
    int row = Mth.floor((z - originZ) / cellSize);
    return col < 0 || row < 0 || col >= GRID_SIDE || row >= GRID_SIDE
        ? floorY
        : cellHeights[cellIndex(col, row)];
  }
  /**
   * Reads row 3 of the grid, moving left from column 3: column 0 reads cell 27 and column 3 reads
   * cell 24. Only 0 to 3 stays within that row.
   */
  public int getDepthBelow(int column) {
    return baseY - cellHeights[cellIndex(GRID_SIDE / 2 - 1 - column, GRID_SIDE / 2 - 1)];
  }

  /**
   * Column 3 in row 2 gives 2 * 8 + 3 = 19. The inverse operations used throughout are index % 8
   * for the column and index / 8 for the row.
   */
  public static int cellIndex(int column, int row) { return row * GRID_SIDE + column; }

  /**
   * Called from both `tick` and `collectPasses`. A layer starts only when the phase counter
   * reports a non-negative index for this time.
   */
  private void tickSound(float time) {
    int phase = phaseCounter.indexAt(time);
    if (phase < 0) return;
    // The distance runs from the listener to the nearest point of the grid box, so it is 0
    // anywhere inside the box.
    playLayer(ShaderLoader.TESS_RW_SOUNDS[phase], isShown() ? 0.0 : Sfx.listener().distanceTo(clampToStar(Sfx.listener())));
  }

  /**
   * Turns distance into volume and appends a log entry. It then either fades out the current layer
   * when the volume is below 0.01, or starts the new layer and fades the old one.
   */
  private void playLayer(SoundEvent sound, double distance) {
    float volume = (float) Mth.clamp((LAYER_FADE_END - distance) / LAYER_FADE_RANGE, 0.0, 1.0);
    // Each entry reads tick:path@volume~count, separated by single spaces.
    LOG.append(LOG.isEmpty() ? "" : " ").append(elapsedTicks).append(':')
        .append(sound.location().getPath()).append(String.format(java.util.Locale.ROOT, "@%.2f~%+d", volume, phaseCounter.count()));
    if (volume < 0.01f) {
      if (engineSound != null) {
        engineSound.fadeOut(SOUND_FADE_TICKS);
        engineSound = null;
      }
      return;
    }
    // Cross-fade into the new layer when the previous one is still playing.
    boolean carried =
        engineSound != null
            && !engineSound.isStopped()
            && Minecraft.getInstance().getSoundManager().isActive(engineSound);
    // The new instance fades in over 3 ticks only when it takes over from a live layer; otherwise
    // it starts at full volume. With no attenuation and a zero position, the computed volume alone
    // sets loudness.
    TesseractSound instance =
        new TesseractSound(
            handle,
            sound.location(),
            volume,
            carried ? SOUND_FADE_TICKS : 0,
            SoundInstance.Attenuation.NONE,
            0.0,
            0.0,
            0.0,
            true);
    // The old layer starts fading only after the new instance is built, so the two overlap during
    // the cross-fade.
    if (engineSound != null) engineSound.fadeOut(SOUND_FADE_TICKS);
    Minecraft.getInstance().getSoundManager().play(instance);
    engineSound = instance;
  }

  /**
   * Shared by every instance. It is cleared by `launch` and read through `getLog`.
   */
  private static final StringBuilder LOG = new StringBuilder();
  public static String getLog() { return LOG.toString(); }

  @Override
  protected void stopSound() {
    if (engineSound != null) {
      Minecraft.getInstance().getSoundManager().stop(engineSound);
      engineSound = null;
    }
  }

  /**
   * Nearest point of the box spanning x and z from the origin to origin + `edgeLength`, and y from
   * `baseY` to `topY`. A listener 50 blocks west of `originX` clamps to `originX`, so the distance
   * includes those 50 blocks.
   */
  Vec3 clampToStar(Vec3 pos) {
    double x = Mth.clamp(pos.x, originX, originX + edgeLength);
    double z = Mth.clamp(pos.z, originZ, originZ + edgeLength);
    return new Vec3(x, Mth.clamp(pos.y, baseY, topY), z);
  }

  // ─── terrain scan ──────────
  private void updateHeights(ClientLevel level, int elapsed) {
    for (int i = 0; i < cellTops.length; i++) {
      // only cells that are still at least 30 ticks away from being cut are rescanned
      if (elapsed >= cellThresholds[i] - 30) continue;
      int minX = originX + (i % GRID_SIDE) * cellSize;
      int minZ = originZ + (i / GRID_SIDE) * cellSize;
      int atmax = Integer.MIN_VALUE;
      // The sample stride is at least 4 blocks. A `cellSize` of 128 gives a stride of 8, or 16 by
      // 16 samples.
      int fp = Math.max(4, cellSize / 16);
      for (int x = minX; x < minX + cellSize; x += fp)
        for (int z = minZ; z < minZ + cellSize; z += fp) {
          int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
          int cached = heightCache.get(packKey(x, z));
          // When the heightmap reaches the bottom of a slab this effect placed, the scan looks
          // below that slab for the real ground, so slab blocks are not counted as terrain.
          if (top >= cached) top = findSurface(level, x, z, cached);
          // Samples within one block of the world floor are ignored. The +1 turns a solid top into
          // the first air above it.
          if (top > level.getMinY() + 1) atmax = Math.max(atmax, top + 1);
        }
      if (atmax != Integer.MIN_VALUE) {
        // A cell with no usable sample keeps its previous top and stays unsettled.
        cellTops[i] = Math.max(atmax, floorY);
        cellSettled[i] = true;
      }
    }
  }

  /**
   * Caps the height at the world maximum and returns null for a height of 1 or less, or for
   * unsettled cells. With `floorY` 40, a top of 90 and `cellSize` 16, the height is 50. Kind 3
   * uses flat = 16 and extendTop = 16. Other kinds use flat = 50 and extendTop = 16.
   */
  private int[] computeColumn(int cellIndex, int globalMax) {
    int col = cellIndex % GRID_SIDE;
    int row = cellIndex / GRID_SIDE;
    int height = Math.min(cellTops[cellIndex] - floorY, globalMax - floorY);
    if (height <= 1 || !cellSettled[cellIndex]) return null;
    int mat = TesseractSpell.cellKind(seed, col, row, height, cellSize, starSize, floorY, globalMax);
    int flat = mat == 3 ? cellSize : height;
    int[] r = TesseractSpell.carveRange(seed, col, row, starSize, floorY, flat, globalMax);
    int extendTop = mat == 3 ? Math.min(height, cellSize) : cellSize;
    return new int[] {r[0], r[1], extendTop, flat};
  }

  /**
   * Generates the cell's slabs from the flat height (`col[3]`) and `col[1]`, the cell's world
   * corner, and the ceiling at `floorY` + `cellHeight`.
   */
  private List<int[]> computeSlabs(int cellIndex, int[] col, int globalMax) {
    int cx = cellIndex % GRID_SIDE, cz = cellIndex / GRID_SIDE;
    return TesseractSpell.scatterSpires(
        seed, cx, cz, cellSize, col[3], col[1],
        originX + cx * cellSize, originZ + cz * cellSize, floorY + cellHeight, globalMax);
  }

  /**
   * Emits boxes as {minX, minY, minZ, maxX, maxY, maxZ, tick}. Cut cells use the stored surface
   * and slabs. Uncut cells whose tick has not passed use the precomputed column with freshly
   * generated slabs. A final cube around the top centre carries tick 562.
   */
  public void forEachBox(java.util.function.Consumer<double[]> sink) {
    ClientLevel level = Minecraft.getInstance().level;
    if (level == null || !ready) return;
    int globalMax = level.getMaxY();
    for (int i = 0; i < GRID_SIDE * GRID_SIDE; i++) {
      double bx = originX + (i % GRID_SIDE) * cellSize, bz = originZ + (i / GRID_SIDE) * cellSize;
      float[] col = cellSurfaces[i];
      if (col != null) {
        sink.accept(new double[] {bx, col[0], bz, bx + cellSize, col[0] + col[1], bz + cellSize, cellThresholds[i]});
        if (cellSlabs[i] != null)
          for (int[] s : cellSlabs[i]) sink.accept(boxVertices(s, cellThresholds[i]));
      } else if (cellThresholds[i] >= elapsedTicks && cellColumns[i] != null) {
        int[] r = cellColumns[i];
        sink.accept(new double[] {bx, r[0], bz, bx + cellSize, r[0] + r[1], bz + cellSize, cellThresholds[i]});
        for (int[] s : computeSlabs(i, r, globalMax)) sink.accept(boxVertices(s, cellThresholds[i]));
      }
    }
    Vec3 c = getCenterTop();
    double r = TesseractSpell.scaledRadiusCells(starSize) + 1.0;
    sink.accept(new double[] {c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r, 562.0});
  }

  /**
   * Slab boxes are always 16 blocks on a side, measured from the corner in `s[3..5]`.
   */
  private static double[] boxVertices(int[] s, int threshold) {
    int size = 16;
    return new double[] {s[3], s[4], s[5], s[3] + size, s[4] + size, s[5] + size, threshold};
  }

  /**
   * Runs once, at tick 461, after the last rescan. It computes every column and takes the lowest
   * bottom among cells at ring distance 0 as the reveal height. It then sets the final ceiling and
   * marks the effect ready. With no such column, the reveal height stays `Integer.MAX_VALUE`, as
   * in the constructor.
   */
  private void finishScan(ClientLevel level) {
    int reveal = Integer.MAX_VALUE;
    for (int i = 0; i < cellColumns.length; i++) {
      cellColumns[i] = computeColumn(i, level.getMaxY());
      if (cellColumns[i] != null && TesseractSpell.ringDistance(i % GRID_SIDE, i / GRID_SIDE) == 0)
        reveal = Math.min(reveal, cellColumns[i][0]);
    }
    topY = TesseractSpell.ceilingFor(floorY + cellHeight, TesseractSpell.scaledRadiusCells(starSize), reveal, level.getMaxY());
    ready = true;
  }

  /**
   * Recomputes the column at cut time from the latest `cellTops`, rather than reusing
   * `cellColumns`. It stores the surface and the slabs. For every block column under each slab's
   * 16×16 footprint, it lowers the cached height to the slab bottom.
   */
  private void spawnColumn(ClientLevel level, int cell) {
    int[] r = computeColumn(cell, level.getMaxY());
    if (r == null) return;
    cellSurfaces[cell] = new float[] {r[0], r[1], r[2]};
    List<int[]> slabs = computeSlabs(cell, r, level.getMaxY());
    if (!slabs.isEmpty()) {
      cellSlabs[cell] = slabs;
      // Counts slabs, not cells.
      cellCount += slabs.size();
      for (int[] s : slabs)
        for (int x = s[3]; x < s[3] + 16; x++)
          for (int z = s[5]; z < s[5] + 16; z++) {
            long key = packKey(x, z);
            heightCache.put(key, Math.min(heightCache.get(key), s[4]));
          }
    }
  }

  /**
   * Walks down from just below `below` to `floorY` + 1 and returns the first non-air height. If
   * there is none, it returns `floorY` - 1, which the +1 in `updateHeights` turns into `floorY`.
   */
  private int findSurface(ClientLevel level, int x, int z, int below) {
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int y = below - 1; y > floorY; y--)
      if (!level.getBlockState(cursor.set(x, y, z)).isAir()) return y;
    return floorY - 1;
  }

  /**
   * x goes in the high 32 bits, and z is masked so that a negative z does not sign-extend into x.
   * For example, x = 1 and z = -1 give 0x00000001FFFFFFFF.
   */
  private static long packKey(int x, int z) { return ((long) x << 32) | (z & 0xffffffffL); }

  @Override
  protected void tick(Minecraft minecraft, ClientLevel level, int elapsed) {
    // Rescans every 10 ticks, plus tick 461, so `finishScan` on the same tick sees current
    // terrain.
    if (elapsed % 10 == 0 || elapsed == 461) {
      updateHeights(level, elapsed);
    }
    if (elapsed == 461) {
      finishScan(level);
    }
    Vec3 clampedListener = clampToStar(Sfx.listener());
    if (elapsed == 0 && (isViewer || isPreview)) {
      // Sky textures are preloaded once, at tick 0, and only for the viewer or a preview.
      SkyTextures.TEXTURES.values().forEach(TexturePreloader::preload);
    }
    // The first layer is started directly, and the phase counter is reset.
    if (elapsed == PHASE_TICKS[0]) {
      playLayer(ShaderLoader.TESS_RW_SOUNDS[0], isShown() ? 0.0 : Sfx.listener().distanceTo(clampedListener));
      phaseCounter.reset();
    }
    tickSound(elapsed);
    if (elapsed == 9) {
      // colored sparks along the four edges of the grid
      for (int i = 0; i < 280; i++) {
        double along = random.nextDouble() * edgeLength;
        int side = i % 4;
        // `side` picks the edge: 0 is z = `originZ`, 1 is the maximum x edge, 2 is the maximum z
        // edge and 3 is x = `originX`. Each edge gets 70 of the 280 sparks.
        double x = side == 0 ? originX + along : side == 1 ? originX + edgeLength : side == 2 ? originX + along : originX;
        double z = side == 0 ? originZ : side == 1 ? originZ + along : side == 2 ? originZ + edgeLength : originZ + along;
        // The colour comes from the diagonal offset from the origin corner, scaled into 0 to 6.
        // With an edge of 128, the origin corner gives 0 and the far corner gives 256 * 7 / 257 =
        // 6.97, or 6.
        emitSpark(level, colorFor(PALETTE[(int) ((x - originX + z - originZ) * 7.0 / (2 * edgeLength + 1))], 1.4f),
            surfaceAt(level, x, z).add(0.0, 0.5, 0.0), 0.0, 0.2 + random.nextDouble() * 0.6, 0.0);
      }
    }
    // At impact, 500 sparks burst outward from random ground points within half an edge of the
    // centre, with every fifth one white.
    if (elapsed == 426) {
      Sfx.playAt(getCenterBase(), 1.6f, 1600.0);
      Vec3 center = getCenterBase();
      for (int i = 0; i < 500; i++) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double speed = 2.0 + random.nextDouble() * 5.0;
        double dist = edgeLength * 0.5 * random.nextDouble();
        Vec3 ground = surfaceAt(level, center.x + Math.cos(angle) * dist, center.z + Math.sin(angle) * dist);
        emitSpark(level, colorFor(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % 7], 1.6f + random.nextFloat() * 2.0f),
            ground.add(0.0, 0.5, 0.0), Math.cos(angle) * speed, 0.2 + random.nextDouble() * 0.8, Math.sin(angle) * speed);
      }
    }
    if (elapsed >= 438 && elapsed < 462) {
      emitFlash(level, elapsed);
    }
    if (elapsed == 462) {
      Sfx.playAt(getCenterBase(), 1.4f, 1200.0);
    }
    // Four cues at ticks 474, 494, 514 and 534, with the second argument rising by 0.25 each time.
    for (int i = 0; i < 4; i++) {
      if (elapsed == 474 + i * 20) {
        Sfx.playAt(getCenterBase(), 1.0f + 0.25f * i, 1200.0);
      }
    }
    // Each cell is cut exactly on its threshold tick, and its particles are gated on what
    // `spawnColumn` produced. After the cut, slab sparks fire every third tick for 40 ticks, and
    // falling dust every second tick for 120 ticks.
    for (int i = 0; i < cellThresholds.length; i++) {
      if (elapsed == cellThresholds[i]) {
        spawnColumn(level, i);
        if (cellSurfaces[i] != null) {
          emitCell(level, i);
        }
        if (cellSlabs[i] != null) {
          emitEdges(level, i);
        }
      }
      if (cellSlabs[i] != null && elapsed > cellThresholds[i] && elapsed < cellThresholds[i] + 40 && elapsed % 3 == 0) {
        emitSparks(level, i);
      }
      if (cellSurfaces[i] != null && elapsed > cellThresholds[i] && elapsed < cellThresholds[i] + 120 && elapsed % 2 == 0) {
        emitFalling(level, i, elapsed - cellThresholds[i]);
      }
    }
    // Dust runs from the sever tick through tick 621.
    if (elapsed >= 462 && elapsed < 622) {
      emitDust(level, elapsed);
    }
    // At the fold, 700 sparks burst from the top centre in random directions, starting up to 6
    // blocks out.
    if (elapsed == 562) {
      Sfx.playAt(getCenterTop(), 1.9f, 1600.0);
      Vec3 top = getCenterTop();
      for (int i = 0; i < 700; i++) {
        Vec3 dir = new Vec3(randomSigned(1.0), randomSigned(1.0), randomSigned(1.0)).normalize();
        double speed = 1.5 + random.nextDouble() * 4.0;
        emitSpark(level, colorFor(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % 7], 2.0f + random.nextFloat() * 2.5f),
            top.add(dir.scale(random.nextDouble() * 6.0)), dir.x * speed, dir.y * speed, dir.z * speed);
      }
    }
    // Ambient sparks drift near the top centre every third tick until tick 1162.
    if (elapsed > 562 && elapsed < 1162 && elapsed % 3 == 0) {
      Vec3 top = getCenterTop();
      emitSpark(level, colorFor(PALETTE[random.nextInt(7)], 0.8f),
          top.add(randomSigned(9.0), randomSigned(9.0), randomSigned(9.0)),
          randomSigned(0.02), randomSigned(0.02), randomSigned(0.02));
    }
  }

  /**
   * Uses the heightmap that ignores leaves. Columns with no block above the world floor fall back
   * to `baseY`.
   */
  private Vec3 surfaceAt(ClientLevel level, double x, double z) {
    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
    return new Vec3(x, y <= level.getMinY() ? baseY : y, z);
  }

  /**
   * The radius grows by 215 * `starSize` per second after tick 438, so a star size of 1 gives
   * 107.5 at tick 448. Sparks sit on the grid's cell boundary lines where |rem| + |across| equals
   * the radius, which forms a diamond front. Points off the grid or within 1 block of a line end
   * are skipped.
   */
  private void emitFlash(ClientLevel level, int elapsed) {
    double radius = (elapsed - 438) / 20.0 * 215.0 * starSize;
    for (int i = 0; i < 40; i++) {
      boolean xEdge = random.nextBoolean();
      // Values 0 to 8 select each of the nine boundary lines, including both outer edges.
      int cell = random.nextInt(GRID_SIDE + 1);
      double along = radius * (random.nextBoolean() ? 1.0 : -1.0);
      double across = cell * cellSize - edgeLength * 0.5;
      double rem = Math.signum(along) * Math.max(Math.abs(along) - Math.abs(across), 0.0);
      double x = originX + edgeLength * 0.5 + (xEdge ? rem : across);
      double z = originZ + edgeLength * 0.5 + (xEdge ? across : rem);
      if (x < originX || z < originZ || x > originX + edgeLength || z > originZ + edgeLength
          || Math.abs(rem) < 1.0) continue;
      Vec3 p = surfaceAt(level, x, z);
      int idx = (int) (((x - originX) + (z - originZ)) * 7.0 / (2 * edgeLength + 1));
      emitSpark(level, colorFor(i % 3 == 0 ? 0xFFFFFF : PALETTE[Mth.clamp(idx, 0, 6)],
              1.2f + random.nextFloat()), p.add(randomSigned(0.6), 0.3, randomSigned(0.6)),
          randomSigned(0.3), 0.3 + random.nextDouble() * 0.9, randomSigned(0.3));
    }
  }

  /**
   * Spawns 30 sparks per tick before tick 474 and 60 after. They start anywhere over the grid, up
   * to 60 blocks above `floorY`, and move mostly upward.
   */
  private void emitDust(ClientLevel level, int elapsed) {
    int count = elapsed < 474 ? 30 : 60;
    for (int i = 0; i < count; i++) {
      double x = originX + random.nextDouble() * edgeLength;
      double z = originZ + random.nextDouble() * edgeLength;
      double y = floorY + random.nextDouble() * 60.0;
      int idx = Mth.clamp((int) (((x - originX) + (z - originZ)) * 7.0 / (2 * edgeLength + 1)), 0, 6);
      emitSpark(level, colorFor(i % 6 == 0 ? 0xFFFFFF : PALETTE[idx], 0.9f + random.nextFloat() * 1.2f),
          new Vec3(x, y, z), randomSigned(0.02), 0.4 + random.nextDouble() * 1.2, randomSigned(0.02));
    }
  }

  /**
   * Plays a cue at the cell centre, raised by half the surface height. For each slab it places 18
   * sparks on random cube edges: e / 4 picks the axis that u runs along, and bits 0 and 1 pick the
   * offsets on the other two axes. It then drops 10 block particles from the slab bottom.
   */
  private void emitEdges(ClientLevel level, int cell) {
    int s = 16;
    Sfx.playAt(getCellCenter(cell).add(0.0, cellSurfaces[cell][1] * 0.5, 0.0), 0.6f, 900.0);
    for (int[] sl : cellSlabs[cell]) {
      // `floorMod` keeps the index in 0 to 6 even when the slab offset is negative.
      int idx = Math.floorMod(sl[7] + cell % GRID_SIDE + cell / GRID_SIDE, 7);
      for (int i = 0; i < 18; i++) {
        double u = random.nextDouble() * s;
        int e = random.nextInt(12);
        double a = (e & 1) == 0 ? 0.0 : s, b = (e & 2) == 0 ? 0.0 : s;
        Vec3 p = switch (e / 4) {
          case 0 -> new Vec3(sl[3] + u, sl[4] + a, sl[5] + b);
          case 1 -> new Vec3(sl[3] + a, sl[4] + u, sl[5] + b);
          default -> new Vec3(sl[3] + a, sl[4] + b, sl[5] + u);
        };
        emitSpark(level, colorFor(i % 3 == 0 ? 0xFFFFFF : PALETTE[idx], 1.4f + random.nextFloat() * 1.6f), p,
            randomSigned(0.15), randomSigned(0.15), randomSigned(0.15));
      }
      for (int i = 0; i < 10; i++) {
        Vec3 p = new Vec3(sl[3] + random.nextDouble() * s, sl[4] - 0.2, sl[5] + random.nextDouble() * s);
        emitSpark(level, new BlockParticleOption(ParticleTypes.BLOCK, pickBlock(sl[4] - 40.0)),
            p, randomSigned(0.05), -0.3, randomSigned(0.05));
      }
    }
  }

  /**
   * Each slab has a one-in-three chance per call to light four motionless sparks on its vertical
   * edges, where x and z are each 0 or 16.
   */
  private void emitSparks(ClientLevel level, int cell) {
    int s = 16;
    for (int[] sl : cellSlabs[cell]) {
      if (random.nextInt(3) != 0) continue;
      int idx = random.nextInt(PALETTE.length);
      for (int i = 0; i < 4; i++) {
        Vec3 p = new Vec3(sl[3] + (random.nextBoolean() ? 0.0 : s), sl[4] + random.nextDouble() * s, sl[5] + (random.nextBoolean() ? 0.0 : s));
        emitSpark(level, colorFor(PALETTE[idx], 2.2f), p, 0.0, 0.0, 0.0);
      }
    }
  }

  /**
   * Emits 90 rising sparks over the cell floor, 120 falling block particles over the cut depth,
   * and up to 60 particles taken from the actual blocks at the column bottom.
   */
  private void emitCell(ClientLevel level, int cell) {
    float[] col = cellSurfaces[cell];
    double minX = originX + (cell % GRID_SIDE) * cellSize;
    double minZ = originZ + (cell / GRID_SIDE) * cellSize;
    // Column plus row, from 0 to 14, is scaled to 0 to 6. Cell (7, 7) gives 14 * 7 / 15 = 6.
    int idx = Mth.clamp((cell % GRID_SIDE + cell / GRID_SIDE) * 7 / 15, 0, 6);
    for (int i = 0; i < 90; i++) {
      double x = minX + random.nextDouble() * cellSize, z = minZ + random.nextDouble() * cellSize;
      emitSpark(level, colorFor(i % 4 == 0 ? 0xFFFFFF : PALETTE[idx], 1.6f + random.nextFloat() * 1.6f),
          new Vec3(x, cellHeights[cell] + 1.0 + random.nextDouble() * 4.0, z),
          randomSigned(0.2), 1.0 + random.nextDouble() * 3.0, randomSigned(0.2));
    }
    for (int i = 0; i < 120; i++) {
      double x = minX + random.nextDouble() * cellSize, z = minZ + random.nextDouble() * cellSize;
      // The vertical spread is at least one block, even when `cellHeights` lies above `floorY` +
      // `cellHeight`.
      double y = cellHeights[cell] + random.nextDouble() * Math.max(floorY - cellHeights[cell] + cellHeight, 1);
      emitSpark(level, new BlockParticleOption(ParticleTypes.BLOCK, pickBlock(y)),
          new Vec3(x, y, z), randomSigned(0.4), -0.4 - random.nextDouble() * 1.2, randomSigned(0.4));
    }
    for (int i = 0; i < 60; i++) {
      double x = minX + random.nextDouble() * cellSize, z = minZ + random.nextDouble() * cellSize;
      // Air at the sampled bottom is skipped, so fewer than 60 particles may appear.
      BlockState block = level.getBlockState(BlockPos.containing(x, col[0] + 0.5, z));
      if (!block.isAir())
        emitSpark(level, new BlockParticleOption(ParticleTypes.BLOCK, block),
            new Vec3(x, col[0] - 0.2, z), randomSigned(0.1), -0.2, randomSigned(0.1));
    }
  }

  /**
   * Chooses material by height: dirt within 5 blocks below `baseY` (or higher), stone with one in
   * five andesite above y = 0, and deepslate with one in six tuff at or below 0.
   */
  private BlockState pickBlock(double y) {
    Block mat = y > baseY - 5
        ? Blocks.DIRT
        : y > 0
            ? random.nextInt(5) == 0 ? Blocks.ANDESITE : Blocks.STONE
            : random.nextInt(6) == 0 ? Blocks.TUFF : Blocks.DEEPSLATE;
    return mat.defaultBlockState();
  }

  /**
   * The count falls with age, as 8 - age / 16 with a minimum of 1. Age 50 gives 5, and from age
   * 112 onward it gives 1.
   */
  private void emitFalling(ClientLevel level, int cell, int age) {
    float[] col = cellSurfaces[cell];
    double minX = originX + (cell % GRID_SIDE) * cellSize;
    double minZ = originZ + (cell / GRID_SIDE) * cellSize;
    int spawn = Math.max(1, 8 - age / 16);
    for (int i = 0; i < spawn; i++) {
      double x = minX + random.nextDouble() * cellSize, z = minZ + random.nextDouble() * cellSize;
      BlockState block = level.getBlockState(BlockPos.containing(x, col[0] + 0.5, z));
      if (!block.isAir())
        emitSpark(level, new BlockParticleOption(ParticleTypes.FALLING_DUST, block),
            new Vec3(x, col[0] - 0.1, z), 0.0, -0.05, 0.0);
    }
  }

  /**
   * Sound is advanced here on every render as well. `space` is the eased fade times progress, or 0
   * when the fade is NaN. World and sky passes stop at 0.999, and the space pass starts above
   * 0.001, so the two overlap during the transition.
   */
  @Override
  public void collectPasses(RenderContext context, List<ShaderPass> passes) {
    float time = timeOf(context);
    tickSound(time);
    float fade = getFade(context.time());
    float progress = CinematicController.progress(timeline);
    float space = !Float.isNaN(fade) && progress > 0.001f ? Curves.ease(fade) * progress : 0.0f;
    if (space < 0.999f) {
      addWorldPass(context, passes, time);
      addSkyPass(context, passes, time);
    }
    if (space > 0.001f) {
      // Copied to a local variable so the lambda captures the current value.
      float shaderSeed = this.shaderSeed;
      passes.add(new ShaderPass("tess_space", uniforms -> {
        SkyTextures.TEXTURES.forEach(uniforms::bindTexture);
        Curves.spaceUniforms(fade, space, shaderSeed, uniformSetter(uniforms));
      }));
    }
  }

  /**
   * Dispatches by array length: 1 to 4 floats go to a scalar or vector setter, and any other
   * length, including empty, goes to `setArray`.
   */
  private static BiConsumer<String, float[]> uniformSetter(ShaderUniforms uniforms) {
    return (name, values) -> {
      switch (values.length) {
        case 1 -> uniforms.setFloat(name, values[0]);
        case 2 -> uniforms.setVec2(name, values[0], values[1]);
        case 3 -> uniforms.setVec3(name, values[0], values[1], values[2]);
        case 4 -> uniforms.setVec4(name, values[0], values[1], values[2], values[3]);
        default -> uniforms.setArray(name, values);
      }
    };
  }

  /**
   * Clamps to [0, 1], then applies 3x² - 2x³. An input of 0.25 gives 0.15625, and 0.5 gives 0.5.
   */
  static float smoothstep(float t) {
    float x = Mth.clamp(t, 0.0f, 1.0f);
    return x * x * (3.0f - 2.0f * x);
  }

  /**
   * Four strengths that grow linearly with seconds, in ratios 0.9, 0.55, 0.3 and 0.18, and fade to
   * zero over the 20 ticks after tick 562. At tick 400 they are 18, 11, 6 and 3.6. At tick 572
   * they are half of the unfaded values.
   */
  static double[] jetStrengths(float time) {
    double seconds = time / 20.0;
    double fade = 1.0 - smoothstep((time - 562.0f) / 20.0f);
    return new double[] {seconds * 0.9 * fade, seconds * 0.55 * fade, seconds * 0.3 * fade, seconds * 0.18 * fade};
  }

  /**
   * Eases from 30 to 8.125 over the 24 ticks after the fold, then is multiplied by the star's
   * radius factor.
   */
  double jetScale(float time) {
    return Mth.lerp(smoothstep((time - 562.0f) / 24.0f), 30.0, 8.125) * TesseractSpell.radiusFactor(starSize);
  }

  /**
   * Active only from tick 280 to 466. From the engine state, entries 0 and 3 are height offsets of
   * the engine and mouth centres above `baseY`, entries 1 and 4 are their radii, and entry 2 is
   * the engine level. Positions are converted to camera-relative space.
   */
  private void addSkyPass(RenderContext context, List<ShaderPass> passes, float time) {
    if (time < 280.0f || time > 466.0f) return;
    double[] engine = Curves.engineState(time, starSize);
    Vec3 center = getCenterBase();
    Vec3 engineCenter = context.relative(new Vec3(center.x, baseY + engine[0], center.z));
    Vec3 mouthCenter = context.relative(new Vec3(center.x, baseY + engine[3], center.z));
    float engineRadius = (float) engine[1];
    float engineLevel = (float) engine[2];
    float mouthRadius = (float) engine[4];
    float presence = band(time, 284.0f, 312.0f, 436.0f, 466.0f);
    float arrival = band(time, 280.0f, 284.0f, 286.0f, 298.0f);
    float seconds = time / 20.0f;
    float[] frames = new float[192];
    EngineSampler.sample(time, frames);
    passes.add(new ShaderPass("tess_sky", uniforms -> {
      uniforms.bindTexture("MilkyTop", SkyTextures.TEXTURES.get("MilkyTop"));
      uniforms.setVec4("S0", seconds, presence, engineLevel, arrival);
      uniforms.setVec4("MouthC", (float) mouthCenter.x, (float) mouthCenter.y, (float) mouthCenter.z, mouthRadius);
      uniforms.setVec4("EngC", (float) engineCenter.x, (float) engineCenter.y, (float) engineCenter.z, engineRadius);
      // The engine's basis is fixed to the world axes, and the key light direction and colour are
      // constants.
      uniforms.setVec3("EngX", 1.0f, 0.0f, 0.0f);
      uniforms.setVec3("EngY", 0.0f, 1.0f, 0.0f);
      uniforms.setVec3("EngZ", 0.0f, 0.0f, 1.0f);
      uniforms.setVec3("KeyDir", -0.42f, 0.82f, 0.39f);
      uniforms.setVec3("KeyCol", 2.2f, 2.09f, 1.94f);
      uniforms.setArray("Eng", frames);
    }));
  }

  /**
   * Runs from tick 8 to 1262. It packs 16 jet points (xyz plus `jet[3]`) and 64 cell records, then
   * sets the timing uniforms.
   */
  private void addWorldPass(RenderContext context, List<ShaderPass> passes, float time) {
    if (time < 8.0f || time > 1262.0f) return;
    Vec3 top = getCenterTop();
    double[] strengths = jetStrengths(time);
    double scale = jetScale(time);
    // Jets grow from zero to full size over the six ticks after impact.
    float grow = smoothstep((time - 426.0f) / 6.0f);
    float[] points = new float[64];
    for (int i = 0; i < 16; i++) {
      double[] jet = Curves.jetPoint(i, strengths);
      Vec3 p = context.relative(top.add(jet[0] * scale * grow, jet[1] * scale * grow, jet[2] * scale * grow));
      points[i * 4] = (float) p.x;
      points[i * 4 + 1] = (float) p.y;
      points[i * 4 + 2] = (float) p.z;
      points[i * 4 + 3] = (float) jet[3];
    }
    float[] cubes = new float[256];
    Vec3 camera = context.cameraPosition();
    for (int i = 0; i < 64; i++) {
      float[] col = cellSurfaces[i];
      boolean live = col != null && time >= cellThresholds[i];
      // Each cell record holds its age in seconds since the cut (or -1 before it), its bottom
      // relative to the camera height, its height, and its extend value (`cellSize` while not
      // live).
      cubes[i * 4] = live ? (time - cellThresholds[i]) / 20.0f : -1.0f;
      cubes[i * 4 + 1] = live ? (float) (col[0] - camera.y) : 0.0f;
      cubes[i * 4 + 2] = live ? col[1] : 0.0f;
      cubes[i * 4 + 3] = live ? col[2] : cellSize;
    }
    Vec3 grid = context.relative(new Vec3(originX, baseY, originZ));
    float visibility = band(time, 9.0f, 10.5f, 962.0f, 1162.0f);
    float impactRise = smoothstep((time - 426.0f) / 8.0f);
    float impactFlash = smoothstep((time - 426.0f + 1.0f) / 2.0f);
    // Each "since" value stays at -1 until its event, so the shader can tell which events have not
    // happened yet.
    float sinceImpact = time >= 426.0f ? (time - 426.0f) / 20.0f : -1.0f;
    float sinceSweep = time >= 438.0f ? (time - 438.0f) / 20.0f : -1.0f;
    float sinceSever = time >= 462.0f ? (time - 462.0f) / 20.0f : -1.0f;
    float sinceFold = time >= 562.0f ? (time - 562.0f) / 20.0f : -1.0f;
    float lift = band(time, 428.0f, 448.0f, 562.0f, 582.0f);
    float foldRise = smoothstep((time - 562.0f) / 24.0f);
    // Stays at 1 until the fold, then eases to 0.4 over 100 ticks. A second factor falls to zero
    // between ticks 862 and 1162. At tick 712 the value is 0.4.
    float afterglow = time < 562.0f ? 1.0f
        : Mth.lerp(smoothstep((time - 562.0f) / 100.0f), 1.0f, 0.4f) * (1.0f - smoothstep((time - 562.0f - 300.0f) / 300.0f));
    float floorRel = (float) (floorY - camera.y);
    float topRel = (float) (top.y - camera.y);
    float seconds = time / 20.0f;
    float shaderSeed = this.shaderSeed;
    float drift = (float) driftDistance((double) time);
    float jetPresence = band(time, 422.0f, 452.0f, 722.0f, 882.0f);
    float size = (float) starSize;
    // Rounded, so a star size of 1.3 gives 26.
    float sizeTicks = Math.round(20.0 * starSize);
    float minRel = (float) (minY + 4 - camera.y);
    passes.add(new ShaderPass("tess_world", uniforms -> {
      uniforms.setArray("Pts", points);
      uniforms.setArray("Cubes", cubes);
      uniforms.setPosition("Grid", grid);
      uniforms.setVec4("P0", seconds, shaderSeed, visibility, impactRise);
      uniforms.setVec4("P1", sinceSweep, sinceSever, sinceFold, drift);
      uniforms.setVec4("P2", floorRel, lift, foldRise, afterglow);
      uniforms.setVec4("P3", topRel, edgeLength, jetPresence, size);
      uniforms.setVec4("P4", impactFlash, sinceImpact, sizeTicks, minRel);
    }));
  }

  /**
   * Returns 0 before tick 29. Seconds are capped at 261 / 20 = 13.05, so the ratio never exceeds 1
   * and the drift is constant from tick 290. At that point it equals 0.6 * 13.05 + 3.4 * 13.05 / 3
   * = 7.83 + 14.79 = 22.62.
   */
  static double driftDistance(double time) {
    if (time < SHEAR_START_TICK) {
      return 0.0;
    }
    double duration = 13.05;
    double seconds = Math.min(time - 29.0, 261.0) / 20.0;
    double ratio = seconds / duration;
    return 0.6 * seconds + 3.4 * duration * ratio * ratio * ratio / 3.0;
  }

  /**
   * In space, `drawBloom` applies, and once the eased fade passes 0.5 the world cues are skipped.
   * Falloff is 1 in space, otherwise 1 - distance / 1200 clamped to [0.2, 1]: a camera 600 blocks
   * from the box gets 0.5.
   */
  @Override
  public void applyLighting(RenderContext context, LightParams light) {
    float time = timeOf(context);
    float fade = getFade(context.time());
    float progress = CinematicController.progress(timeline);
    boolean inSpace = !Float.isNaN(fade) && progress > 0.001f;
    if (inSpace) {
      drawBloom(light, fade, progress);
    }
    if (inSpace && Curves.ease(fade) > 0.5f) return;
    Vec3 camera = context.cameraPosition();
    float falloff = inSpace ? 1.0f : (float) Mth.clamp(1.0 - camera.distanceTo(clampToStar(camera)) / 1200.0, 0.2, 1.0);
    // The ignite flash spans ticks 9 to 29 and decays exponentially.
    float ignite = (time - 9.0f) / 20.0f;
    if (ignite >= 0.0f && ignite < 1.0f) {
      light.tint(15268095, (float) Math.exp(-ignite * 6.0) * 0.2f * falloff);
      light.bloom = Math.max(light.bloom, (float) Math.exp(-ignite * 4.0) * 0.35f * falloff);
    }
    float arrival = band(time, 280.0f, 286.0f, 292.0f, 312.0f);
    light.bloom = Math.max(light.bloom, arrival * 0.7f * falloff);
    light.glow = Math.max(light.glow, arrival * 0.25f * falloff);
    float hold = band(time, 288.0f, 308.0f, 394.0f, 398.0f);
    light.glow = Math.max(light.glow, hold * 0.12f * falloff);
    // The charge ramps from tick 398 to impact, with haze growing quadratically.
    float charge = Mth.clamp((time - 398.0f) / 28.0f, 0.0f, 1.0f);
    if (time >= 398.0f && time < 426.0f) {
      light.haze = Math.max(light.haze, charge * charge * 0.8f * falloff);
      light.bloom = Math.max(light.bloom, charge * 1.2f * falloff);
      light.glow = Math.max(light.glow, (0.2f + charge * charge * 0.9f) * falloff);
    }
    // Blackout windows just before impact (423 to 426), sever (457 to 462) and fold (554 to 562)
    // cover the same ticks that `inPreFlash` reports for the last two.
    blackout(light, band(time, 423.0f, 424.0f, 425.0f, 426.0f) * 0.6f, 0.0f);
    // Impact cues last 2.5 s. The first 0.05 s is a white tint of strength 5, after which the
    // title glyphs flash one per `GLYPH_STEP`. The palette tint steps through nine colours per
    // second, wrapped to 7.
    float impact = (time - 426.0f) / 20.0f;
    if (impact >= 0.0f && impact < 2.5f) {
      if (impact < 0.05f) {
        light.tint(0xFFFFFF, 5.0f * falloff);
      } else if (impact - 0.05f < TITLE_GLYPHS.length * GLYPH_STEP) {
        flashGlyphs(light, impact - 0.05f, getCenterBase().add(0.0, 40.0, 0.0), falloff, GLYPH_STEP, TITLE_GLYPHS);
        // An existing positive ripple is capped at 12; an unset one becomes 12.
        light.ripple = light.ripple > 0.0f ? Math.min(light.ripple, 12.0f) : 12.0f;
      }
      light.tint(PALETTE[(int) (impact * 9.0f) % 7], (float) Math.exp(-impact * 5.0) * 0.7f * falloff);
      light.glow = Math.max(light.glow, band(impact, 0.0f, 0.02f, 0.6f, 2.0f) * 1.5f * falloff);
      light.shimmer = Math.max(light.shimmer, 0.8f * band(impact, 0.0f, 0.1f, 0.8f, 2.5f));
    }
    float sweep = band(time, 438.0f, 442.0f, 460.0f, 462.0f);
    light.glow = Math.max(light.glow, sweep * (0.2f + 0.4f * (time - 438.0f) / 24.0f) * falloff);
    light.bloom = Math.max(light.bloom, sweep * 0.5f * falloff);
    light.haze = Math.max(light.haze, sweep * sweep * 0.25f * falloff);
    blackout(light, band(time, 457.0f, 459.0f, 461.0f, 462.0f) * 0.6f, 0.0f);
    // The sever glyphs start at tick 462. Four ascension sequences follow at 474 + 20i, each
    // rotated by i, with a seal factor from 0.63 up to 0.84.
    drawGlyphs(light, (time - 462.0f) / 20.0f, SEVERED_GLYPHS, 0, getCenterBase().add(0.0, 10.0, 0.0), falloff, 1.0f);
    for (int i = 0; i < 4; i++) {
      drawGlyphs(light, (time - 474.0f - i * 20) / 20.0f, ASCENSION_GLYPHS, i, getCenterBase().add(0.0, 60.0, 0.0),
          falloff, 0.7f * (0.9f + 0.1f * i));
    }
    float ascent = band(time, 474.0f, 480.0f, 552.0f, 562.0f);
    light.glow = Math.max(light.glow, ascent * 0.2f * falloff);
    light.shimmer = Math.max(light.shimmer, ascent * 0.35f);
    blackout(light, band(time, 554.0f, 557.0f, 561.0f, 562.0f) * 0.7f, 0.0f);
    // Fold cues last 8 s and ignore falloff, so they reach full strength at any distance. Glyph
    // letters alternate strong haze with strong bloom.
    float fold = (time - 562.0f) / 20.0f;
    if (fold >= 0.0f && fold < 8.0f) {
      if (fold < 0.06f) {
        light.tint(0xFFFFFF, 6.5f);
      } else if (fold - 0.06f < FOLDED_GLYPHS.length * GLYPH_STEP) {
        flashGlyphs(light, fold - 0.06f, getCenterTop(), 1.0f, GLYPH_STEP, FOLDED_GLYPHS);
        int letter = (int) ((fold - 0.06f) / GLYPH_STEP);
        light.ripple = light.ripple > 0.0f ? Math.min(light.ripple, 12.0f) : 12.0f;
        light.haze = Math.max(light.haze, letter % 2 == 0 ? 1.0f : 0.3f);
        light.bloom = Math.max(light.bloom, letter % 2 == 0 ? 0.5f : 1.8f);
      }
      light.tint(PALETTE[(int) (fold * 5.0f) % 7], (float) Math.exp(-fold * 2.5) * 0.9f);
      light.glow = Math.max(light.glow, band(fold, 0.0f, 0.02f, 1.0f, 1.8f) * 1.9f);
      light.shimmer = Math.max(light.shimmer, 1.1f * band(fold, 0.0f, 0.1f, 3.0f, 8.0f));
      light.exposure = Math.max(light.exposure, 1.0f + 1.2f * band(fold, 0.0f, 0.1f, 2.0f, 6.0f));
      light.distortion = Math.max(light.distortion, 0.2f * band(fold, 0.5f, 1.0f, 3.0f, 6.0f));
    }
  }

  /**
   * Start tick of the drift in `driftDistance`, which also subtracts the same 29 as a literal.
   */
  static final int SHEAR_START_TICK = 29;
  private static final int[] TITLE_GLYPHS = {33, 35};
  /**
   * Each glyph lasts 1/12 s, so the ten fold glyphs take about 0.83 s.
   */
  private static final float GLYPH_STEP = 1.0f / 12.0f;
  private static final int[] SEVERED_GLYPHS = {30, 35, 34, 30, 27, 32};
  private static final int[] ASCENSION_GLYPHS = {33, 27, 35, 31};
  private static final int[] FOLDED_GLYPHS = {35, 33, 27, 34, 30, 29, 32, 31, 28, 35};

  /**
   * Ticks at which the phase counter advances to the next sound layer.
   */
  private static final int[] PHASE_TICKS = {
    0, 55, 148, 207, 288, 333, 353, 397, 423, 456, 470, 491, 508, 527, 554, 586
  };

  /**
   * `phase` is seconds since the event, and nothing happens outside [0, 2.5). `rotation` shifts
   * both the starting glyph and the palette: rotation 1 plays the ascension glyphs as {27, 35, 31,
   * 33}.
   */
  private static void drawGlyphs(LightParams light, float phase, int[] glyphs, int rotation, Vec3 center, float glowScale, float seal) {
    if (phase < 0 || phase >= 2.5f) return;
    if (phase < 0.05f) light.tint(0xFFFFFF, 4.5f * glowScale * seal);
    else if (phase - 0.05f < glyphs.length * GLYPH_STEP) {
      int[] rotated = new int[glyphs.length];
      for (int i = 0; i < rotated.length; i++) rotated[i] = glyphs[(i + rotation) % glyphs.length];
      flashGlyphs(light, phase - 0.05f, center, glowScale, GLYPH_STEP, rotated);
      int letter = (int) ((phase - 0.05f) / GLYPH_STEP);
      light.ripple = light.ripple > 0 ? Math.min(light.ripple, 12.0f) : 12.0f;
      light.haze = Math.max(light.haze, (letter % 2 == 0 ? 0.9f : 0.25f) * glowScale);
    }
    light.tint(PALETTE[(int) (phase * 9.0f + rotation * 2) % PALETTE.length], (float) Math.exp(-phase * 5.0) * 0.8f * glowScale);
    light.glow = Math.max(light.glow, band(phase, 0f, 0.02f, 0.5f, 2.0f) * 1.2f * glowScale * seal);
    light.bloom = Math.max(light.bloom, band(phase, 0f, 0.02f, 0.4f, 1.5f) * 1.2f * glowScale);
    light.shimmer = Math.max(light.shimmer, 0.75f * band(phase, 0f, 0.10f, 1f, 2.5f));
  }

  /**
   * The veil follows the eased accumulation times the hold. The band windows below are laid out on
   * the accumulation value itself, from 62 up to 362.
   */
  private void drawBloom(LightParams light, float accumulation, float heldHold) {
    float veil = Curves.ease(accumulation) * heldHold;
    light.veil = Math.max(light.veil, veil);
    if (veil > 0.001f) light.shimmer = Math.max(light.shimmer, 0.6f);
    float prime = band(accumulation, 62.0f, 72.0f, 108.0f, 118.0f);
    light.haze = Math.max(light.haze, prime * 0.25f);
    float white = band(accumulation, 118.0f, 121.0f, 124.0f, 130.0f);
    light.bloom = Math.max(light.bloom, white * 1.6f);
    light.glow = Math.max(light.glow, white * 0.25f);
    light.tint(0xF0E8FF, white * 0.15f);
    float rise = band(accumulation, 150.0f, 154.0f, 160.0f, 180.0f);
    light.glow = Math.max(light.glow, rise * 0.20f);
    float desat = band(accumulation, 210.0f, 230.0f, 256.0f, 262.0f);
    light.haze = Math.max(light.haze, desat * 0.18f);
    light.glow = Math.max(light.glow, desat * 0.15f);
    float hitz = band(accumulation, 248.0f, 249.0f, 250.0f, 256.0f);
    light.bloom = Math.max(light.bloom, hitz * 1.2f);
    light.tint(16777215, hitz * 0.3f);
    float decay = band(accumulation, 262.0f, 270.0f, 288.0f, 290.0f);
    light.haze = Math.max(light.haze, decay * 0.7f);
    light.glow = Math.max(light.glow, decay * 0.35f);
    float fold = band(accumulation, 288.0f, 290.0f, 291.0f, 296.0f);
    light.bloom = Math.max(light.bloom, fold * 0.8f);
    float organic = Mth.clamp((accumulation - 336.0f) / 22.0f, 0.0f, 1.0f);
    if (accumulation >= 336.0f && accumulation < 358.0f) light.haze = Math.max(light.haze, organic * organic * 0.6f);
    light.tint(0xFFFFFF, band(accumulation, 357.0f, 358.0f, 358.6f, 362.0f) * 1.2f);
  }

  @Override
  CameraPath getCameraPath(float delta) {
    // Keyframes are (tick, sway), smoothstepped between neighbours. Outside the keyed range the
    // sway uses the last value, -0.35. At tick 50 it lies between -2.70 and -1.30 at t = 0.5,
    // which gives -2.0.
    float elapsed = this.elapsedTicks + delta;
    float[][] keys = {{0, -0.35f}, {4, -1.40f}, {9, -1.40f}, {16, -2.70f}, {40, -2.70f},
        {60, -1.30f}, {622, -1.30f}, {652, -0.35f}};
    float sway = keys[keys.length - 1][1];
    for (int i = 0; i < keys.length - 1; i++)
      if (elapsed >= keys[i][0] && elapsed < keys[i + 1][0]) {
        sway = Mth.lerp(smoothstep((elapsed - keys[i][0]) / (keys[i + 1][0] - keys[i][0])), keys[i][1], keys[i + 1][1]);
        break;
      }
    return CameraPath.at(sway, -0.12f, 0.0f).roll(band(elapsed, 0f, 3f, 648f, 656f));
  }

  @Override
  boolean inPreFlash(Vec3 pos) {
    return (elapsedTicks >= 457 && elapsedTicks < 462 || elapsedTicks >= 554 && elapsedTicks < 562)
        && pos.distanceTo(clampToStar(pos)) < 1400.0;
  }

  @Override
  public void drawHud(GuiGraphicsExtractor guiGraphics, RenderContext context) {
    float elapsed = timeOf(context);
    Minecraft mc = context.minecraft();
    // The HUD shows from tick 9 to 601, and only to a player within 300 blocks of the grid box.
    if (mc.player == null || elapsed < 9.0f || elapsed >= 602.0f) return;
    Vec3 eye = mc.player.position();
    if (eye.distanceTo(clampToStar(eye)) > 300.0) return;
    float cx = HudMetrics.widthOf(guiGraphics) / 2.0f;
    HudText.Tint titleTint = HudText.cycle(elapsed * 0.03f, 1.6f, 0.2f, 1.0f);
    HudText.Tint detailTint = HudText.Tint.of(-1326254598);
    // Fades in over 8 ticks from tick 9 and out over 10 ticks from tick 592.
    float fade = Mth.clamp((elapsed - 9.0f) / 8.0f, 0.0f, 1.0f)
        * (1.0f - Mth.clamp((elapsed - 562.0f - 30.0f) / 10.0f, 0.0f, 1.0f));
    String title, detail;
    if (elapsed < 462.0f) {
      title = "DIMENSIONAL SHEAR INBOUND";
      detail = String.format(java.util.Locale.ROOT, "T\u2212%05.2f   64 CELLS",
          (462.0f - elapsed) / 20.0f / handle);
    } else {
      // Counts the cells whose cut tick has been reached, out of 64.
      int cells = 0;
      for (int id : cellThresholds) cells += elapsed >= id ? 1 : 0;
      title = elapsed < 474.0f ? "SEVERED" : elapsed < 562.0f ? "ASCENSION" : "FOLDED";
      detail = elapsed < 562.0f ? String.format(java.util.Locale.ROOT, "%02d / %02d CELLS", cells, 64) : "W-AXIS LOCKED";
    }
    float textWidth = HudText.measure(guiGraphics, HudText.Font.LABEL, title, 1.1f, 2.6f);
    HudText.drawRule(guiGraphics, cx, 40.0f, textWidth * 0.5f + 70.0f, 24.0f, fade * 0.45f);
    HudText.draw(guiGraphics, HudText.Font.LABEL, title, cx, 34.0f,
        0.5f, 1.1f, 2.6f, titleTint, fade, 1.0f);
    HudText.draw(guiGraphics, HudText.Font.MONO, detail, cx, 50.0f,
        0.5f, 0.85f, 0.4f, detailTint, fade, 1.0f);
  }

  /**
   * Draws nothing while the fade is NaN. Otherwise it passes the fade and the timeline progress to
   * the overlay renderer.
   */
  public void drawOverlay(GuiGraphicsExtractor guiGraphics, RenderContext context) {
    float sail = getFade(context.time());
    if (Float.isNaN(sail)) return;
    OverlayRenderer.render(guiGraphics, context, this, sail, CinematicController.progress(timeline));
  }

}
