// Stand-in for Minecraft's DustParticleEffect (intermediary class_2390): an RGB colour and a
// scale.
package net.minecraft;

/**
 * Scale is kept as given; the game clamps it to 0.01–4.
 */
public record class_2390(int color, float scale) implements class_2394 {
    @Override
    public String toString() {
        return String.format("dust(#%06X, %.1f)", color, scale);
    }
}
