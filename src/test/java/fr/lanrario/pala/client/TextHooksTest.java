/*
 * Joins one client as Alice for the whole class and has the server send chat, players and gender
 * data through TestClient.fromServer. It drives keys and clicks as a window would, then reads the
 * text a frame draws to check each hook. Chat lines, players and mod toggles carry over between
 * tests; only the open screen is reset after each one.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.impl.ScreenshotButtonsMod;
import fr.lanrario.pala.client.spc.feature.impl.ZoomMod;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;
import fr.lanrario.pala.core.PalaGender;
import fr.lanrario.pala.network.GenderPayload;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the client writes on screen: chat lines, tab list, tooltips, the screenshot message, the mod menu. */
class TextHooksTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @AfterEach
    void closeScreen() {
        // Sets no screen after each test, so an inventory or mod menu left open does not take the
        // next test's keys.
        mc.gui.setScreen(null);
    }

    private static void chat(String text) {
        TestClient.fromServer(mc, p -> p.sendSystemMessage(Component.literal(text)));
    }

    private static UUID online(String name) {
        // Logs another player in at (0, 64, 0) and returns the UUID of the player entity the
        // client sees.
        return TestClient.other(mc, name, 0, 64, 0).getUUID();
    }

    /** The line drawn with this text in a frame shown with the mouse there. */
    private static DrawnText drawn(int mouseX, int mouseY, String text) {
        // Unlike TestClient.drawn, the frame is taken with the mouse at the given point, which is
        // where hover tooltips come from.
        return mc.extractFrame(mouseX, mouseY).drawnText().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void nickHiderReplacesTheOwnNameWhereverItIsDrawn() {
        Mod nick = LanraRioClient.mods().getMod("nickhider");
        nick.setToggled(true);
        chat("Bienvenue Alice !");
        String frame = Main.frameText(mc);
        // Turned off before the asserts, so a failing check still leaves the mod off for later
        // tests.
        nick.setToggled(false);
        assertTrue(frame.contains("Bienvenue Toi !"), frame);
        assertFalse(frame.contains("Alice"), frame);
    }

    @Test
    void chatHeadsMakeRoomForTheHeadOfAKnownSender() {
        online("Bob");
        chat("<Bob> salut");
        chat("<Inconnu> salut");
        // Bob is online, so his line starts 10 pixels further right (x 14) than an unknown
        // sender's line (x 4).
        assertEquals(14, drawn(0, 0, "<Bob> salut").x());
        assertEquals(4, drawn(0, 0, "<Inconnu> salut").x());
    }

    @Test
    void tabListNameGetsTheGenderSymbol() {
        UUID carol = online("Carol");
        TestClient.fromServer(mc, new GenderPayload(false, Map.of(carol, PalaGender.FEMALE)));
        TestClient.key(mc, 43, true); // Tab
        String frame = Main.frameText(mc);
        TestClient.key(mc, 43, false);
        assertTrue(frame.contains("Carol ♀"), frame);
    }

    @Test
    void screenshotMessageIsFollowedByItsButtons() {
        TestClient.key(mc, 59, true); // F2
        TestClient.key(mc, 59, false);
        List<GuiMessage> messages = mc.gui.hud.getChat().getMessages();
        // The newest message sits at index 0 and holds three siblings whose click events the mod
        // calls its own; the screenshot.success line comes just before it.
        Component saved = messages.get(1).content();
        assertEquals("screenshot.success", assertInstanceOf(TranslatableContents.class, saved.getContents()).getKey());
        assertEquals(3, messages.get(0).content().getSiblings().stream()
                .filter(c -> ScreenshotButtonsMod.isOurs(c.getStyle().getClickEvent())).count());
        // Exactly one file is expected, so this holds only while no other test of the class takes
        // a screenshot in the same game directory.
        assertEquals(1, new File(mc.gameDirectory, "screenshots").list().length);
    }

    @Test
    void scrollTooltipsBringsATallTooltipIntoViewThenScrollsIt() {
        LanraRioClient.mods().getMod("scrolltooltips").setToggled(true);
        ItemStack stack = new ItemStack(Items.STONE);
        stack.set(DataComponents.LORE, new ItemLore(IntStream.rangeClosed(1, 60).mapToObj(i -> (Component) Component.literal("Ligne " + i)).toList()));
        mc.player.getInventory().setItem(0, stack);
        TestClient.key(mc, 8, true); // E
        TestClient.key(mc, 8, false);
        mc.tick();
        // hotbar slot 0 is at (8, 142) in the 176 x 166 inventory centred on the 854 x 480 screen
        int x = (854 - 176) / 2 + 16, y = (480 - 166) / 2 + 150;
        // The mouse is at (355, 307); the first of the 60 lore lines starts at y 14, and one wheel
        // step of -1 moves it 12 pixels up to y 2.
        assertEquals(14, drawn(x, y, "Ligne 1").y());
        mc.mouseHandler.onScroll(0, -1);
        assertEquals(2, drawn(x, y, "Ligne 1").y());
    }

    @Test
    void escapeClearsAKeyBindingInTheModMenu() {
        TestClient.key(mc, 229, true); // right shift: the menu key
        mc.tick();
        TestClient.key(mc, 229, false);
        assertInstanceOf(ModMenuScreen.class, mc.gui.screen());
        TestClient.type(mc, "zoom");
        TestClient.click(mc, "...");
        TestClient.click(mc, "C");
        // Escape is checked while still held: it clears the zoom key to -1 instead of closing the
        // mod menu.
        TestClient.key(mc, 41, true); // Escape
        assertEquals(-1, ZoomMod.get().getSetting(ZoomMod.KEY).getKey());
        assertInstanceOf(ModMenuScreen.class, mc.gui.screen());
    }
}
