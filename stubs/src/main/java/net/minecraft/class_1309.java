// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with health.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        health = method_6063();
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0, Math.min(health, method_6063()));
    }

    /**
     * This is 20 for every type; in Minecraft a cow has 10.
     */
    public float method_6063() {
        return 20.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0;
    }

    public void method_6104(class_1268 hand) {
    }

    /** damage: lowers the health by the amount; a dead entity takes no more. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805()) return false;
        method_6033(health - amount);
        return true;
    }
}
