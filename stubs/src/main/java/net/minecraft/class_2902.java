// Stand-in for Minecraft's Heightmap (intermediary class_2902) and its types.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
    public enum class_2903 {
        field_13194(s -> !s.method_26215()), // WORLD_SURFACE_WG
        field_13203(s -> !s.method_26215()), // WORLD_SURFACE
        field_13195(s -> !s.method_26215()), // OCEAN_FLOOR_WG
        field_13200(s -> !s.method_26215() && !s.method_27852(class_2246.field_10382)), // OCEAN_FLOOR
        field_13197(s -> !s.method_26215()), // MOTION_BLOCKING
        field_13202(s -> !s.method_26215()); // MOTION_BLOCKING_NO_LEAVES

        private final Predicate<class_2680> predicate;

        class_2903(Predicate<class_2680> predicate) {
            this.predicate = predicate;
        }

        public Predicate<class_2680> method_16402() {
            return predicate;
        }
    }
}
