// Stand-in for Fabric API's HudElementRegistry: the HUD layers in draw order, the vanilla ones
// first (each draws its own name), then those added.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Field f : VanillaHudElements.class.getFields()) {
            try {
                class_2960 id = (class_2960) f.get(null);
                // Each vanilla layer here only adds "vanilla " and its id to the context's drawn
                // list, whereas Fabric's vanilla layers draw the real HUD parts.
                ELEMENTS.put(id, (g, d) -> g.drawn.add("vanilla " + id));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private HudElementRegistry() {}

    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " exists");
    }

    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        ELEMENTS.computeIfPresent(id, (k, old) -> replacer.apply(old));
    }

    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (HudElement element : ELEMENTS.values()) element.render(context, tickCounter);
    }
}
