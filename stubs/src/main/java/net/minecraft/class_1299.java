// Stand-in for Minecraft's EntityType (intermediary class_1299): a name and a hitbox size.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1297> field_6097 = new class_1299<>("player", 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6051 = new class_1299<>("zombie", 0.6F, 1.95F);
    public static final class_1299<class_1297> field_6085 = new class_1299<>("cow", 0.9F, 1.4F);

    private final String name;
    final float width;
    final float height;

    public class_1299(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return name;
    }
}
