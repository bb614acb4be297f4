// Stand-in for Minecraft's Properties (intermediary class_2741): the block state properties the
// mod reads and sets.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2746 field_12508 = new class_2746("waterlogged"); // WATERLOGGED
    public static final class_2754<class_2760> field_12518 = new class_2754<>("half", class_2760.class); // BLOCK_HALF
    public static final class_2754<class_2771> field_12485 = new class_2754<>("type", class_2771.class); // SLAB_TYPE
    public static final class_2754<class_2350> field_12525 = new class_2754<>("facing", class_2350.class); // FACING
    public static final class_2754<class_2350.class_2351> field_12496 = new class_2754<>("axis", class_2350.class_2351.class); // AXIS
}
