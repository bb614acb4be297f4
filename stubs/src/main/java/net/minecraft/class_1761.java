// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab whose entries
// are collected when it is shown.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 collector;

    protected class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 collector) {
        this.displayName = displayName;
        this.icon = icon;
        this.collector = collector;
    }

    public class_2561 method_7737() {
        return displayName;
    }

    public class_1799 method_7747() {
        // Calls the supplier on every call, while Minecraft builds the icon once and then keeps
        // it.
        return icon.get();
    }

    /** The stacks the tab shows: its own entries, then those the Fabric event adds. */
    public List<class_1799> displayStacks(class_5321<class_1761> key) {
        List<class_1799> stacks = new ArrayList<>();
        FabricItemGroupEntries entries = new FabricItemGroupEntries(stacks);
        // The collector gets null for the display context here, where Minecraft passes a real one,
        // so a collector that reads it would fail in this stub.
        if (collector != null) collector.accept(null, entries);
        ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(entries);
        return stacks;
    }

    /** Entries (class_7704). */
    public interface class_7704 {
        void method_45420(class_1799 stack);

        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }

    /** EntryCollector (class_7914). */
    @FunctionalInterface
    public interface class_7914 {
        void accept(Object displayContext, class_7704 entries);
    }

    /** Builder (class_7913). */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 collector;

        public class_7913 method_47321(class_2561 name) {
            displayName = name;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 collector) {
            this.collector = collector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(displayName, icon, collector);
        }
    }
}
