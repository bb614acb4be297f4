// Stand-in for Minecraft's AbstractSoundInstance (intermediary class_1102): the fields a sound
// instance keeps.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected class_2960 field_5448;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    protected boolean field_18936;

    /**
     * Category and random are ignored here; Minecraft's AbstractSoundInstance keeps both.
     */
    protected class_1102(class_2960 soundId, class_3419 category, class_5819 random) {
        this.field_5448 = soundId;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448;
    }

    @Override
    public float method_4781() {
        return field_5442;
    }
}
