// Stand-in for Minecraft's Camera (intermediary class_4184): position and rotation, set from the
// focused entity each frame.
package net.minecraft;

public class class_4184 {
    private boolean field_18709;
    private class_1297 field_18711;
    private class_243 field_18712 = class_243.field_1353;
    private float field_18717;
    private float field_18718;
    private boolean field_18719;

    /** update: the camera takes the focused entity's eye position and look. */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        field_18709 = true;
        field_18711 = focusedEntity;
        field_18719 = thirdPerson;
        // tickDelta and thirdPerson have no effect here, while Minecraft interpolates by
        // tickDelta.
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        method_19322(focusedEntity.method_33571());
    }

    /** setPos */
    protected void method_19322(class_243 pos) {
        field_18712 = pos;
    }

    /** setRotation */
    protected void method_19325(float yaw, float pitch) {
        field_18718 = yaw;
        field_18717 = pitch;
    }

    /** getPos */
    public class_243 method_19326() {
        return field_18712;
    }
}
