/*
 * Joins once, hands the client 20 outfit slots through a WardrobePayload and opens the inventory,
 * then reads the numbered buttons drawn above it. Tooltips are read by hovering each button in
 * turn, and clicks are checked against the payloads the client sends. Every test shares the open
 * inventory and the same outfits.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.network.WardrobePayload;
import fr.lanrario.pala.network.WardrobeSwitchPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les 5 boutons de tenue au-dessus de l'inventaire. */
class WardrobeButtonsTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
        // The payload carries these stacks and the number 2, the outfit that the tooltips then
        // show as worn, along with the chestplate the player wears.
        List<ItemStack> stacks = new ArrayList<>(Collections.nCopies(20, ItemStack.EMPTY));
        stacks.set(0, new ItemStack(Items.IRON_HELMET)); // tenue 1, tête
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE)); // tenue 2, portée
        TestClient.fromServer(mc, new WardrobePayload(2, stacks));
        TestClient.press(mc, 8); // E
    }

    private static DrawnText button(int n) {
        return mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().equals(Integer.toString(n))).findFirst().orElseThrow();
    }

    /** Les bulles des boutons 1 à 3, survolés tour à tour. */
    private static String tooltips() {
        StringBuilder out = new StringBuilder();
        for (int n = 1; n <= 3; n++) {
            DrawnText at = button(n);
            // Hovers each button and keeps the whole frame's text, so the string holds each
            // tooltip's lines one after another.
            mc.extractFrame(at.x(), at.y()).drawnText().forEach(t -> out.append(t.text()).append('\n'));
        }
        return out.toString();
    }

    @Test
    void tooltipsListEachOutfitAndItsHint() {
        String text = tooltips();
        assertTrue(text.contains("Tenue 1\nTête : item.minecraft.iron_helmet\nTorse : Vide"), text);
        assertTrue(text.contains("Clic pour porter cette tenue"), text);
        assertTrue(text.contains("Tenue 2 (portée)\nTête : Vide\nTorse : item.minecraft.diamond_chestplate"), text);
        assertTrue(text.contains("Tenue portée"), text);
        assertTrue(text.contains("Tenue vide : clic pour y ranger ton armure"), text);
    }

    @Test
    void clickSwitchesToAnotherOutfitOnly() {
        // Cleared first, so only the two clicks below count.
        mc.getConnection().sentPayloads.clear();
        for (int n : new int[] {2, 4}) {
            DrawnText at = button(n);
            mc.mouseHandler.onMove(at.x(), at.y());
            mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
            mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
        }
        // Clicking button 2, the worn outfit, sends nothing; button 4 sends a single switch to
        // outfit 4.
        assertEquals(List.of(new WardrobeSwitchPayload(4)), mc.getConnection().sentPayloads);
    }

    @Test
    void buttonsGoToAColumnOnASmallScreenAndHideWhenTheModIsOff() {
        assertTrue(button(2).x() > button(1).x()); // en rangée
        mc.gui.screen().resize(400, 170); // plus de place au-dessus du panneau : en colonne
        // Same x and a larger y for button 2 means a column; the size goes back to 854 × 480
        // before the mod is turned off.
        assertTrue(button(2).x() == button(1).x() && button(2).y() > button(1).y());
        mc.gui.screen().resize(854, 480);
        LanraRioClient.mods().getMod("wardrobe").setToggled(false);
        String frame = Main.frameText(mc);
        LanraRioClient.mods().getMod("wardrobe").setToggled(true);
        // A newline is put in front so that a 1 on the frame's first line also counts; a line
        // reading just 1 would be a button still drawn.
        assertFalse(("\n" + frame).contains("\n1\n"), frame);
    }
}
