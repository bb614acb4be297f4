package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CameraPose;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the {@link CinematicController} camera pose at the {@code TAIL} of
 * {@code alignWithEntity}, and its FOV on the return of {@code calculateFov}.
 * The camera is marked {@code detached} once the pose moves away from the
 * entity's eyes.
 */
@Mixin(Camera.class)
abstract class CameraMixin {

    @Shadow private boolean detached;

    @Shadow private Vec3 position;

    @Shadow private float xRot;
    @Shadow private float yRot;

    @Shadow private Entity entity;

    @Shadow
    protected abstract void setPosition(Vec3 pos);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void shootingStarDemo$cinematic(float partialTick, CallbackInfo ci) {
        // The current camera state is passed in so the controller can blend from it; a null pose
        // means no cinematic and the vanilla camera stays as set.
        CameraPose pose = CinematicController.cameraPose(position, yRot, xRot, partialTick);
        if (pose == null) return;

        // 0.8 is a squared distance, about 0.89 blocks; past that the player model is rendered as
        // if in third person.
        if (pose.position().distanceToSqr(entity.getEyePosition(partialTick)) > 0.8D) {
            detached = true;
        }

        // Rotation goes before position, matching the order the camera itself applies them.
        setRotation(pose.yRot(), pose.xRot());
        setPosition(pose.position());
    }

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void shootingStarDemo$cinematicFov(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Only the returned value is replaced, so vanilla FOV effects are computed first and then
        // handed to modifyFov.
        if (CinematicController.isActive()) {
            cir.setReturnValue(CinematicController.modifyFov(cir.getReturnValue()));
        }
    }
}
