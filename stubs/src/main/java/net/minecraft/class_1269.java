// Stand-in for Minecraft's ActionResult (intermediary class_1269).
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = new Named("PASS");
    class_1269 field_5814 = new Named("FAIL");
    class_1269 field_5812 = new Named("SUCCESS");

    record Named(String name) implements class_1269 {
        @Override
        public String toString() {
            return name;
        }
    }
}
