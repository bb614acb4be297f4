// Stand-in for Minecraft's World (intermediary class_1937): a flat world of lazily made chunks,
// entities by id, game time, and the sounds played in it, kept for reading.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class class_1937 {
    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;
    /** The top of the flat world's grass layer. */
    public static final int SURFACE_Y = 63;

    private final Long2ObjectOpenHashMap<class_2818> chunks = new Long2ObjectOpenHashMap<>();
    protected final Int2ObjectLinkedOpenHashMap<class_1297> entities = new Int2ObjectLinkedOpenHashMap<>();
    protected long time;
    public final List<String> playedSounds = new ArrayList<>();

    /** The block of the flat layers at height y. */
    class_2680 flatLayer(int y) {
        if (y == BOTTOM_Y) return class_2246.field_9987.method_9564();
        if (y < SURFACE_Y - 3) return class_2246.field_10340.method_9564();
        if (y < SURFACE_Y) return class_2246.field_10566.method_9564();
        if (y == SURFACE_Y) return class_2246.field_10219.method_9564();
        return class_2246.field_10124.method_9564();
    }

    public abstract boolean method_8608();

    public int method_31607() {
        return BOTTOM_Y;
    }

    public int method_31600() {
        return BOTTOM_Y + HEIGHT - 1;
    }

    public int method_32890() {
        return HEIGHT >> 4;
    }

    public int method_31602(int y) {
        return (y >> 4) - (BOTTOM_Y >> 4);
    }

    public int method_31604(int index) {
        return index + (BOTTOM_Y >> 4);
    }

    public long method_75260() {
        return time;
    }

    /** isNight: the second half of the day-night cycle. */
    public boolean method_23886() {
        long day = time % 24000L;
        return day >= 13000L && day < 23000L;
    }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), k -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    public class_2818 method_8500(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    public class_2680 method_8320(class_2338 pos) {
        return method_8500(pos).method_8320(pos);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_8500(pos).method_12010(pos, state, flags) != null;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** getTopY(heightmap, x, z): the Y above the column's top block. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return method_8497(x >> 4, z >> 4).method_12005(type, x & 15, z & 15);
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public boolean method_8649(class_1297 entity) {
        entity.field_6002 = this;
        entities.put(entity.method_5628(), entity);
        return true;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628());
    }

    public List<class_1297> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (e != except && e.method_5829().method_994(box) && predicate.test(e)) found.add(e);
        }
        return found;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, e -> !e.method_7325());
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        // Only records the sound and position as text; volume, pitch, category and the excluded
        // player are ignored, while Minecraft plays the sound to nearby players.
        playedSounds.add(sound + String.format(java.util.Locale.ROOT, " at (%.1f, %.1f, %.1f)", x, y, z));
    }

    /** raycast: the first non-air block along the segment, or a miss at its end. */
    public class_3965 method_17742(class_3959 context) {
        // Samples the segment about every sixteenth of a block and treats any non-air block, water
        // included, as a full cube, ignoring the context's shape and fluid settings. The face is
        // taken from the ray's main axis. Minecraft walks the voxels exactly and tests each
        // block's shape.
        class_243 from = context.start(), to = context.end();
        class_243 d = to.method_1020(from);
        double len = d.method_1033();
        int steps = (int) Math.ceil(len * 16);
        class_2338 last = null;
        for (int i = 0; i <= steps; i++) {
            class_243 p = from.method_35590(to, steps == 0 ? 0 : (double) i / steps);
            class_2338 pos = class_2338.method_49638(p);
            if (pos.equals(last)) continue;
            last = pos;
            if (!method_8320(pos).method_26215()) {
                class_2350 side = faceHit(p, d, pos);
                return new class_3965(p, side, pos, false);
            }
        }
        // A miss always reports the up face here, while Minecraft faces it against the ray's
        // direction.
        return class_3965.method_17778(to, class_2350.field_11036, class_2338.method_49638(to));
    }

    private static class_2350 faceHit(class_243 p, class_243 d, class_2338 pos) {
        double ax = Math.abs(d.field_1352), ay = Math.abs(d.field_1351), az = Math.abs(d.field_1350);
        if (ay >= ax && ay >= az) return d.field_1351 > 0 ? class_2350.field_11033 : class_2350.field_11036;
        if (ax >= az) return d.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034;
        return d.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035;
    }

    /** The chunks made so far, for reading what changed in them. */
    public java.util.Collection<class_2818> loadedChunks() {
        return chunks.values();
    }

    /** The block the flat world has at height y before anything changes it. */
    public class_2680 generatedAt(int y) {
        return flatLayer(y);
    }

    private final class_8109 damageSources = new class_8109();

    /** getDamageSources. */
    public class_8109 method_48963() {
        return damageSources;
    }

    private final class_2874 dimension = new class_2874(false, HEIGHT);

    /** getDimension. */
    public class_2874 method_8597() {
        return dimension;
    }
}
