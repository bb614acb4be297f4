// Stand-in for Minecraft's Entity (intermediary class_1297): position, look, motion, a box,
// passengers and removal.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final class_1299<?> type;
    public class_1937 field_6002;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    public boolean field_6037;
    private boolean removed;
    private boolean sneaking;
    private final List<class_1297> passengers = new ArrayList<>();
    protected final class_5819 random = new class_5819(id);

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.field_6002 = world;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_37908() {
        return field_6002;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float method_5751() {
        return type.height * 0.85F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /** getRotationVector: the unit look vector from pitch and yaw. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), yw = Math.toRadians(-yaw);
        return new class_243(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }

    public class_238 method_5829() {
        double w = type.width / 2;
        return new class_238(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    /** raycast: the block looked at within maxDistance. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // The stub ignores includeFluids and tickDelta, so fluids are handled the same either way
        // and the current eye position and look are used. Minecraft's Entity chooses fluid
        // handling from includeFluids and uses the partial-tick camera position and look.
        class_243 eye = method_33571();
        return field_6002.method_17742(new class_3959(eye, eye.method_1019(method_5720().method_1021(maxDistance)),
            class_3959.class_3960.field_17559, class_3959.class_242.field_1348, this));
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_5650(class_5529 reason) {
        removed = true;
        field_6002.removeEntity(this);
    }

    public void method_31472() {
        method_5650(class_1297.class_5529.field_26999);
    }

    /**
     * The live, mutable list is returned here, whereas Minecraft's Entity hands out an immutable
     * list.
     */
    public List<class_1297> method_5736() {
        return passengers;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_7325() {
        return false;
    }

    public class_5819 method_59922() {
        return random;
    }

    @Override
    public String toString() {
        return type + "#" + id + method_19538();
    }

    /** RemovalReason (class_5529). */
    public enum class_5529 { field_26999 }

    /** getCameraPosVec: the eye position at a partial tick (no motion between ticks is kept here). */
    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    /** getEntityPos (newer name of getPos) */
    public class_243 method_73189() {
        return method_19538();
    }

    /** damage (the main version's form, with the server world): plain entities take none. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    /** teleport: moves the entity to the position. */
    public void method_20620(double x, double y, double z) {
        method_5814(x, y, z);
    }
}
