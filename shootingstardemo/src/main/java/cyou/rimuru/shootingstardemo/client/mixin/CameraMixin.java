package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CameraPose;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the {@link CinematicController} camera pose at the {@code TAIL} of
 * {@code update}; its FOV is applied in {@link GameRendererMixin}.
 * The camera is marked {@code thirdPerson} once the pose moves away from the
 * entity's eyes.
 */
@Mixin(class_4184.class)
abstract class CameraMixin {

    @Shadow private boolean field_18719;

    @Shadow private class_243 field_18712;

    @Shadow private float field_18717;
    @Shadow private float field_18718;

    @Shadow private class_1297 field_18711;

    @Shadow
    protected abstract void method_19322(class_243 pos);

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void shootingStarDemo$cinematic(class_1937 area, class_1297 focusedEntity, boolean thirdPerson,
            boolean inverseView, float partialTick, CallbackInfo ci) {
        // The current camera state is passed in so the controller can blend from it; a null pose
        // means no cinematic and the vanilla camera stays as set.
        CameraPose pose = CinematicController.cameraPose(field_18712, field_18718, field_18717, partialTick);
        if (pose == null) return;

        // 0.8 is a squared distance, about 0.89 blocks; past that the player model is rendered as
        // if in third person.
        if (pose.position().method_1025(field_18711.method_5836(partialTick)) > 0.8D) {
            field_18719 = true;
        }

        // Rotation goes before position, matching the order the camera itself applies them.
        method_19325(pose.yRot(), pose.xRot());
        method_19322(pose.position());
    }
}
