/*
 * Tests the /trade exchange by sending raw container clicks, as each player, into a shared six-row
 * chest menu. The open helper joins two players holding 3 diamonds and 5 emeralds, sends a request
 * and its acceptance, and drains their chat. Clicks then pick up a stack from the hotbar and drop
 * it on the clicking player's own side of the chest. The tests show the first player using slots 0
 * and 2 and confirming at 4, and the second player using 6, 7 and 8 and confirming at 13. A click
 * on the other player's side is ignored.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /trade : demande, coffre partagé, confirmations des deux côtés, annulation. */
class TradeTest {
    static MinecraftServer server;
    /** Le premier emplacement de la barre d'action dans un coffre de 6 lignes. */
    static final int HOTBAR0 = 54 + 27;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Deux joueurs, chacun un objet en main, l'échange ouvert. */
    static ServerPlayer[] open(String a, String b) {
        ServerPlayer left = TestServer.join(server, a);
        ServerPlayer right = TestServer.join(server, b);
        // Inventory slot 0 is hotbar slot 0, which the menu reaches through HOTBAR0.
        left.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        right.getInventory().setItem(0, new ItemStack(Items.EMERALD, 5));
        TestServer.command(left, "trade " + b);
        TestServer.command(right, "trade accept " + a);
        // Drains the request messages so that later said checks only see what the test itself
        // caused.
        TestServer.said(left);
        TestServer.said(right);
        return new ServerPlayer[] {left, right};
    }

    static void click(ServerPlayer p, int slot) {
        // Button 0 with PICKUP is a left click, which picks up or puts down the carried stack.
        p.connection.handleContainerClick(slot, 0, ContainerInput.PICKUP);
    }

    @Test
    void bothConfirmationsSwapTheOfferedItems() {
        ServerPlayer[] p = open("Alice", "Bob");
        // Both players view the same container object, so a change made by one is seen by the
        // other.
        assertSame(p[0].containerMenu.getSlot(0).container, p[1].containerMenu.getSlot(0).container);
        // Picks up Alice's 3 diamonds, then drops them on her side at slot 0.
        click(p[0], HOTBAR0);
        click(p[0], 0);
        click(p[1], HOTBAR0);
        click(p[1], 8);
        // Slot 4 is Alice's confirmation pane and 13 is Bob's. The swap happens once both have
        // been clicked.
        click(p[0], 4);
        click(p[1], 13);
        assertEquals(5, p[0].getInventory().countItem(Items.EMERALD));
        assertEquals(3, p[1].getInventory().countItem(Items.DIAMOND));
        assertEquals(0, p[0].getInventory().countItem(Items.DIAMOND));
        assertTrue(TestServer.said(p[0]).contains("Échange terminé avec Bob."));
        // After the trade the chest is closed and Alice is back on her own inventory menu.
        assertSame(p[0].inventoryMenu, p[0].containerMenu);
    }

    @Test
    void aChangeResetsBothConfirmationsAndTheOtherSideIsOutOfReach() {
        ServerPlayer[] p = open("Carla", "Dylan");
        click(p[0], HOTBAR0);
        click(p[0], 0);
        click(p[0], 4);
        // A lime pane marks a confirmed side.
        assertTrue(p[0].containerMenu.getSlot(4).getItem().is(Items.STAINED_GLASS_PANE.lime()));
        click(p[1], 0); // côté d'en face : rien ne bouge
        assertTrue(p[1].containerMenu.getCarried().isEmpty());
        click(p[1], 4); // la vitre de l'autre non plus
        click(p[1], HOTBAR0);
        // Dylan offering an item changes the chest, which turns Carla's pane back to red.
        click(p[1], 6);
        assertTrue(p[0].containerMenu.getSlot(4).getItem().is(Items.STAINED_GLASS_PANE.red()));
        // Dylan confirms alone, because Carla's confirmation was reset, so no swap takes place.
        click(p[1], 13);
        assertEquals(0, p[0].getInventory().countItem(Items.EMERALD)); // pas encore échangé
    }

    @Test
    void closingCancelsAndGivesEveryoneTheirItemsBack() {
        ServerPlayer[] p = open("Emile", "Fanny");
        click(p[0], HOTBAR0);
        click(p[0], 2);
        click(p[1], HOTBAR0);
        click(p[1], 7);
        // Either side closing the menu cancels the trade, and each offered stack goes back to its
        // owner.
        p[1].connection.handleContainerClose();
        assertEquals(3, p[0].getInventory().countItem(Items.DIAMOND));
        assertEquals(5, p[1].getInventory().countItem(Items.EMERALD));
        assertTrue(TestServer.said(p[0]).contains("Échange annulé."));
        assertSame(p[0].inventoryMenu, p[0].containerMenu);
    }

    @Test
    void requestsCanBeDeniedAndOnlyTheirTargetAcceptsThem() {
        ServerPlayer g = TestServer.join(server, "Gaston");
        ServerPlayer h = TestServer.join(server, "Helene");
        // A request to oneself is refused.
        TestServer.command(g, "trade Gaston");
        assertTrue(TestServer.said(g).contains("Vous ne pouvez pas échanger avec vous-même."));
        TestServer.command(g, "trade Helene");
        assertTrue(TestServer.said(h).contains("Gaston vous propose un échange : /trade accept Gaston ou /trade deny Gaston"));
        // Gaston sent the request, so only Helene can accept it; Gaston accepting one "from
        // Helene" finds nothing.
        TestServer.command(g, "trade accept Helene");
        assertTrue(TestServer.said(g).contains("Aucune demande d'échange valide de Helene."));
        TestServer.command(h, "trade deny Gaston");
        assertTrue(TestServer.said(g).contains("Helene a refusé votre échange."));
        // The deny removed the request, so accepting it afterwards also fails.
        TestServer.command(h, "trade accept Gaston");
        assertTrue(TestServer.said(h).contains("Aucune demande d'échange valide de Gaston."));
        // No trade menu was ever opened for Helene.
        assertFalse(h.containerMenu != h.inventoryMenu);
    }
}
