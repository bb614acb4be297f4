package cyou.rimuru.shootingstardemo.registry.blocks;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

/**
 * The Tesseract's seven block tiers, from dark (0) to bright (6), for the floor rims, the spire
 * edges and the frame.
 */
public final class BlockPalette {
    /**
     * Array position is the tier number, so reordering changes what every tier means.
     */
    private static final class_2248[] TIERS = {
            class_2246.field_10540, // obsidian
            class_2246.field_22423, // crying obsidian
            class_2246.field_10286, // purpur block
            class_2246.field_27159, // amethyst block
            class_2246.field_10462, // end stone bricks
            class_2246.field_10153, // quartz block
            class_2246.field_10174 // sea lantern
    };

    private BlockPalette() {
    }

    /**
     * tier must be 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static class_2680 tier(int tier) {
        return TIERS[tier].method_9564();
    }
}
