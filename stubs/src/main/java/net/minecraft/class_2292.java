// Stand-in for Minecraft's ConcretePowderBlock (intermediary class_2292): falling powder that
// hardens into its concrete block.
package net.minecraft;

public class class_2292 extends class_2346 {
    public class_2292(class_2248 hardened, class_4970.class_2251 settings) {
        // Ignores hardened; the game turns the powder into it.
        super(settings);
    }
}
