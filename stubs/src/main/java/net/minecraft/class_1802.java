// Stand-in for Minecraft's Items (intermediary class_1802).
package net.minecraft;

import java.util.function.Function;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = method_51348(
        class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", "air")), class_1792::new, new class_1792.class_1793());

    /** register: the settings learn the key, the factory makes the item, and it is registered. */
    public static class_1792 method_51348(class_5321<class_1792> key, Function<class_1792.class_1793, class_1792> factory, class_1792.class_1793 settings) {
        class_1792 item = factory.apply(settings.method_63686(key));
        return class_2378.method_10230(class_7923.field_41178, key.method_29177(), item);
    }
}
