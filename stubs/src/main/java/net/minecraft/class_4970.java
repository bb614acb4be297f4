// Stand-in for Minecraft's AbstractBlock (intermediary class_4970) and its Settings.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** Settings (class_2251). */
    public static class class_2251 {
        boolean air;
        float hardness;
        float resistance;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9632(float strength) {
            hardness = strength;
            resistance = strength;
            return this;
        }

        class_2251 air() {
            air = true;
            return this;
        }
    }

    /** getFluidState: the fluid a block of this kind holds; none unless the block says so. */
    protected class_3610 method_9545(class_2680 state) {
        return class_3612.field_15906.method_15785();
    }

    /** rotate: a block without a facing is the same turned. */
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    /** mirror: a block without a facing is the same mirrored. */
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }
}
