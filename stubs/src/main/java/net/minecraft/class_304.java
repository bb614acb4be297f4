// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named key that counts presses.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void press() {
        timesPressed++;
    }

    public String method_1431() {
        return translationKey;
    }

    /** The constructor of 1.21.9 and later: the category is a KeyBinding.Category. */
    public class_304(String translationKey, int code, class_11900 category) {
        this(translationKey, code, category.toString());
    }

    /** getBoundKeyLocalizedText: the translatable name of the bound key. */
    public class_2561 method_16007() {
        // Other keys get their number here, while Minecraft names them, as key.keyboard.space for
        // 32.
        String name = code == -1 ? "unknown"
            : (code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9') ? String.valueOf((char) Character.toLowerCase(code))
            : String.valueOf(code);
        return class_2561.method_43471("key.keyboard." + name);
    }

    /** KeyBinding.Category (class_11900): a key category named by an id. */
    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        /** create. */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }

        @Override
        public String toString() {
            return "key.category." + id.method_12836() + "." + id.method_12832();
        }
    }
}
