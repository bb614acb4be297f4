/*
 * Reaches the mod's mixin handlers by name through reflection, passing game-shaped arguments and
 * Mixin callback objects, and asserts on their effects. The effects checked are hand hiding while
 * the white-space overlay is open, the frame counter, the cinematic field of view, camera position
 * and pitch, and the view-matrix shake. The cinematic is started with a real Tesseract effect
 * payload and 295 client ticks. At the end it is cleared so that the vanilla hotbar draws again
 * for later tests.
 */
package cyou.rimuru.shootingstardemo.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.TestHost;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;
import cyou.rimuru.shootingstardemo.client.fx.OverlayEffectRenderer;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHud;
import cyou.rimuru.shootingstardemo.client.render.FrameMarker;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.star.StarVariant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The mixins' handlers, called as the game would call them at their injection points. */
class MixinHooksTest {
    /**
     * Obtaining the client here also starts the shared server and the client entry point on first
     * use.
     */
    private static final class_310 client = TestHost.client();
    /**
     * Anonymous subclass so that call(), which searches the superclass's declared methods, finds
     * GameRendererMixin's handlers.
     */
    private final GameRendererMixin gameRenderer = new GameRendererMixin() {};

    static void call(Object mixin, String handler, Object... args) throws ReflectiveOperationException {
        // Only the direct superclass is searched, so the object passed in must be exactly one
        // level below the mixin. The first method whose name matches is invoked, with no check of
        // parameter types.
        for (Method m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (m.getName().equals(handler)) {
                // Lets non-public handler methods be invoked.
                m.setAccessible(true);
                m.invoke(mixin, args);
                return;
            }
        }
        // Reached only when no declared method of the superclass has that name.
        throw new NoSuchMethodException(handler);
    }

    @Test
    void theHandHidesWhileTheOverlayIsOpenAndFramesAreMarked() throws ReflectiveOperationException {
        WhiteSpaceHud.reset();
        // Cancellable callback for method_3172, reused for both calls: it stays uncancelled while
        // the overlay is closed and is cancelled once it opens.
        CallbackInfo hand = new CallbackInfo("method_3172", true);
        call(gameRenderer, "shootingStarDemo$hideHand", hand);
        assertFalse(hand.isCancelled());
        WhiteSpaceHud.open(client);
        call(gameRenderer, "shootingStarDemo$hideHand", hand);
        assertTrue(hand.isCancelled());
        WhiteSpaceHud.reset();

        long frames = FrameMarker.frames();
        // One call of the frame handler must advance FrameMarker.frames by exactly one.
        call(gameRenderer, "shootingStarDemo$frameMark", new class_9779(0), true, new CallbackInfo("method_3192", false));
        assertEquals(frames + 1, FrameMarker.frames());
    }

    /** The camera the mixin is applied to: its shadowed setters record what they are given. */
    static class Camera extends CameraMixin {
        /**
         * These fields hold what the handler passes to the overridden setters, so the test can
         * read the camera's result.
         */
        class_243 pos;
        float yaw, pitch;

        @Override
        protected void method_19322(class_243 pos) {
            this.pos = pos;
        }

        @Override
        protected void method_19325(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
        }

        /**
         * Reads a field declared on CameraMixin, first writing value into it unless value is null,
         * so passing null only reads.
         */
        Object shadow(String name, Object value) throws ReflectiveOperationException {
            Field f = CameraMixin.class.getDeclaredField(name);
            f.setAccessible(true);
            if (value != null) f.set(this, value);
            return f.get(this);
        }
    }

    @Test
    void aCinematicSteersTheCameraFovAndShakeAndHidesTheVanillaHud() throws ReflectiveOperationException {
        class_746 player = client.field_1724;
        class_243 at = player.method_19538();
        // A Tesseract effect at the player's own position, sent from the server side and handled
        // on the client's next tick.
        ServerPlayNetworking.send(client.serverPlayer, new SkillEffectPayload(SkillSet.indexOf(StarVariant.TESSERACT),
            player.method_5628(), at.field_1352, at.field_1351, at.field_1350, at.field_1352, at.field_1351, at.field_1350,
            0F, 7L, new int[0], 0, 0.05F, 1F));
        // Past DRIFT_END_TICK - 10, where the effect starts to shake the screen.
        for (int i = 0; i < 295; i++) {
            client.tick();
            client.renderHud(0F);
        }
        assertTrue(CinematicController.isActive());
        // While the cinematic runs, the vanilla hotbar layer is missing from the drawn HUD.
        assertFalse(client.renderHud(0F).text().contains("vanilla minecraft:hotbar"));

        // Returnable callback starting at 70. With the third argument true the handler must raise
        // the value above 70; with it false the callback must stay uncancelled.
        CallbackInfoReturnable<Float> fov = new CallbackInfoReturnable<>("method_3196", true, 70F);
        call(gameRenderer, "shootingStarDemo$cinematicFov", new class_4184(), 0F, true, fov);
        assertTrue(fov.getReturnValue() > 70F, "fov " + fov.getReturnValue());
        CallbackInfoReturnable<Float> handFov = new CallbackInfoReturnable<>("method_3196", true, 70F);
        call(gameRenderer, "shootingStarDemo$cinematicFov", new class_4184(), 0F, false, handFov);
        assertFalse(handFov.isCancelled());

        Camera camera = new Camera();
        // Sets the two shadowed fields the handler reads, the position 5 above method_33571 and
        // the player, before the call.
        camera.shadow("field_18712", player.method_33571().method_1031(0, 5, 0));
        camera.shadow("field_18711", player);
        call(camera, "shootingStarDemo$cinematic", client.field_1687, player, false, false, 0F,
            new CallbackInfo("method_19321", false));
        // Negative pitch looks up, so the camera must be tilted more than 30 degrees upward. The
        // position given to the setter must equal field_18712 as read after the call, and
        // field_18719 must be true.
        assertTrue(camera.pitch < -30F, "pitch " + camera.pitch);
        assertEquals(camera.shadow("field_18712", null), camera.pos);
        assertTrue((Boolean) camera.shadow("field_18719", null));

        class_4587 matrices = new class_4587();
        // At this point in the effect, the shake handler must leave a nonzero translation in the
        // matrix stack.
        call(gameRenderer, "shootingStarDemo$shake", matrices, 0F, new CallbackInfo("method_3198", false));
        assertTrue(matrices.translation().method_1033() > 0, "shake " + matrices.translation());

        OverlayEffectRenderer.clear();
        client.tick();
        // clear() plus one client tick ends the cinematic and brings the vanilla hotbar back.
        assertFalse(CinematicController.isActive());
        assertTrue(client.renderHud(0F).text().contains("vanilla minecraft:hotbar"));
    }
}
