// Stand-in for Minecraft's Registry (intermediary class_2378): entries kept in insertion order,
// keyed by identifier.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new LinkedHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** Registers {@code entry} under {@code id} and returns it; an id can be taken only once. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.putIfAbsent(id, entry) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.method_29177());
        }
        // A second id for the same entry is accepted here; the game's registry throws.
        registry.idOf.put(entry, id);
        return entry;
    }

    /** get(id): the entry, or null. */
    public T method_63535(class_2960 id) {
        return byId.get(id);
    }

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** getId(entry): its identifier, or null. */
    public class_2960 method_10221(T entry) {
        return idOf.get(entry);
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
