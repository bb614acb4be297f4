// Stand-in for Minecraft's SoundManager (intermediary class_1144): keeps the sounds playing,
// ticks the tickable ones and drops them once done, and records every play and stop.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    /** "play id@volume" and "stop id" lines, in order. */
    public final List<String> log = new ArrayList<>();

    /** play */
    public void method_4873(class_1113 sound) {
        // Every sound is kept, even at zero volume, which Minecraft's sound system skips.
        playing.add(sound);
        log.add(String.format(Locale.ROOT, "play %s@%.2f", sound.method_4775(), sound.method_4781()));
    }

    /** stop */
    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) log.add("stop " + sound.method_4775());
    }

    /** isPlaying */
    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** tick: tickable sounds tick, and those done stop. */
    public void method_18670(boolean paused) {
        if (paused) return;
        for (class_1113 sound : new ArrayList<>(playing)) {
            if (sound instanceof class_1117 tickable) {
                tickable.method_16896();
                if (tickable.method_4793()) method_4870(sound);
            }
        }
    }

    /** The sounds playing now. */
    public List<class_1113> playing() {
        return List.copyOf(playing);
    }
}
