// Stand-in for Minecraft's WorldChunk (intermediary class_2818): a column of sections.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;
    private final class_2826[] sections;
    private final Map<class_2338, Object> blockEntities = new HashMap<>();

    class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
        this.sections = new class_2826[world.method_32890()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new class_2826(world::flatLayer, world.method_31604(i) << 4);
        }
    }

    public class_2826[] method_12006() {
        return sections;
    }

    public class_2826 method_38259(int index) {
        return sections[index];
    }

    public class_1923 method_12004() {
        return pos;
    }

    public int method_31602(int y) {
        return world.method_31602(y);
    }

    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        if (y < world.method_31607() || y > world.method_31600()) return class_2246.field_10124.method_9564();
        return sections[method_31602(y)].method_12254(pos.method_10263() & 15, y & 15, pos.method_10260() & 15);
    }

    /** setBlockState: the state it replaced, or null when nothing changed. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, int flags) {
        int y = pos.method_10264();
        if (y < world.method_31607() || y > world.method_31600()) return null;
        // Only the section's values change here, while Minecraft's setBlockState also updates
        // heightmaps, block entities and the replaced block.
        class_2680 old = sections[method_31602(y)].method_12256(pos.method_10263() & 15, y & 15, pos.method_10260() & 15, state, false);
        return old == state ? null : old;
    }

    /** sampleHeightmap: the Y above the top block that passes the type's test (a column's own x, z). */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        class_2338.class_2339 cur = new class_2338.class_2339();
        for (int y = world.method_31600(); y >= world.method_31607(); y--) {
            if (type.method_16402().test(method_8320(cur.method_10103(x, y, z)))) return y + 1;
        }
        return world.method_31607();
    }

    public Map<class_2338, Object> method_12214() {
        return blockEntities;
    }

    public void method_12041(class_2338 pos) {
        blockEntities.remove(pos);
    }
}
