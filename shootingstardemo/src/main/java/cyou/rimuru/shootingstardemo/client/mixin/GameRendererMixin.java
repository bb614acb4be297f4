/*
 * Hooks four methods of class_757 so that static client state shapes rendering.
 * OverlayEffectRenderer gets the matrix stack before the first hooked method runs.
 * CinematicController replaces a returned float while a cinematic is active. A third method is
 * skipped whenever CinematicController or WhiteSpaceHud asks, and FrameMarker is told each time
 * the fourth method returns.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;
import cyou.rimuru.shootingstardemo.client.fx.OverlayEffectRenderer;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHud;
import cyou.rimuru.shootingstardemo.client.render.FrameMarker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side render hooks: screen shake, the cinematic FOV override, hiding the hand and
 * marking the end of a rendered frame.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
abstract class GameRendererMixin {
    @Inject(method = "method_3198", at = @At("HEAD"))
    private void shootingStarDemo$shake(class_4587 matrices, float tickDelta, CallbackInfo info) {
        OverlayEffectRenderer.applyShake(matrices, tickDelta);
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void shootingStarDemo$cinematicFov(class_4184 camera, float tickDelta, boolean fovAffectedByOptions,
            CallbackInfoReturnable<Float> info) {
        // Only the options-affected call is changed; when fovAffectedByOptions is false, the value
        // the target method computed passes through untouched.
        if (fovAffectedByOptions && CinematicController.isActive()) {
            info.setReturnValue(CinematicController.modifyFov(info.getReturnValue()));
        }
    }

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void shootingStarDemo$hideHand(CallbackInfo info) {
        if (CinematicController.isActive() || WhiteSpaceHud.hidesHand()) {
            // Cancelling at HEAD means none of the target method's body runs for this call.
            info.cancel();
        }
    }

    @Inject(method = "method_3192", at = @At("RETURN"))
    private void shootingStarDemo$frameMark(class_9779 tickCounter, boolean tick, CallbackInfo info) {
        // An injection at RETURN fires only on normal completion, so a thrown exception skips the
        // mark.
        FrameMarker.markFrame();
    }
}
