/*
 * Client entry point that registers key bindings, the remote item's model and receivers for the
 * three server-to-client payloads, then hooks ticks, screens, HUD rendering and entity use.
 * Incoming payloads are queued through the client's execute before they reach
 * OverlayEffectRenderer, ClientSkillManager or erase. Each client tick advances skill, HUD and
 * cinematic state, and turns key presses into menu opening or skill resolution. Using the remote
 * sends a SpellCastPayload unless the skill is still recharging. While CinematicController is
 * active, the skill HUD and the listed vanilla HUD elements are suppressed.
 */
package cyou.rimuru.shootingstardemo.client;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;
import cyou.rimuru.shootingstardemo.client.fx.OverlayEffectRenderer;
import cyou.rimuru.shootingstardemo.client.fx.TrailEffectRenderer;
import cyou.rimuru.shootingstardemo.client.item.StellarRemoteItem;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkillKeys;
import cyou.rimuru.shootingstardemo.client.magic.ClientSkillManager;
import cyou.rimuru.shootingstardemo.client.magic.ClientSpellParams;
import cyou.rimuru.shootingstardemo.client.magic.KeyBindings;
import cyou.rimuru.shootingstardemo.client.magic.SkillHudRenderer;
import cyou.rimuru.shootingstardemo.client.magic.WhiteSpaceHud;
import cyou.rimuru.shootingstardemo.client.render.MenuOpenState;
import cyou.rimuru.shootingstardemo.client.render.ScreenState;
import cyou.rimuru.shootingstardemo.client.render.SkillMenuScreen;
import cyou.rimuru.shootingstardemo.client.render.SkillSelectionScreen;
import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.RemoteItem;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.EraseEntitiesPayload;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.net.SkillSyncPayload;
import cyou.rimuru.shootingstardemo.net.SpellCastPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_10517;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class ShootingStarDemoClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        KeyBindings.register();
        CinematicController.init();
        ClientSkillKeys.register();
        class_10517.field_55453.method_65325(StellarRemoteItem.ITEM_KEY, StellarRemoteItem.ITEM);

        // Each receiver hands its payload to ctx.client().execute instead of acting on it
        // directly, so the renderer and manager updates run as client tasks.
        ClientPlayNetworking.registerGlobalReceiver(SkillEffectPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> OverlayEffectRenderer.apply(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SkillSyncPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ClientSkillManager.sync(payload)));
        ClientPlayNetworking.registerGlobalReceiver(EraseEntitiesPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> erase(payload)));

        // Overlay and white-space HUD state is wiped on disconnect so it does not carry into the
        // next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            OverlayEffectRenderer.clear();
            WhiteSpaceHud.reset();
        });

        ClientTickEvents.END_CLIENT_TICK.register(ShootingStarDemoClient::tick);

        // replace the title screen with the mod's screens when one is due
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // The order of the checks matters. A class_442 screen goes to SkillMenuScreen whenever
            // ScreenState.current() is not open, and goes to SkillSelectionScreen only otherwise,
            // when MenuOpenState reports a request.
            if (screen instanceof class_442 && !ScreenState.current().isOpen()) {
                client.method_1507(new SkillMenuScreen(ScreenState.current()));
            } else if (screen instanceof class_442 && MenuOpenState.isRequested()) {
                client.method_1507(new SkillSelectionScreen(screen));
            }
        });

        HudElementRegistry.addLast(class_2960.method_60655(ShootingStarDemo.MOD_ID, "skills"), (g, d) -> {
            float delta = d.method_60637(true);
            // During a cinematic, only the full overlay and the cinematic layer draw, and the
            // early return skips the trail and the skill HUD. Otherwise the overlay draws through
            // renderBehind before the trail and skill HUD. In both cases the cinematic layer draws
            // last.
            if (CinematicController.isActive()) {
                OverlayEffectRenderer.render(g, delta);
                CinematicController.render(g, delta);
                return;
            }
            OverlayEffectRenderer.renderBehind(g, delta);
            TrailEffectRenderer.render(g, delta);
            SkillHudRenderer.render(g, delta);
            CinematicController.render(g, delta);
        });
        HudElementRegistry.addLast(class_2960.method_60655(ShootingStarDemo.MOD_ID, "white_space"), (g, d) ->
            WhiteSpaceHud.render(g, d.method_60637(true)));

        class_2960[] vanilla = {
            VanillaHudElements.HOTBAR, VanillaHudElements.CROSSHAIR,
            VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR,
            VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
            VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP,
            VanillaHudElements.STATUS_EFFECTS, VanillaHudElements.CHAT,
            VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.SCOREBOARD,
            VanillaHudElements.BOSS_BAR
        };
        // Each vanilla element in the array is wrapped so that it renders only while no cinematic
        // is active. Elements left out of the array keep drawing.
        for (class_2960 id : vanilla) {
            HudElementRegistry.replaceElement(id, element ->
                (g, d) -> {
                    if (!CinematicController.isActive()) element.render(g, d);
                });
        }

        // The shared RemoteItem class reaches client-only behaviour through these static hooks, so
        // they are filled in here by the client initializer.
        RemoteItem.useHandler = ShootingStarDemoClient::onUse;
        RemoteItem.keyLabeler = KeyBindings::keyLabel;
        RemoteItem.keyNameSupplier = () ->
            KeyBindings.keyLabel(KeyBindings.openMenuKey).getString();

        // right-clicking an entity with the remote uses it as if used in the air
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Returns class_1269.field_5811 so other handlers can run when method_8608 is false,
            // when method_7325 is true, or when the item in that hand is not a RemoteItem.
            // Otherwise the remote fires and field_5814 is returned.
            if (!world.method_8608() || player.method_7325()) return class_1269.field_5811;
            if (!(player.method_5998(hand).method_7909() instanceof RemoteItem remote)) return class_1269.field_5811;
            onUse(player, remote);
            player.method_6104(hand);   // swing the arm
            return class_1269.field_5814;
        });

        ShootingStarDemo.LOGGER.info("The Stellar Remote answers to its wielder.");
    }

    /**
     * Skill, white-space HUD and ClientTickHandler state advance on every tick. The cinematic and
     * overlay ticks are skipped while method_1493 is true.
     */
    private static void tick(class_310 client) {
        ClientSkillManager.tick();
        WhiteSpaceHud.tick(client);
        ClientTickHandler.tick(client);

        boolean paused = client.method_1493();
        if (!paused) CinematicController.tick();

        // Each pass pulls the next cinematic message. A null message or a null field_1724 shows
        // nothing, and the loop still runs until method_1436 returns false.
        while (KeyBindings.messageKey.method_1436()) {
            String msg = CinematicController.nextMessage();
            if (msg != null && client.field_1724 != null) {
                class_2561 text = class_2561.method_43470(msg)
                    .method_27692(class_124.field_1065);
                client.field_1724.method_7353(text, true);
            }
        }

        if (!paused) OverlayEffectRenderer.tick(client);

        class_746 player = client.field_1724;
        // player is read once, before the loop. With no player, or with a non-null field_1755, the
        // pass continues without opening anything, so the loop ends only when method_1436 returns
        // false.
        while (KeyBindings.openMenuKey.method_1436()) {
            if (player == null || client.field_1755 != null) continue;
            openMenu(client, player);
        }

        // Every skill in every set is polled on each tick. A press resolves the skill only when
        // field_1755 is null and RemoteItem.canUse accepts the player for that skill's set.
        for (SkillSet set : SkillSet.getSets()) {
            for (Skill skill : set.skillList) {
                // each skill has its own key binding
                class_304 key = KeyBindings.keyFor(skill);
                while (key.method_1436()) {
                    if (client.field_1755 != null) continue;
                    if (RemoteItem.canUse(player, set)) {
                        ClientSkillManager.resolve(skill);
                    }
                }
            }
        }
    }

    private static void openMenu(class_310 client, class_1657 player) {
        WhiteSpaceHud.open(client);
    }

    /**
     * When method_5715 is true, the method calls clearCooldown and returns before any cooldown
     * check or send. Otherwise a skill that is still recharging produces a message through
     * method_7353 and nothing is sent. A ready skill sends its set index, its cast parameters and
     * the toggle from consumeToggle.
     */
    private static void onUse(class_1657 player, RemoteItem remote) {
        Skill skill = ClientSkillManager.resolve(remote.skill);
        if (player.method_5715()) {
            ClientSkillManager.clearCooldown(
                ClientSkillManager.getRemainingTicks(remote.skill));
            return;
        }
        int remaining = ClientSkillManager.getRemainingTicks(skill);
        if (remaining > 0) {
            // (remaining + 19) / 20 rounds ticks up to whole seconds. For example, 21 ticks gives
            // 40 / 20 = 2s, 20 ticks gives 1s, and 1 tick still shows 1s rather than 0s.
            class_2561 msg = class_2561.method_43470(skill.name() + " is recharging — "
                + (remaining + 19) / 20 + "s").method_27692(class_124.field_1064);
            player.method_7353(msg, true);
            return;
        }
        CastParams params = ClientSpellParams.paramsFor(skill);
        // consumeToggle is reached only on this sending path, so a recharging use or a method_5715
        // use never calls it.
        ClientPlayNetworking.send(new SpellCastPayload(SkillSet.indexOf(skill), params.getMultiplier(),
            params.getRange(), params.getDuration(), CinematicController.consumeToggle()));
    }

    /**
     * Looks up each entity ID sent by the server in the client level and passes every match to
     * StarTickHandler.removeEntity. IDs with no matching entity are skipped, and nothing happens
     * when field_1687 is null.
     */
    private static void erase(EraseEntitiesPayload payload) {
        net.minecraft.class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        for (int id : payload.entityIds()) {
            net.minecraft.class_1297 entity = level.method_8469(id);
            if (entity != null) {
                cyou.rimuru.shootingstardemo.star.StarTickHandler.removeEntity(entity);
            }
        }
    }
}
