/*
 * Registers a Tesseract spell on the shared server and steps server and client together, one tick
 * and one rendered frame at a time, for 1262 ticks. Along the way it checks that the client's
 * shear visual stays in step with the server spell. The checks cover the HUD labels at four chosen
 * ticks, sparks and the tess_world render pass, the cinematic, and sixteen sound cues in order,
 * the last stopped at the end. The second test hands payloads straight to OverlayEffectRenderer:
 * only the Tesseract index starts a sound and a cinematic, and clear() stops both.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cyou.rimuru.shootingstardemo.TestHost;
import cyou.rimuru.shootingstardemo.client.cinematic.CinematicController;
import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SkillEffectPayload;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import cyou.rimuru.shootingstardemo.star.StarVariant;
import cyou.rimuru.shootingstardemo.star.TesseractSpell;

import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

class ShearFxTest {
    @Test
    void tesseractPayloadPlaysShearFxInStepWithTheSpell() {
        // A creative player at (-6000, 6000), apart from other tests' spots.
        class_3222 player = TestHost.joinPlayer(-6000, 6000, class_1934.field_9220);
        class_310 client = TestHost.clientAs(player);
        // One tick and one frame put the client's player and camera where the player stands.
        client.tick();
        client.renderHud(0f);
        // Remembers the log size so that later checks only see sounds caused by this spell.
        int soundsBefore = client.method_1483().log.size();
        CinematicController.init();

        // The server spell sends its effect payload to the players near it; it crosses as bytes
        // to the client, whose receiver starts the visual.
        TesseractSpell spell = new TesseractSpell(player, player.method_19538(), 7L, new CastParams(0.05F, 100F, 1F));
        // Registered directly with SpellManager instead of cast through SkillCaster, so it starts
        // on the next server tick.
        SpellManager.register(spell);

        List<String> labels = new ArrayList<>();
        int particlesAtTen = 0;
        // 1262 ticks take the effect to its end, which the checks after the loop on the last cue
        // and the cinematic rely on.
        for (int i = 0; i < 1262; i++) {
            TestHost.tick(1);
            client.tick();
            class_332 g = client.renderHud(0f);
            OverlayEffectRenderer.render(g, 0f);
            // Labels are kept in this order, and the asserts after the loop read them as inbound,
            // severed, ascension and folded.
            if (i == 9 || i == 462 || i == 499 || i == 580) {
                // Server and client have run the same steps; past the frame the spell may still be building.
                assertTrue(i < 562 ? spell.getTick() == i + 1 : spell.getTick() >= 563, "steps: " + spell.getTick());
                labels.add(g.text());
            }
            if (i == 9) {
                // By the tenth tick, at least 280 particles must have been added to the client
                // world.
                particlesAtTen = client.field_1687.addedParticles.size();
                assertTrue(CinematicController.isActive());
            }
        }

        assertTrue(labels.get(0).contains("DIMENSIONAL SHEAR INBOUND"), labels.get(0));
        assertTrue(labels.get(1).contains("SEVERED"), labels.get(1));
        assertTrue(labels.get(2).contains("ASCENSION"), labels.get(2));
        assertTrue(labels.get(3).contains("FOLDED") && labels.get(3).contains("W-AXIS LOCKED"), labels.get(3));
        assertTrue(particlesAtTen >= 280, "grid edge sparks: " + particlesAtTen);
        assertTrue(client.field_1773.renderedPasses.stream().anyMatch(p -> p.startsWith("tess_world")));
        assertEquals("Cinematic started", CinematicController.nextMessage());

        // The 16 cues played in order, and the effect's end stopped the last one.
        List<String> sounds = client.method_1483().log.subList(soundsBefore, client.method_1483().log.size());
        // Only the play entries since soundsBefore; %02d pads the cue number, so cue 1 is
        // tess_rw_01 and cue 16 is tess_rw_16.
        List<String> plays = sounds.stream().filter(s -> s.startsWith("play")).toList();
        assertEquals(16, plays.size(), ShearFx.getSoundLog());
        for (int i = 0; i < 16; i++) {
            assertTrue(plays.get(i).startsWith(String.format("play shooting_star_demo:tess_rw_%02d@", i + 1)), plays.get(i));
        }
        assertEquals("stop shooting_star_demo:tess_rw_16", sounds.get(sounds.size() - 1));
        // No ShearSound may still be playing once the effect has finished.
        assertTrue(client.method_1483().playing().stream().noneMatch(s -> s instanceof ShearSound));
        assertFalse(CinematicController.isActive());
    }

    @Test
    void onlyTheTesseractStartsAVisualAndClearStopsIt() {
        class_3222 player = TestHost.joinPlayer(-6000, 6400, class_1934.field_9220);
        class_310 client = TestHost.clientAs(player);
        client.tick();
        client.renderHud(0f);
        CinematicController.init();
        // The Tesseract comes last, so the first two payloads are checked while nothing is playing
        // yet.
        int[] indexes = {SkillSet.indexOf(StarVariant.GUNGNIR), 99, SkillSet.indexOf(StarVariant.TESSERACT)};
        for (int index : indexes) {
            // Queued through client.execute, so it runs during the client.tick() that follows,
            // before the asserts.
            client.execute(() -> OverlayEffectRenderer.apply(new SkillEffectPayload(index, player.method_5628(),
                    -6000, 64, 6400, -6000, 64, 6400, 0F, 3L, new int[0], 0, 0.05F, 1F)));
            client.tick();
            // Gungnir has no visual here and 99 names no skill; the Tesseract starts its sound.
            assertEquals(index == indexes[2] ? 1 : 0, client.method_1483().playing().stream().filter(s -> s instanceof ShearSound).count());
            assertEquals(index == indexes[2], CinematicController.isActive());
        }
        // clear() ends the running sound and cinematic at once, without waiting for the effect to
        // finish.
        OverlayEffectRenderer.clear();
        assertTrue(client.method_1483().playing().stream().noneMatch(s -> s instanceof ShearSound));
        assertFalse(CinematicController.isActive());
    }
}
