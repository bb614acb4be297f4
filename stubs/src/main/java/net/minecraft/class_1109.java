// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a sound played once,
// here only the non-positional kind the menus use.
package net.minecraft;

public class class_1109 extends class_1102 {
    private class_1109(class_3414 sound, class_3419 category, float volume, float pitch) {
        super(sound.comp_3319(), category, class_1113.method_43221());
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
    }

    /** master: a sound in the master category at a quarter volume, not positioned. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, class_3419.field_15250, 0.25F, pitch);
    }
}
