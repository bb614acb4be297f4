// Stand-in for Minecraft's Codecs (intermediary class_5699): only its IdMapper, a plain map from
// id to value (codecs themselves are not modelled).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5699 {
    private class_5699() {}

    /** IdMapper. */
    public static final class class_10388<I, V> {
        private final Map<I, V> values = new LinkedHashMap<>();

        /** put: an id registered twice throws. */
        public void method_65325(I id, V value) {
            if (values.putIfAbsent(id, value) != null) throw new IllegalArgumentException("Duplicate id " + id);
        }

        /** The value registered for the id, or null. */
        public V get(I id) {
            return values.get(id);
        }
    }
}
