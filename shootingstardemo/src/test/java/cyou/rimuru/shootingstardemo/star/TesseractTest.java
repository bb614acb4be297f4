/*
 * Casts one Tesseract in the setup method and runs the server until the spell is gone, capped at
 * 4000 ticks. After each tick it samples the world and the spell into static fields, so most tests
 * only compare recorded values with TesseractSpell's constants. The grid corner and cell size come
 * from TesseractSpell's own helpers, and cells are indexed 0..63 over an 8 by 8 grid. One test
 * instead builds a single Tesseract cell by hand on a chunk the cast never reaches.
 */
package cyou.rimuru.shootingstardemo.star;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.TestHost;
import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.registry.blocks.BlockPalette;
import cyou.rimuru.shootingstardemo.spell.SpellManager;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2658;
import net.minecraft.class_2680;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4076;
import net.minecraft.class_7439;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One Tesseract cast by a creative player over the flat world, watched tick by tick; each test
 * checks one part of it. The build runs this class twice: batch builds on worker threads, then
 * block by block (shooting_star_demo.tess.fast=false).
 */
class TesseractTest {
    /**
     * True unless the property is exactly "false", so with no property set the batch mode runs.
     */
    private static final boolean FAST = !"false".equals(System.getProperty("shooting_star_demo.tess.fast"));

    private static class_3218 world;
    private static class_3222 caster;
    /**
     * inGrid stands inside the grid centred at (5008, 5008); outside stands 92 blocks east of the
     * centre, beyond a 32-block span.
     */
    private static class_1309 inGrid, outside;
    /**
     * originX and originZ are the grid's minimum corner; cellSize is span / 8, for example 32 / 8
     * = 4.
     */
    private static int originX, originZ, cellSize;
    /** Per cell: the spell's tick after the server tick its hole first showed. */
    private static final int[] riseTick = new int[64];
    /**
     * Both are sampled only after spell tick 540, and sampling stops once the frame is seen; -1
     * means never sampled.
     */
    private static int lastTickWithoutFrame = -1, firstTickWithFrame = -1;
    /**
     * The first is overwritten at every tick up to LAUNCH_TICK, so it keeps the last value before
     * launch; the second keeps the first value after launch.
     */
    private static double liftBeforeLaunch = -1, liftAfterLaunch = -1;
    /**
     * Stays null until the second cast is tried; it is "" if that cast sent no chat message.
     */
    private static String refusal;
    private static boolean refusalStartedOne;
    /**
     * The ticket count is taken at the first tick after 300 where it is nonzero, and zero keeps it
     * sampling.
     */
    private static int ticketsWhileRunning, ticks;
    /**
     * Compares object identity of the chunk's section at y = 50 before and after the spell.
     */
    private static boolean sameSectionAfter;

    @BeforeAll
    static void castAndWatch() throws InterruptedException {
        world = TestHost.server().method_30002();
        // Looking level along +Z: the grid is centred 200 blocks ahead, at (5008, 64, 5008).
        caster = TestHost.joinPlayer(5008, 4808, class_1934.field_9220);
        inGrid = living(5010, 5010);
        outside = living(5100, 5008);
        // This is the section object at y = 50 in chunk (313, 313), since 5008 >> 4 = 313, held so
        // that its identity can be compared at the end.
        class_2826 section = world.method_8497(5008 >> 4, 5008 >> 4).method_12006()[world.method_31602(50)];

        // The weakest cast (a 32-block grid of 4-block cells), at the highest speed.
        SkillCaster.castSkillWith(caster, StarVariant.TESSERACT, new CastParams(0F, 1F, 1F).adjustedFor(StarVariant.TESSERACT));
        TesseractSpell spell = (TesseractSpell) SpellManager.findSpell(StarVariant.TESSERACT, caster.method_5667());
        // The span comes from the cast's multiplier through the spell's own scaling, so the cell
        // indexing below matches whatever grid was built.
        int span = TesseractSpell.spanFor(TesseractSpell.radiusScale(spell.magicSpec.getMultiplier()));
        cellSize = span / 8;
        originX = TesseractSpell.originCoord(spell.target.field_1352, span);
        originZ = TesseractSpell.originCoord(spell.target.field_1350, span);

        // -1 marks a cell whose hole has not been seen yet.
        Arrays.fill(riseTick, -1);
        for (ticks = 0; SpellManager.findSpell(StarVariant.TESSERACT, caster.method_5667()) != null && ticks < 4000; ticks++) {
            TestHost.tick(1);
            // Builders are threads: give them a moment, as a real tick's 50 ms would.
            Thread.sleep(1);
            int t = spell.getTick();
            for (int i = 0; i < 64; i++) {
                // Probes one block inside each cell's corner at y = 60, below the surface. Only
                // the first tick it turns to air is kept. For example, cell 9 with cellSize 4
                // probes (originX + 5, 60, originZ + 5).
                if (riseTick[i] < 0 && isAir(cellX(i) + 1, 60, cellZ(i) + 1)) riseTick[i] = t;
            }
            if (t > 540 && firstTickWithFrame < 0) {
                if (frameStanding()) firstTickWithFrame = t;
                else lastTickWithoutFrame = t;
            }
            if (t <= TesseractSpell.LAUNCH_TICK) liftBeforeLaunch = inGrid.method_18798().field_1351;
            else if (liftAfterLaunch < 0) liftAfterLaunch = inGrid.method_18798().field_1351;
            // A second cast is tried once, at the first tick of 520 or later. Clearing the sent
            // list first means only this cast's packets are read.
            if (t >= 520 && refusal == null) {
                caster.field_13987.sent.clear();
                SkillCaster.castSkill(caster, StarVariant.TESSERACT);
                refusal = caster.field_13987.sent.stream().filter(p -> p instanceof class_7439)
                        .map(p -> ((class_7439) p).content().getString()).findFirst().orElse("");
                // This is true only if the second cast sent a payload with the skill effect id.
                refusalStartedOne = caster.field_13987.sent.stream().anyMatch(p -> p instanceof class_2658 c
                        && c.id().equals(SkillEffectPayload.ID.comp_2242()));
            }
            if (t > 300 && ticketsWhileRunning == 0) ticketsWhileRunning = world.method_14178().getTickets().size();
        }
        // Identity, not equality: a batch build replaces the section object, while block-by-block
        // writes keep it.
        sameSectionAfter = section == world.method_8497(5008 >> 4, 5008 >> 4).method_12006()[world.method_31602(50)];
    }

    private static class_1309 living(double x, double z) {
        class_1309 cow = new class_1309(class_1299.field_6085, world);
        cow.method_5814(x, 64, z);
        world.method_8649(cow);
        return cow;
    }

    private static int cellX(int i) {
        // Cells are row-major. Column i % 8 runs along x and row i / 8 along z, so i = 10 gives
        // (originX + 2 * cellSize, originZ + cellSize).
        return originX + i % 8 * cellSize;
    }

    private static int cellZ(int i) {
        return originZ + i / 8 * cellSize;
    }

    private static boolean isAir(int x, int y, int z) {
        return world.method_8320(new class_2338(x, y, z)).method_26215();
    }

    /** Whether any block of the palette stands above the ground over the grid. */
    private static boolean frameStanding() {
        List<class_2680> palette = new ArrayList<>();
        // Tiers 0 to 6 make up the frame's blocks; a match on any of them counts as frame.
        for (int tier = 0; tier < 7; tier++) palette.add(BlockPalette.tier(tier));
        for (int x = originX; x < originX + 8 * cellSize; x++) {
            for (int z = originZ; z < originZ + 8 * cellSize; z++) {
                // Scans y 65 to 139 over every column of the grid and returns at the first palette
                // block, so an empty grid costs the full scan.
                for (int y = 65; y < 140; y++) {
                    if (palette.contains(world.method_8320(new class_2338(x, y, z)))) return true;
                }
            }
        }
        return false;
    }

    @Test
    void cellsRiseRingByRingLeavingHolesBelowAndLandAbove() {
        int[] ready = TesseractSpell.readyTicks();
        for (int i = 0; i < 64; i++) {
            int x = cellX(i) + 1, z = cellZ(i) + 1;
            // Must be strictly later, because riseTick records the spell tick after the server
            // tick in which the hole appeared.
            assertTrue(riseTick[i] > ready[i], "cell " + i + " rose at " + riseTick[i] + ", due " + ready[i]);
            // Ring 0 cells must rise within one CELL_STEP_TICKS of RISE_BASE_TICK.
            if (TesseractSpell.ringIndex(i % 8, i / 8) == 0) {
                assertTrue(riseTick[i] <= TesseractSpell.RISE_BASE_TICK + TesseractSpell.CELL_STEP_TICKS, "centre cell " + i + " rose at " + riseTick[i]);
            }
            boolean grassAbove = false;
            for (int y = 65; y < 140; y++) grassAbove |= world.method_8320(new class_2338(x, y, z)).method_27852(class_2246.field_10219);
            assertTrue(grassAbove, "no land above cell " + i);
            // The whole probe column from 57 to 64 must be empty, not just the sampled y = 60.
            for (int y = 57; y <= 64; y++) assertTrue(isAir(x, y, z), "cell " + i + " at " + y);
        }
        // The spell's static count of cells that never rose must be zero.
        assertEquals(0, TesseractSpell.cellsNotRisen);
        // Batch builds swap their sections into the chunk; block by block writes into it.
        if (FAST) assertFalse(sameSectionAfter);
        else assertTrue(sameSectionAfter);
    }

    @Test
    void frameIsPlacedAtTick562() {
        assertTrue(lastTickWithoutFrame <= TesseractSpell.FRAME_TICK, "frame already there at " + lastTickWithoutFrame);
        assertTrue(firstTickWithFrame > TesseractSpell.FRAME_TICK, "frame at " + firstTickWithFrame);
        // The frame must appear within 3 ticks of the last tick it was seen absent, for example
        // absent at 562 and present at 563.
        assertTrue(firstTickWithFrame - lastTickWithoutFrame <= 3, lastTickWithoutFrame + " to " + firstTickWithFrame);
    }

    @Test
    void livingEntitiesInTheGridAreLaunchedThenPushedOut() {
        // Exactly zero: nothing may lift the entity before the launch tick.
        assertEquals(0, liftBeforeLaunch);
        assertTrue(liftAfterLaunch >= 1.6, "lift " + liftAfterLaunch);
        class_243 v = inGrid.method_18798();
        // Away from the caster, who stands to the north.
        assertTrue(v.field_1350 > 1 && Math.abs(v.field_1352) < v.field_1350, "velocity " + v);
        assertEquals(class_243.field_1353, outside.method_18798());
        assertEquals(class_243.field_1353, caster.method_18798());
    }

    @Test
    void secondCastWhileItRunsIsRefusedWithItsProgress() {
        // The refusal reports a progress count that must already be above zero at tick 520 or
        // later.
        assertTrue(refusal.matches("Tesseract is still raising the land — \\d+ of 64 cubes up"), refusal);
        assertFalse(refusal.startsWith("Tesseract is still raising the land — 0 "), refusal);
        // A refused cast must not start a second skill effect.
        assertFalse(refusalStartedOne);
    }

    @Test
    void aCellReadsItsOwnSnapshotAndTellsTheLightEngineOfSectionsItEmptied() {
        // The chunk at (1000, 1000) is keyed with y bounds 32 and 63, which covers the two
        // sections the cell copies.
        Long2ObjectOpenHashMap<int[]> columns = new Long2ObjectOpenHashMap<>();
        columns.put(class_1923.method_8331(1000, 1000), new int[]{32, 63});
        // Of the two sections copied, 32..47 lies wholly inside the cell and is swapped for an
        // empty one; 48..63 is written block by block.
        Tesseract cell = Tesseract.create(world, columns, 16000, 16000, 16, 32, 47);
        // Loading must succeed before copySections takes the snapshot.
        assertTrue(cell.loadSections(world, Long.MAX_VALUE));
        cell.copySections();
        cell.put(16000, 63, 16000, class_2246.field_10124.method_9564());
        // The put is pending, and stateAt still reads the snapshot, so y = 63 is still grass here.
        assertTrue(cell.stateAt(16000, 63, 16000).method_27852(class_2246.field_10219));
        cell.flushChanges(world);
        // Only flushChanges writes the pending air into the world.
        assertTrue(isAir(16000, 63, 16000));
        // The section emptied by the swap (index 6 of that chunk) must be reported to the light
        // engine as empty.
        assertTrue(world.method_14178().method_17293().emptySections.contains(
                class_4076.method_18681(new class_1923(1000, 1000), world.method_31604(6))));
    }

    @Test
    void spellEndsAndReleasesItsTickets() {
        // Fewer than 4000 ticks means the loop ended because the spell was gone, not because it
        // hit the cap.
        assertTrue(ticks < 4000, "still running");
        assertNull(SpellManager.findSpell(StarVariant.TESSERACT, caster.method_5667()));
        assertTrue(ticketsWhileRunning > 0);
        // Every chunk ticket the spell held must be gone once it ends.
        assertEquals(List.of(), world.method_14178().getTickets());
    }
}
