package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StartHostTest {
    @Test
    void theStartCastsTheChosenSkillAndPrintsWhatTheModDid() {
        // Kept so the finally block can put it back; otherwise later tests would print into this
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8, so everything printed is in the buffer and reads back below with
        // the same charset.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            StartHost.main(new String[] {"skill=gungnir", "mode=creative", "ticks=40", "again=30"});
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // the use crossed as the cast payload for Gungnir's slot, the server answered with the
        // effect and a creative cooldown of one second, and the second use was refused
        assertTrue(text.contains("C2S shooting_star_demo:cast (14 bytes) SpellCastPayload[slot=1,"), text);
        assertTrue(text.contains("S2C shooting_star_demo:spell_fx"), text);
        assertTrue(text.contains("SkillSyncPayload[remaining=[0, 20, 0, 0], duration=[20, 20, 20, 20]]"), text);
        assertTrue(text.contains("t=30 message (overlay): Gungnir is already on its way"), text);
    }
}
