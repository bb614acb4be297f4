// Stand-in for Fabric API's KeyBindingHelper: the key bindings mods register, in order.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    /** Every key binding registered, for the host's controls list. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 k : REGISTERED) {
            if (k.method_1431().equals(keyBinding.method_1431())) {
                throw new IllegalArgumentException("Key binding " + keyBinding.method_1431() + " is registered already");
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }
}
