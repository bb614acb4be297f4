package cyou.rimuru.shootingstardemo.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.TestHost;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHud;
import cyou.rimuru.shootingstardemo.client.render.FrameMarker;

import java.lang.reflect.Method;

import net.minecraft.class_310;
import net.minecraft.class_9779;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The mixins' handlers, called as the game would call them at their injection points. */
class MixinHooksTest {
    private static final class_310 client = TestHost.client();
    private final GameRendererMixin gameRenderer = new GameRendererMixin() {};

    static void call(Object mixin, String handler, Object... args) throws ReflectiveOperationException {
        for (Method m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (m.getName().equals(handler)) {
                m.setAccessible(true);
                m.invoke(mixin, args);
                return;
            }
        }
        throw new NoSuchMethodException(handler);
    }

    @Test
    void theHandHidesWhileTheOverlayIsOpenAndFramesAreMarked() throws ReflectiveOperationException {
        WhiteSpaceHud.reset();
        CallbackInfo hand = new CallbackInfo("method_3172", true);
        call(gameRenderer, "shootingStarDemo$hideHand", hand);
        assertFalse(hand.isCancelled());
        WhiteSpaceHud.open(client);
        call(gameRenderer, "shootingStarDemo$hideHand", hand);
        assertTrue(hand.isCancelled());
        WhiteSpaceHud.reset();

        long frames = FrameMarker.frames();
        call(gameRenderer, "shootingStarDemo$frameMark", new class_9779(0), true, new CallbackInfo("method_3192", false));
        assertEquals(frames + 1, FrameMarker.frames());
    }
}
