// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with property values.
// States are shared, so == compares them as in the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block.settings.air;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_31709() {
        // Always false; in the game blocks with a block entity give true.
        return false;
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property) || block.method_9564().values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        T value = (T) values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " of " + this);
        return value;
    }

    /** with: the state of the same block with one property changed. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        // Takes any property; the game throws for one the block lacks.
        Map<class_2769<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        Map<class_2769<?>, Comparable<?>> key = Map.copyOf(changed);
        return block.states.computeIfAbsent(key, k -> new class_2680(block, k));
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }

    public class_3610 method_26227() {
        return block.method_9545(this);
    }

    /** isIn(tag). */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    public class_2680 method_26186(class_2470 rotation) {
        return block.method_9598(this, rotation);
    }

    public class_2680 method_26185(class_2415 mirror) {
        return block.method_9569(this, mirror);
    }
}
