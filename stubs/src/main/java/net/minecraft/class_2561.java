// Stand-in for Minecraft's Text (intermediary class_2561): a literal string or a translation
// key, with a style.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }

    /** The literal string, or the translation key where no language is loaded. */
    String getString();

    class_2583 method_10866();
}
