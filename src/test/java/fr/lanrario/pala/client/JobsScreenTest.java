/*
 * Checks the jobs screen end to end. The inventory's M button sends one JobsRequestPayload, and
 * the next tick delivers the server's JobsDataPayload, which opens PalaJobsScreen. receive injects
 * hand-made data lines to test parsing; each line holds a job name and four numbers separated by
 * bars.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.network.JobsDataPayload;
import fr.lanrario.pala.network.JobsRequestPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les métiers : bouton M de l'inventaire, puis l'écran tiré du JobsDataPayload que le serveur renvoie. */
class JobsScreenTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    private static void click(String text) {
        TestClient.click(mc, text);
    }

    /** Des lignes que le serveur pourrait envoyer, même abîmées. */
    private static void receive(String data) {
        TestClient.fromServer(mc, new JobsDataPayload(data));
    }

    @Test
    void inventoryButtonAsksForTheJobsAndTheReplyOpensTheScreen() {
        // Cleared so that the assertion below sees only the request from the button.
        mc.getConnection().sentPayloads.clear();
        TestClient.key(mc, 8, true); // E
        mc.tick();
        TestClient.key(mc, 8, false);
        click("§6M");
        assertEquals(List.of(JobsRequestPayload.INSTANCE), mc.getConnection().sentPayloads);
        mc.tick(); // la réponse du serveur : les niveaux du joueur
        assertInstanceOf(PalaJobsScreen.class, mc.gui.screen());
        String frame = Main.frameText(mc);
        assertTrue(frame.contains("Mineur — niveau 0\n0 / 100 XP\n"), frame);
        assertTrue(frame.contains("Alchimiste — niveau 0"), frame);
        click("Fermer");
        assertNull(mc.gui.screen());
    }

    @Test
    void linesAreParsedAndBarsFilledFromThePreviousLevel() {
        // Besides two valid lines, this input has a non-numeric level, a line without any
        // separator and an empty last field; only chasseur and mineur are expected on screen.
        receive("chasseur|20|999|0|0\nfermier|x|1|2|3\nligne cassée\npeche|2|10|0|\nmineur|5|150|100|300");
        String frame = Main.frameText(mc);
        assertTrue(frame.contains("Chasseur — niveau 20\nNiveau maximum"), frame);
        assertTrue(frame.contains("Mineur — niveau 5"), frame);
        assertFalse(frame.contains("fermier") || frame.contains("peche"), frame);
        // barres de 112 px : pleine au niveau max, (150 - 100) / (300 - 100) pour le mineur
        List<Integer> bars = mc.extractFrame(0, 0).drawnFills().stream().filter(f -> f.color() == 0xFF55FF55).map(f -> f.x2() - f.x1()).toList();
        // 112 × (150 − 100) / (300 − 100) = 112 × 0.25 = 28 px for the miner, and the full 112 px
        // for the hunter at the maximum level.
        assertEquals(List.of(112, 28), bars);
        // An empty payload replaces the previous data with the empty-state message.
        receive("");
        assertTrue(Main.frameText(mc).contains("Aucune donnée de métier reçue."));
    }
}
