// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the types the mod uses.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2396<class_2388> field_11217 = new class_2396<>("block");
    public static final class_2396<class_2388> field_11206 = new class_2396<>("falling_dust");
}
