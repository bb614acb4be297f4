// Stand-in for Minecraft's GameRenderer (intermediary class_757): the camera, and a record of the
// shader passes and post-processing state a mod hands over each frame (there is no GPU here).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_757 {
    private final class_4184 camera = new class_4184();
    /** One line per pass rendered: its name and uniforms. */
    public final List<String> renderedPasses = new ArrayList<>();
    /** One line per post-processing state applied. */
    public final List<String> postStates = new ArrayList<>();

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** Renders a shader pass: recorded. */
    public void renderPass(String name, String uniforms) {
        renderedPasses.add(name + " " + uniforms);
    }

    /** Applies the frame's post-processing state: recorded. */
    public void applyPostState(String state) {
        postStates.add(state);
    }
}
