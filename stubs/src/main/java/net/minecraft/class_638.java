// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's copy of the world,
// holding the entities the server tracks to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    @Override
    public boolean method_8608() {
        return true;
    }

    public final List<String> addedParticles = new ArrayList<>();

    /** addParticle: recorded. */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        addedParticles.add(particle + String.format(java.util.Locale.ROOT, " at (%.1f, %.1f, %.1f)", x, y, z));
    }

    /** Game time, as the server last sent it. */
    public void syncTime(long time) {
        this.time = time;
    }
}
