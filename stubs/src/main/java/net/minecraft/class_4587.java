// Stand-in for Minecraft's MatrixStack (intermediary class_4587): only translation is modelled;
// the sum of the translations applied is kept.
package net.minecraft;

public class class_4587 {
    private double x, y, z;

    /** translate */
    public void method_22904(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    /** The translation applied so far. */
    public class_243 translation() {
        return new class_243(x, y, z);
    }
}
