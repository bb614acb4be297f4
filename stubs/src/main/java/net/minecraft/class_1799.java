// Stand-in for Minecraft's ItemStack (intermediary class_1799).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
        if (this.item != null) components.putAll(this.item.components);
    }

    public class_1792 method_7909() {
        return item == null ? class_1802.field_8162 : item;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return count + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
