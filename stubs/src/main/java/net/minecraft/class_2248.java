// Stand-in for Minecraft's Block (intermediary class_2248): a block type with its states.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2248 extends class_4970 {
    private final class_2680 defaultState;
    final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        // Only one state, with no properties, is made here; Minecraft builds every property
        // combination.
        defaultState = new class_2680(this, Map.of());
        states.put(Map.of(), defaultState);
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + (id == null ? "?" : id) + "}";
    }
}
