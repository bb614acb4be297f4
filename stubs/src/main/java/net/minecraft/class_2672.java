// Stand-in for Minecraft's ChunkDataS2CPacket (intermediary class_2672): a whole chunk sent to a
// client; the stand-in keeps which chunk.
package net.minecraft;

import java.util.BitSet;

public class class_2672 implements class_2596<Object> {
    private final class_1923 pos;

    public class_2672(class_2818 chunk, class_3227 lightingProvider, BitSet skyBits, BitSet blockBits) {
        // Keeps only the position; the game's packet also carries blocks and light.
        this.pos = chunk.method_12004();
    }
}
