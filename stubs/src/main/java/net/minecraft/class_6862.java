// Stand-in for Minecraft's TagKey (intermediary class_6862): a tag of a registry. The stand-in
// keeps each tag's entries here, as the game's tag loading would.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
    private static final Map<class_6862<?>, Set<Object>> ENTRIES = new HashMap<>();

    /** of(registry, id). */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** Puts an entry in the tag. */
    @SafeVarargs
    public final class_6862<T> add(T... entries) {
        Set<Object> set = ENTRIES.computeIfAbsent(this, k -> new HashSet<>());
        for (T entry : entries) set.add(entry);
        return this;
    }

    public boolean contains(Object entry) {
        return ENTRIES.getOrDefault(this, Set.of()).contains(entry);
    }
}
