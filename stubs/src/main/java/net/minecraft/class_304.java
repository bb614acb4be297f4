// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named key that counts presses.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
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

    public int getCode() {
        return code;
    }

    public String method_1423() {
        return category;
    }
}
