// Stand-in for Minecraft's FluidState (intermediary class_3610): the fluid held in a block.
package net.minecraft;

public class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    /** isEmpty. */
    public boolean method_15769() {
        return fluid == class_3612.field_15906;
    }

    /** isIn(tag). */
    public boolean method_15767(class_6862<class_3611> tag) {
        return tag.contains(fluid);
    }
}
