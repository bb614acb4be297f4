package cyou.rimuru.shootingstardemo.client.mixin;

import cyou.rimuru.shootingstardemo.client.cinematic.CinematicMode;
import cyou.rimuru.shootingstardemo.client.fx.ScreenShake;
import cyou.rimuru.shootingstardemo.client.magic.SpellOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * HUD hooks: updates the spell overlay mirror at the start of each HUD render and, while
 * Cinematic Mode replaces the HUD, draws the cinematic overlay instead of the vanilla HUD.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
abstract class GuiMixin {
    /**
     * Both injections sit at the head of the same method, so the mirror is updated on every HUD
     * render, including frames where the cinematic hook cancels the vanilla HUD.
     */
    @Inject(method = "method_1753", at = @At("HEAD"))
    private void shootingStarDemo$whiteSpaceMirror(class_332 context, float tickDelta, CallbackInfo info) {
        SpellOverlay.updateMirror();
    }

    /**
     * Cancelling after drawing the shake and cinematic layers replaces the vanilla HUD for that
     * frame instead of drawing over it.
     */
    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void shootingStarDemo$film(class_332 context, float tickDelta, CallbackInfo info) {
        if (CinematicMode.replacesHud()) {
            ScreenShake.render(context, tickDelta);
            CinematicMode.render(context, tickDelta);
            info.cancel();
        }
    }
}
