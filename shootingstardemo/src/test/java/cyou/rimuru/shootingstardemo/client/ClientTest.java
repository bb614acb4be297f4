/*
 * Uses the one client from TestHost against the shared server to check key, model and HUD-layer
 * registration; casting and refusing with the remote; cooldown sync into client state and HUD; the
 * menu key's overlay-then-selection sequence; removal of a burnt-out star and of erased entities;
 * and the title screen giving way to the skill menu. Server payloads go through
 * ServerPlayNetworking and take effect on the next client tick. Client casts are read back as text
 * lines from PayloadWire.LOG. Because state is shared across tests, several of them resync
 * cooldowns or reset the overlay before asserting.
 */
package cyou.rimuru.shootingstardemo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.TestHost;
import cyou.rimuru.shootingstardemo.client.item.StellarRemoteItem;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkillManager;
import cyou.rimuru.shootingstardemo.client.magic.ClientSpellParams;
import cyou.rimuru.shootingstardemo.client.magic.KeyBindings;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHud;
import cyou.rimuru.shootingstardemo.client.render.MenuOpenState;
import cyou.rimuru.shootingstardemo.client.render.ScreenState;
import cyou.rimuru.shootingstardemo.client.render.SkillMenuScreen;
import cyou.rimuru.shootingstardemo.client.render.SkillSelectionScreen;
import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.RemoteItem;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.net.EraseEntitiesPayload;
import cyou.rimuru.shootingstardemo.net.SkillSyncPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.star.StarEntityType;
import cyou.rimuru.shootingstardemo.star.StarVariant;

import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadWire;
import net.minecraft.class_10517;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_442;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Made once for the class; TestHost.client() also rejoins the client as its own player if an
     * earlier test switched it.
     */
    private static final class_310 client = TestHost.client();
    /**
     * Full cooldowns sent with every sync, indexed like the remaining ticks, so slot 0 is Shooting
     * Star and slot 1 is Gungnir in the asserts below.
     */
    private static final int[] DURATIONS = {200, 400, 600, 1200};

    /** The server syncs these remaining ticks; the client takes them on its next tick. */
    private static void sync(int... remaining) {
        // The client applies the payload during this tick and then reports one tick less than was
        // sent, for example 400 arriving as 399.
        ServerPlayNetworking.send(client.serverPlayer, new SkillSyncPayload(remaining, DURATIONS));
        client.tick();
    }

    private static List<String> casts() {
        // The log keeps casts from earlier tests too, so callers count before acting and compare
        // against that count.
        return PayloadWire.LOG.stream().filter(l -> l.startsWith("C2S shooting_star_demo:cast")).toList();
    }

    @Test
    void startRegistersKeysModelAndHudLayers() {
        assertTrue(KeyBindingHelper.REGISTERED.containsAll(List.of(KeyBindings.openMenuKey, KeyBindings.messageKey)));
        for (StarVariant v : StarVariant.values()) {
            // Each key's translation key is built from the variant id.
            assertEquals("key.shooting_star_demo.star." + v.id, KeyBindings.keyFor(v).method_1431());
        }
        assertSame(StellarRemoteItem.ITEM, class_10517.field_55453.get(StellarRemoteItem.ITEM_KEY));
        // renderHud(0) draws one frame, and text() lists what was drawn, including vanilla layers.
        String hud = client.renderHud(0).text();
        assertTrue(hud.contains("vanilla minecraft:hotbar"), hud);
    }

    @Test
    void usingTheRemoteCastsWithTheClientValuesOrSaysItIsRecharging() {
        class_746 player = client.field_1724;
        RemoteItem remote = (RemoteItem) ModItems.STELLAR_REMOTE;
        // Cooldowns are all cleared and Shooting Star is resolved first, so the cast below uses
        // slot 0.
        sync(0, 0, 0, 0);
        ClientSkillManager.resolve(StarVariant.SHOOTING_STAR);
        int sent = casts().size();

        // Two uses follow: the remote used in the air, and a right click on a star entity, which
        // must return class_1269.field_5814 and also send a cast.
        remote.method_7836(client.field_1687, player, class_1268.field_5808);
        class_1297 target = new class_1297(StarEntityType.STAR, client.field_1687);
        assertSame(class_1269.field_5814, UseEntityCallback.EVENT.invoker().interact(player, client.field_1687,
            class_1268.field_5808, target, new class_3966(target, target.method_19538())));
        List<String> casts = casts();
        // Exactly one cast per use.
        assertEquals(sent + 2, casts.size());
        assertTrue(casts.get(sent).contains("slot=0, multiplier=0.5, range=Infinity, duration=0.52"), casts.get(sent));

        // With 200 ticks remaining, the remote sends nothing and shows the wait in seconds, about
        // 200 ticks showing as 10s.
        sync(200, 0, 0, 0);
        remote.method_7836(client.field_1687, player, class_1268.field_5808);
        assertEquals("[overlay] SHOOTING_STAR is recharging — 10s", player.shownMessages.get(player.shownMessages.size() - 1));
        // Sneaking while using the remote clears the client's Shooting Star cooldown and sends no
        // cast, as the two asserts after it check.
        player.method_5660(true);
        remote.method_7836(client.field_1687, player, class_1268.field_5808);
        player.method_5660(false);
        assertEquals(0, ClientSkillManager.getRemainingTicks(StarVariant.SHOOTING_STAR));
        assertEquals(sent + 2, casts().size());
    }

    @Test
    void theClientCastValuesMapBackToEachSkillsDefaults() {
        for (StarVariant v : StarVariant.values()) {
            // adjustedFor turns the client-side values back into the cast values sent for that
            // variant.
            CastParams cast = ClientSpellParams.paramsFor(v).adjustedFor(v);
            assertEquals(v.getConfig().getDefault(), cast.multiplier(), 1e-4, v.name());
            assertEquals(CastParams.DEFAULT_CONFIG.getDefault(), cast.duration(), 1e-4);
            assertTrue(cast.isUnlimited());
        }
    }

    @Test
    void cooldownSyncReachesTheClientStateAndHud() {
        // Only Gungnir has time left: 400 arrives as 399, the HUD shows it as 20s at 20 ticks a
        // second, and skills with nothing remaining are left off the HUD.
        sync(0, 400, 0, 0);
        assertEquals(399, ClientSkillManager.getRemainingTicks(StarVariant.GUNGNIR));
        assertEquals(0, ClientSkillManager.getRemainingTicks(StarVariant.SEVEN_STARS));
        String hud = client.renderHud(0).text();
        assertTrue(hud.contains("text \"Gungnir 20s\""), hud);
        assertFalse(hud.contains("Seven Stars"), hud);
    }

    @Test
    void skillKeysSelectAndTheMenuKeyOpensTheOverlayThenTheSelectionScreen() {
        // The press takes effect on the next client tick, after which resolve(null) returns the
        // selected skill.
        KeyBindings.keyFor(StarVariant.GUNGNIR).press();
        client.tick();
        assertSame(StarVariant.GUNGNIR, ClientSkillManager.resolve(null));

        // Starts from a closed overlay, whatever earlier tests left.
        WhiteSpaceHud.reset();
        KeyBindings.openMenuKey.press();
        client.tick();
        assertTrue(WhiteSpaceHud.hidesHand());
        assertTrue(client.renderHud(0).text().contains("> Gungnir [key.keyboard.unknown]"));
        // The second press closes the overlay, which shows the hand again and logs the open sound
        // and then the warp-out sound; the selection screen appears only on the following tick.
        KeyBindings.openMenuKey.press();
        client.tick();
        assertFalse(WhiteSpaceHud.hidesHand());
        List<String> sounds = client.method_1483().log;
        assertEquals(List.of("play shooting_star_demo:ws_open@0.25", "play shooting_star_demo:ws_warp_out@0.25"),
            sounds.subList(sounds.size() - 2, sounds.size()));
        client.tick();
        assertInstanceOf(SkillSelectionScreen.class, client.field_1755);
        client.field_1755.method_25419();
        // Closing the selection screen leaves no screen at all.
        assertNull(client.field_1755);
    }

    @Test
    void aStrikesStarBurnsOutAndTheErasePayloadRemovesItFromTheClient() {
        // A creative player at (7000, 7000) keeps the strike away from other tests;
        // TestHost.client() at the end switches back to the client's own player.
        class_310 client = TestHost.clientAs(TestHost.joinPlayer(7000, 7000, class_1934.field_9220));
        SkillCaster.castSkillWith(client.serverPlayer, StarVariant.SHOOTING_STAR, new CastParams(1, CastParams.MAX_RANGE, 3));
        class_1297 star = null;
        // Server and client tick in turn, and the last STAR entity seen is kept so it can still be
        // checked after it leaves the client world.
        for (int i = 0; i < 40; i++) {
            TestHost.tick(1);
            client.tick();
            star = client.field_1687.getEntities().stream().filter(e -> e.method_5864() == StarEntityType.STAR)
                .findFirst().orElse(star);
        }
        // The captured star must report method_31481 true, and its id must no longer resolve in
        // the client world.
        assertTrue(star != null && star.method_31481());
        assertNull(client.field_1687.method_8469(star.method_5628()));

        // A list of more than 4096 ids crosses whole, so its last entity is erased too.
        class_1297 last = new class_1297(StarEntityType.STAR, client.field_1687);
        client.field_1687.method_8649(last);
        // Only the last of 5000 ids names a real entity; the other 4999 are left at 0.
        int[] ids = new int[5000];
        ids[4999] = last.method_5628();
        ServerPlayNetworking.send(client.serverPlayer, new EraseEntitiesPayload(ids));
        client.tick();
        assertNull(client.field_1687.method_8469(last.method_5628()));
        // Restores the client's own player for the tests that follow.
        TestHost.client();
    }

    @Test
    void titleScreenGivesWayToTheMenuOnceThenToTheRequestedSelection() {
        // The first title screen is replaced by the skill menu and the screen state becomes open;
        // closing it leaves a menu request pending, so the next title screen opens the selection
        // screen, and closing that returns to the same title screen.
        client.method_1507(new class_442());
        assertInstanceOf(SkillMenuScreen.class, client.field_1755);
        assertTrue(ScreenState.current().isOpen());
        client.field_1755.method_25419();
        assertTrue(MenuOpenState.isRequested());

        class_442 title = new class_442();
        client.method_1507(title);
        assertInstanceOf(SkillSelectionScreen.class, client.field_1755);
        client.field_1755.method_25419();
        assertSame(title, client.field_1755);
        // Leaves no screen open for later tests.
        client.method_1507(null);
    }
}
