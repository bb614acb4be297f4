// Stand-in for Minecraft's FluidBlock (intermediary class_2404): a block made of a fluid.
package net.minecraft;

public class class_2404 extends class_2248 {
    private final class_3611 fluid;

    public class_2404(class_3611 fluid, class_4970.class_2251 settings) {
        super(settings);
        this.fluid = fluid;
    }

    @Override
    protected class_3610 method_9545(class_2680 state) {
        // Always the still fluid; the game picks it by the block's level.
        return fluid.method_15785();
    }
}
