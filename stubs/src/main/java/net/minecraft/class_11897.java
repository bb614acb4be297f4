// Stand-in for Minecraft's PalettedContainerFactory (intermediary class_11897).
package net.minecraft;

public class class_11897 {
    /** createForBlockStates: a container filled with air. */
    public class_2841<class_2680> method_74158() {
        return new class_2841<>(class_2246.field_10124.method_9564());
    }
}
