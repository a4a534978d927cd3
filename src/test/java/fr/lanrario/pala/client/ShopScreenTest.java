package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.network.ShopActionPayload;
import fr.lanrario.pala.network.ShopDataPayload;
import fr.lanrario.pala.network.ShopDataPayload.Entry;
import fr.lanrario.pala.network.ShopOpenPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** La boutique : ouverte par le ShopDataPayload, achats et ventes envoyés en ShopActionPayload. */
class ShopScreenTest {
    static final String STONE = "block.minecraft.stone", APPLE = "item.minecraft.apple", DIAMOND = "item.minecraft.diamond";
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @BeforeEach
    void open() {
        receive(data(true, 500));
        mc.getConnection().sentPayloads.clear();
    }

    @AfterEach
    void close() {
        mc.gui.setScreen(null);
        mc.player.getInventory().clearContent();
    }

    private static ShopDataPayload data(boolean open, double money) {
        return new ShopDataPayload(open, money, -1, 1, 0, List.of(
                new Entry("minecraft:stone", 10, 5, 0.1, 0), new Entry("minecraft:diamond", 100, -1, 0, 0),
                new Entry("minecraft:apple", 0, 2, 0, 0), new Entry("pala:inconnu", 1, 1, 0, 0), new Entry("Pas un id", 1, 1, 0, 0)));
    }

    private static void receive(CustomPacketPayload payload) {
        mc.getConnection().handleCustomPayload(new ClientboundCustomPayloadPacket(payload));
    }

    private static DrawnText drawn(String text) {
        return mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " absent de\n" + Main.frameText(mc)));
    }

    private static void click(String text) {
        DrawnText at = drawn(text);
        mc.mouseHandler.onMove(at.x() + 2, at.y() + 2);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
    }

    private static void type(String text) {
        text.chars().forEach(c -> mc.keyboardHandler.charTyped(new CharacterEvent(c, 0)));
    }

    private static List<ShopActionPayload> actions() {
        return mc.getConnection().sentPayloads.stream().filter(ShopActionPayload.class::isInstance).map(ShopActionPayload.class::cast).toList();
    }

    @Test
    void catalogueIsSortedByNameAndBuySendsTheAction() {
        String frame = Main.frameText(mc);
        // noms sans fichier de langue vanilla : les clés, triées
        assertTrue(frame.indexOf(STONE) < frame.indexOf(APPLE) && frame.indexOf(APPLE) < frame.indexOf(DIAMOND), frame);
        assertFalse(frame.contains("inconnu"), frame);
        click(APPLE); // pas vendu par le marchand : Acheter ne fait rien
        click("Acheter");
        click(STONE);
        assertTrue(Main.frameText(mc).contains("Tendance : +10,5 %"));
        click("Acheter");
        assertEquals(List.of(new ShopActionPayload("minecraft:stone", ShopActionPayload.BUY, 1, 11.05)), actions());
    }

    @Test
    void quantitySteppedWithCtrlOrTypedIsClamped() {
        click(DIAMOND);
        TestClient.key(mc, 224, true); // Ctrl
        click("+");
        assertEquals("10", quantity());
        click("−");
        assertEquals("1", quantity());
        TestClient.key(mc, 224, false);
        click("+");
        assertEquals("2", quantity());
        click("2"); // le champ
        type("9x99"); // les lettres sont retirées, la quantité bornée à 2304
        assertTrue(quantity().matches("\\d{4}"), quantity());
        click("Acheter");
        assertEquals(2304, actions().get(0).amount());
    }

    private static String quantity() {
        // le champ quantité est le seul texte fait de chiffres
        return mc.extractFrame(0, 0).drawnText().stream().map(DrawnText::text).filter(t -> t.matches("\\d+")).findFirst().orElseThrow();
    }

    @Test
    void sellNeedsOwnedItemsAndCtrlSellsAll() {
        click(STONE);
        click("Vendre");
        assertTrue(actions().isEmpty());
        mc.player.getInventory().add(new ItemStack(Items.STONE, 5));
        assertTrue(Main.frameText(mc).contains("Possédés : 5"));
        click("Vendre");
        TestClient.key(mc, 224, true);
        click("Tout vendre");
        TestClient.key(mc, 224, false);
        assertEquals(List.of(ShopActionPayload.SELL, ShopActionPayload.SELL_ALL), actions().stream().map(ShopActionPayload::action).toList());
        click(DIAMOND);
        assertTrue(Main.frameText(mc).contains("Non racheté"));
    }

    @Test
    void searchFiltersTheList() {
        click("Rechercher…");
        type("dia");
        String frame = Main.frameText(mc);
        assertTrue(frame.contains(DIAMOND) && !frame.contains(APPLE), frame);
        type("zz");
        assertTrue(Main.frameText(mc).contains("Aucun objet"));
    }

    @Test
    void newDataRefreshesTheOpenScreenAndIsAskedEvery200Ticks() {
        var screen = mc.gui.screen();
        receive(data(false, 1234.5));
        assertSame(screen, mc.gui.screen());
        assertTrue(Main.frameText(mc).contains("1 234,50 $"));
        for (int i = 0; i < 200; i++) mc.tick();
        assertEquals(List.of(new ShopOpenPayload(true)), mc.getConnection().sentPayloads);
        TestClient.key(mc, 18, true); // la touche de la boutique la ferme
        TestClient.key(mc, 18, false);
        assertNull(mc.gui.screen());
        receive(data(false, 1));
        assertNull(mc.gui.screen());
        receive(data(true, 1));
        assertInstanceOf(PalaShopScreen.class, mc.gui.screen());
    }
}
