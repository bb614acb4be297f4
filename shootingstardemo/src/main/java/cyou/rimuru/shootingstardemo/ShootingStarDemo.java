/*
 * Server-side entry point that wires the demo together when the mod loads. It bootstraps sounds,
 * items, entity types and the star and spell subsystems, registers the four network payload types,
 * and hooks server events. A spell-cast packet from a client goes straight to SkillCaster, and a
 * joining player gets their cooldowns synced. Every server tick advances SpellManager and then
 * StarTickHandler. On server stop, the static state in both SpellManager and SkillCaster is
 * cleared.
 */
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.EraseEntitiesPayload;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.net.SkillSyncPayload;
import cyou.rimuru.shootingstardemo.net.SpellCastPayload;
import cyou.rimuru.shootingstardemo.registry.EntityTypeRegistry;
import cyou.rimuru.shootingstardemo.registry.ItemRegistry;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import cyou.rimuru.shootingstardemo.star.StarEntities;
import cyou.rimuru.shootingstardemo.star.StarEntityType;
import cyou.rimuru.shootingstardemo.star.StarSpawner;
import cyou.rimuru.shootingstardemo.star.StarTickHandler;
import cyou.rimuru.shootingstardemo.star.TesseractSpell;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class ShootingStarDemo implements ModInitializer {

    public static final String MOD_ID = "shooting_star_demo";
    public static final ModLogger LOGGER = new ModLogger();

    /**
     * Both constants are decoded once, when the class initializes. Malformed Base64 would make the
     * decoder throw IllegalArgumentException, and the class would then fail to initialize.
     */
    public static final String DEMO_NOTICE = decoded(
        "RGVtbyBtYWRlIGJ5IHRpa3Rvay5jb20vQHJpbXVydS5kZXYgLSBBbGwgcmlnaHRzIHJlc2VydmVkIC0gZGlzY29yZC5nZy9yaW11cnVkZXY=");

    public static final String DEMO_HANDLE = decoded(
        "dGlrdG9rLmNvbS9AcmltdXJ1LmRldg==");

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8 rather than in the platform default
     * charset.
     */
    private static String decoded(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    @Override
    public void onInitialize() {
        // registries and entity types before anything else
        SoundRegistry.bootstrap();
        ItemRegistry.register();
        EntityTypeRegistry.register();
        ModItems.registerAll();
        StarEntityType.init();
        StarEntities.init();
        StarSpawner.init();
        TesseractSpell.bootstrap();

        // network payloads
        PayloadTypeRegistry.playC2S()
            .register(SpellCastPayload.ID, SpellCastPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SkillEffectPayload.ID, SkillEffectPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SkillSyncPayload.ID, SkillSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EraseEntitiesPayload.ID, EraseEntitiesPayload.CODEC);

        // The payload fields are forwarded unchanged to SkillCaster, with the sending player from
        // the context as the caster. No range checks happen at this point.
        ServerPlayNetworking.registerGlobalReceiver(SpellCastPayload.ID,
            (payload, ctx) -> SkillCaster.toggleAndCast(ctx.player(), payload.slot(),
                payload.multiplier(), payload.range(), payload.duration(),
                payload.toggle()));

        ServerPlayConnectionEvents.JOIN.register(
            (handler, sender, server) -> SkillCaster.syncCooldowns(handler.method_32311()));

        // tick active effects on the server
        ServerTickEvents.END_SERVER_TICK.register(SpellManager::tick);
        // tick star entities
        ServerTickEvents.END_SERVER_TICK.register(StarTickHandler::tick);
        // Static state in SpellManager and SkillCaster would otherwise outlive this server within
        // the same process, so it is reset when the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellManager.reset();
            SkillCaster.clearAll();
        });

        LOGGER.info("The Shooting Star demo is armed with {} skills. {}",
            SkillSet.count(), DEMO_NOTICE);
    }
}
