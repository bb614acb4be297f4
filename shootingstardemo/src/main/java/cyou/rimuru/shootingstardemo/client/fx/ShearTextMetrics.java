package cyou.rimuru.shootingstardemo.client.fx;

import net.minecraft.class_332;

/**
 * Sizes of the GUI the HUD text is laid out in.
 */
final class ShearTextMetrics {
    private ShearTextMetrics() {}

    /** The scaled width of the GUI. */
    static int guiWidth(class_332 g) {
        // This is the same scaled unit that the HUD text is positioned in.
        return g.method_51421();
    }
}
