package cyou.rimuru.shootingstardemo.star;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3227;
import net.minecraft.class_4076;

/**
 * Brings chunks whose sections were written directly up to date: the light engine learns which
 * sections hold blocks, and the players in the world are sent the chunk again.
 */
final class ChunkRefresher {
    private ChunkRefresher() {
    }

    /** Sets the blocks straight into their sections, then refreshes the chunks they changed. */
    static void placeBlocks(class_3218 world, Map<class_2338, class_2680> blocks) {
        // Every block is set first and flush runs once after the last one, so an empty map still
        // reaches flush.
        BlockStateChanger changer = new BlockStateChanger(world);
        for (Map.Entry<class_2338, class_2680> block : blocks.entrySet()) {
            class_2338 pos = block.getKey();
            changer.set(pos.method_10263(), pos.method_10264(), pos.method_10260(), block.getValue());
        }
        changer.flush();
    }

    /**
     * Every section of the chunk is reported to the light engine, empty or not, before the packet
     * is built. That one packet then goes to every player in this world, however far away.
     */
    static void refresh(class_3218 world, class_2818 chunk) {
        class_3227 light = world.method_14178().method_17293();
        class_2826[] sections = chunk.method_12006();
        for (int i = 0; i < sections.length; i++) {
            light.method_15551(class_4076.method_18681(chunk.method_12004(), world.method_31604(i)), sections[i].method_38292());
        }
        class_2672 packet = new class_2672(chunk, light, null, null);
        for (class_3222 player : world.method_18456()) {
            player.field_13987.method_14364(packet);
        }
    }
}
