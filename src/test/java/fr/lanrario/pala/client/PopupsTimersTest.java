/*
 * Feeds popup and timer payloads to the client as if from the server and reads the drawn frame.
 * Popup cards are placed by the notifications HUD box, whose display setting can send popups to
 * chat instead. Timers are drawn by the palalag and pala_combat modules while these are on, and
 * otherwise as fallback lines at the top left.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.NotificationsHud;
import fr.lanrario.pala.network.PopupPayload;
import fr.lanrario.pala.network.TimersPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les popups du serveur (cartes ou tchat) et les compteurs palalag / combat. */
class PopupsTimersTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    private static void receive(CustomPacketPayload payload) {
        TestClient.fromServer(mc, payload);
    }

    /** Une carte apparaît en fondu pendant 350 ms. */
    private static void fadeIn() throws InterruptedException {
        // 400 ms leaves 50 ms past the fade, so the card is drawn at its final place.
        Thread.sleep(400);
    }

    /** La première ligne qui commence par ce texte. */
    private static DrawnText drawn(String text) {
        // Formatting codes are stripped before matching, so "+10 $" finds the body sent as "§a+10
        // $".
        return mc.extractFrame(0, 0).drawnText().stream().filter(t -> ChatFormatting.stripFormatting(t.text()).startsWith(text)).findFirst().orElseThrow(() -> new AssertionError(Main.frameText(mc)));
    }

    @Test
    void popupShowsACardAnchoredToTheNotificationsBoxOrAChatLine() throws Exception {
        int sounds = mc.getSoundManager().played.size();
        receive(new PopupPayload("Récompense", "§a+10 $"));
        fadeIn();
        // The popup plays exactly one sound.
        assertEquals(sounds + 1, mc.getSoundManager().played.size());
        assertEquals(drawn("Récompense").x(), drawn("+10 $").x());
        // 854 / 2 = 427, the middle of the screen width.
        assertTrue(drawn("+10 $").x() > 854 / 2); // en haut à droite
        HudMod box = (HudMod) LanraRioClient.mods().getMod(NotificationsHud.ID);
        box.setX(10);
        assertTrue(drawn("+10 $").x() < 854 / 2); // calée sur la boîte, à gauche
        box.getSetting(NotificationsHud.DISPLAY).setCurrentMode(NotificationsHud.CHAT);
        // Chat mode is set only around this command. The reply is already in chat once the command
        // returns, and popup mode is restored for the code that follows.
        TestClient.say(mc, "/feed"); // le serveur répond par une popup
        box.getSetting(NotificationsHud.DISPLAY).setCurrentMode(NotificationsHud.POPUP);
        assertEquals("[Pala] Vous êtes rassasié.", ChatFormatting.stripFormatting(mc.gui.hud.getChat().getMessages().get(0).content().getString()));
        // The leading newline lets the whole-line match work even on the first line of the frame.
        assertFalse(("\n" + Main.frameText(mc)).contains("\nVous êtes rassasié.\n")); // pas de carte
    }

    @Test
    void atMostSixCardsAreShown() throws Exception {
        // Eight popups are sent without a title; only the six newest, 3 to 8, are expected on
        // screen.
        for (int i = 1; i <= 8; i++) receive(new PopupPayload(null, "Carte " + i));
        fadeIn();
        String frame = Main.frameText(mc);
        assertTrue(frame.contains("Carte 3") && frame.contains("Carte 8") && !frame.contains("Carte 2"), frame);
    }

    @Test
    void timersAreDrawnByTheirModulesOrElseTopLeft() {
        receive(new TimersPayload(125, 12));
        String frame = Main.frameText(mc);
        // 125 s = 2:05, décompté en local
        assertTrue(frame.matches("(?s).*Palalag : 2:0[45]\n.*") && !frame.contains("Palalag 2:0"), frame);
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts occurrences.
        // The combat line must appear exactly once, at 12 or 11 s depending on the countdown.
        assertEquals(1, frame.split("Combat 1[12] s", -1).length - 1, frame);
        LanraRioClient.mods().getMod("palalag").setToggled(false);
        LanraRioClient.mods().getMod("pala_combat").setToggled(false);
        // With both modules off, the fallback lines sit at the top left: palalag at y 4 and combat
        // 10 px below it at y 14.
        assertEquals(4, drawn("Palalag 2:0").y());
        assertEquals(14, drawn("Combat 1").y());
        receive(new TimersPayload(-1, 12)); // sans palalag, pas de compteur du tout
        assertFalse(Main.frameText(mc).contains("Combat"));
    }
}
