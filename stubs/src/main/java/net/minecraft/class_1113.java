// Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound to play, with its id,
// volume and pitch; there is no sound engine here, the sound manager records what it is given.
package net.minecraft;

public interface class_1113 {
    /** getId */
    class_2960 method_4775();

    /** getVolume */
    float method_4781();

    /** createRandom */
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** AttenuationType */
    enum class_1114 {
        field_5478, // NONE
        field_5476  // LINEAR
    }
}
