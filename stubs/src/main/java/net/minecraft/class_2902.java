// Stand-in for Minecraft's Heightmap (intermediary class_2902) and its types.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
    public enum class_2903 {
        field_13203(s -> !s.method_26215()), // MOTION_BLOCKING_NO_LEAVES; here any block but air
        field_13197(s -> !s.method_26215()); // MOTION_BLOCKING

        private final Predicate<class_2680> predicate;

        class_2903(Predicate<class_2680> predicate) {
            this.predicate = predicate;
        }

        public Predicate<class_2680> method_16402() {
            return predicate;
        }
    }
}
