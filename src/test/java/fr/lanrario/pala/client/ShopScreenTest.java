/*
 * Runs the shop against a game directory prepared with its own config files: a price list, a
 * recorded price movement and a starting balance for Alice. Each test opens the shop with the O
 * key and a tick for the server's reply, clears the sent payloads, and acts through clicks and
 * typing. It then checks the list of ShopActionPayload sent and, after a tick or a server-side
 * step, the balance and owned count redrawn from the server's data. The screen is closed after
 * each test.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaShop;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.network.ShopActionPayload;
import fr.lanrario.pala.network.ShopOpenPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** La boutique : ouverte par la réponse du serveur, achats et ventes envoyés en ShopActionPayload et faits par le serveur. */
class ShopScreenTest {
    static final String DIRT = "block.minecraft.dirt", OBSIDIAN = "block.minecraft.obsidian", APPLE = "item.minecraft.apple";
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // The game directory is a new temporary folder, so the files written below are the only
        // config the game starts with.
        Path config = Files.createDirectories(Files.createTempDirectory("pala-client").resolve("config"));
        // la pomme n'est pas vendue par le marchand ; un id inconnu est écarté ; le bâton de blaze a monté de 10,5 % ; 500 $ en poche
        Files.writeString(config.resolve("pala.json"), "{\"shopPrices\": {\"minecraft:apple\": [0, 2], \"pala:inconnu\": [1, 1]}}");
        Files.writeString(config.resolve("pala-shop-prices.json"), "{\"minecraft:blaze_rod\": {\"level\": 0.1, \"time\": " + System.currentTimeMillis() + "}}");
        // The UUID the offline player Alice gets, derived from "OfflinePlayer:" plus the name, so
        // the 500 $ is credited to her.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
        Files.writeString(config.resolve("pala-players.json"), "{\"" + alice + "\": {\"money\": 500}}");
        // The parent of the config folder is passed as the game directory.
        mc = TestClient.join(config.getParent(), "Alice");
    }

    @BeforeEach
    void open() {
        TestClient.press(mc, 18); // O
        mc.tick(); // la réponse du serveur
        // Cleared after the shop opens, so actions() and the payload list hold only what the test
        // itself triggers.
        mc.getConnection().sentPayloads.clear();
    }

    @AfterEach
    void close() {
        mc.gui.setScreen(null);
    }

    private static void click(String text) {
        TestClient.click(mc, text);
    }

    private static List<ShopActionPayload> actions() {
        // Keeps only the shop actions among all sent payloads, in the order they were sent.
        return mc.getConnection().sentPayloads.stream().filter(ShopActionPayload.class::isInstance).map(ShopActionPayload.class::cast).toList();
    }

    /** Le solde affiché. */
    private static String balance() {
        String frame = Main.frameText(mc);
        // "Solde\n" is 6 characters long, so the balance is the text from just after the label up
        // to the next line break.
        return frame.substring(frame.indexOf("Solde\n") + 6, frame.indexOf('\n', frame.indexOf("Solde\n") + 6));
    }

    @Test
    void catalogueIsSortedByNameAndBuySendsTheAction() {
        String frame = Main.frameText(mc);
        // noms sans fichier de langue vanilla : les clés, triées
        assertTrue(frame.indexOf(DIRT) < frame.indexOf(OBSIDIAN) && frame.indexOf(OBSIDIAN) < frame.indexOf(APPLE), frame);
        // The pala:inconnu entry from pala.json is not listed.
        assertFalse(frame.contains("inconnu"), frame);
        click(APPLE); // pas vendu par le marchand : Acheter ne fait rien
        // This buy sends nothing, as the single-action assertion below shows.
        click("Acheter");
        click("Rechercher…");
        TestClient.type(mc, "blaze");
        click("item.minecraft.blaze_rod");
        assertTrue(Main.frameText(mc).contains("Tendance : +10,5 %"));
        String before = balance();
        click("Acheter");
        assertEquals(List.of(new ShopActionPayload("minecraft:blaze_rod", ShopActionPayload.BUY, 1, 44.21)), actions());
        mc.tick(); // le serveur a débité et renvoyé ses données
        // The balance drops by exactly the price once the server has processed the buy and sent
        // back its data.
        assertEquals(parse(before) - 44.21, parse(balance()), 1e-9);
    }

    private static double parse(String money) {
        // For example, "1 234,50 $" becomes "1234.50" and then 1234.5.
        return Double.parseDouble(money.replace(" $", "").replace(" ", "").replace(',', '.'));
    }

    @Test
    void quantitySteppedWithCtrlOrTypedIsClamped() {
        click(OBSIDIAN);
        TestClient.key(mc, 224, true); // Ctrl
        // With Ctrl held, plus goes from 1 to 10 and minus back to 1; without Ctrl, plus steps by
        // one to 2.
        click("+");
        assertEquals("10", quantity());
        click("−");
        assertEquals("1", quantity());
        TestClient.key(mc, 224, false);
        click("+");
        assertEquals("2", quantity());
        // "2" is clicked as the field's drawn text, which focuses the field.
        click("2"); // le champ
        TestClient.type(mc, "9x99"); // les lettres sont retirées, la quantité bornée à 2304
        // Typed letters are dropped and a value over the bound is clamped, leaving a four-digit
        // number; the buy then sends 2304.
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
        click(APPLE);
        click("Vendre");
        // Nothing is sent for an item the player does not own.
        assertTrue(actions().isEmpty());
        TestClient.press(mc, 18); // O la ferme
        TestClient.say(mc, "/give @s minecraft:apple 5");
        // An empty server step lets the server's inventory, now holding five apples, reach the
        // client.
        TestClient.fromServer(mc, p -> {}); // l'inventaire du serveur, recopié au client
        // Reopening through open() also clears the payloads from the first attempt.
        open();
        click(APPLE);
        assertTrue(Main.frameText(mc).contains("Possédés : 5"));
        String before = balance();
        click("Vendre");
        // With Ctrl held, the "Tout vendre" label is found and clicked, sending SELL_ALL after the
        // earlier SELL.
        TestClient.key(mc, 224, true);
        click("Tout vendre");
        TestClient.key(mc, 224, false);
        assertEquals(List.of(ShopActionPayload.SELL, ShopActionPayload.SELL_ALL), actions().stream().map(ShopActionPayload::action).toList());
        TestClient.fromServer(mc, p -> {}); // l'inventaire que le tick du serveur renvoie
        // After the sales and another server step, no apples are owned and the balance is higher
        // than before.
        assertTrue(Main.frameText(mc).contains("Possédés : 0"));
        assertTrue(parse(balance()) > parse(before), balance());
        click("Rechercher…");
        TestClient.type(mc, "experience");
        click("item.minecraft.experience_bottle");
        // The experience bottle is shown as not bought back.
        assertTrue(Main.frameText(mc).contains("Non racheté"));
    }

    @Test
    void searchFiltersTheList() {
        click("Rechercher…");
        TestClient.type(mc, "dia");
        String frame = Main.frameText(mc);
        assertTrue(frame.contains("item.minecraft.diamond") && !frame.contains("item.minecraft.bread"), frame);
        // Typing appends to "dia", so "diazz" matches nothing and the empty-list message is shown.
        TestClient.type(mc, "zz");
        assertTrue(Main.frameText(mc).contains("Aucun objet"));
    }

    @Test
    void newDataRefreshesTheOpenScreenAndIsAskedEvery200Ticks() {
        var screen = mc.gui.screen();
        // The money is changed on the server side only, so the new amount can reach the screen
        // only through refreshed data.
        TestClient.fromServer(mc, p -> PalaStorage.get().data(p.getUUID()).money = 1234.5);
        for (int i = 0; i < 200; i++) mc.tick();
        // 200 ticks send exactly one refresh request, ShopOpenPayload(true). The reply updates the
        // open screen in place rather than replacing it, and 1234.5 is drawn as "1 234,50 $".
        assertEquals(List.of(new ShopOpenPayload(true)), mc.getConnection().sentPayloads);
        assertSame(screen, mc.gui.screen());
        assertTrue(Main.frameText(mc).contains("1 234,50 $"));
        TestClient.key(mc, 18, true); // la touche de la boutique la ferme
        TestClient.key(mc, 18, false);
        assertNull(mc.gui.screen());
        // Data sent while the shop is closed does not open it; PalaShop.open below does.
        TestClient.fromServer(mc, p -> PalaShop.sendData(p, false));
        assertNull(mc.gui.screen());
        TestClient.fromServer(mc, PalaShop::open);
        assertInstanceOf(PalaShopScreen.class, mc.gui.screen());
    }
}
