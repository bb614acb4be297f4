/*
 * A positioned sound layer whose volume is updated each tick by method_16896: the target volume
 * times a fade-in ramp and, once fadeOut is called, a fade-out ramp; when that ramp reaches zero,
 * method_4793 reports it as done.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_2960;
import net.minecraft.class_3419;

/**
 * One layer of the Tesseract's sound: fades in over fadeIn ticks, and out when asked, then is
 * done. The pitch follows the effect's time scale.
 */
final class ShearSound extends class_1102 implements class_1117 {
    private final float targetVolume;
    private final int fadeIn;
    private int age;
    private int fadeOutTicks;
    private int fadeOutLeft = -1;
    private boolean done;

    ShearSound(float pitch, class_2960 id, float volume, int fadeIn, class_1113.class_1114 attenuation,
            double x, double y, double z, boolean relative) {
        super(id, class_3419.field_15250, class_1113.method_43221());
        this.field_5441 = pitch;
        this.targetVolume = volume;
        this.fadeIn = fadeIn;
        // With a fade-in the sound starts silent, so the first tick sets it to targetVolume /
        // fadeIn.
        this.field_5442 = fadeIn > 0 ? 0f : volume;
        this.field_5440 = attenuation;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
        this.field_18936 = relative;
    }

    void fadeOut(int ticks) {
        // Clamped to at least one tick, so the division in method_16896 never divides by zero.
        fadeOutTicks = Math.max(1, ticks);
        fadeOutLeft = fadeOutTicks;
    }

    @Override
    public void method_16896() {
        age++;
        float in = fadeIn > 0 ? Math.min(1f, (float) age / fadeIn) : 1f;
        float out = 1f;
        if (fadeOutLeft >= 0) {
            fadeOutLeft--;
            // For example, fadeOut(4) gives 3/4, 2/4, 1/4 and 0 over the next four ticks, and sets
            // done on the fourth.
            out = Math.max(0f, (float) fadeOutLeft / fadeOutTicks);
            done = fadeOutLeft <= 0;
        }
        field_5442 = targetVolume * in * out;
    }

    @Override
    public boolean method_4793() {
        return done;
    }
}
