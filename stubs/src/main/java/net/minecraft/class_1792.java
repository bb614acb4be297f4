// Stand-in for Minecraft's Item (intermediary class_1792) and its Settings.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    private final int maxCount;
    final Map<class_9331<?>, Object> components;
    private final String translationKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.components = settings.components;
        // Settings with no key fall back to minecraft:unnamed here; Minecraft instead fails when
        // an item is built without its id set.
        class_2960 id = settings.key == null ? class_2960.method_60655("minecraft", "unnamed") : settings.key.method_29177();
        this.translationKey = (settings.blockPrefixed ? "block." : "item.") + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public String method_7876() {
        return translationKey;
    }

    public int method_7882() {
        return maxCount;
    }

    /** use: using the item in the air. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** appendTooltip. */
    public void method_67187(class_1799 stack, class_9635 context, class_10712 display, Consumer<class_2561> textConsumer, class_1836 type) {
    }

    /** TooltipContext (class_9635). */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }

    /** Settings (class_1793). */
    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity = class_1814.field_8906;
        boolean fireproof;
        boolean blockPrefixed;
        class_5321<class_1792> key;
        final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * Rarity and fireproof are only kept in fields here and never reach the item, while
         * Minecraft turns them into item components.
         */
        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public class_1793 method_63685() {
            this.blockPrefixed = true;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }
    }
}
