/*
 * Tests the two shop engines. The dynamic shop is driven by ShopActionPayload messages received
 * from the player, and each one is answered with a ShopDataPayload that carries the balance and
 * the entries with their price levels. act clears the sent packets first, so the first payload it
 * finds is the reply to that single action. The fixed-price chest opened by PalaShop.openWith maps
 * item ids to a pair of prices and turns container clicks into trades. customer sets a player's
 * starting money.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.ShopActionPayload;
import fr.lanrario.pala.network.ShopDataPayload;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shop à cours dynamiques (/shop et ses payloads) et coffre à prix fixes (moteur du black market). */
class ShopTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    static ServerPlayer customer(String name, double money) {
        ServerPlayer p = TestServer.join(server, name);
        PalaStorage.get().data(p.getUUID()).money = money;
        TestServer.said(p);
        return p;
    }

    static ShopDataPayload act(ServerPlayer p, String id, int action, int amount, double unit) {
        // Without this clear, get(0) could return a payload from an earlier action.
        p.connection.sentPackets.clear();
        ServerPlayNetworking.receive(p, new ShopActionPayload(id, action, amount, unit));
        return Core.payloads(p, ShopDataPayload.class).get(0);
    }

    static ShopDataPayload.Entry entry(ShopDataPayload data, String id) {
        // Throws if the payload has no entry for the id.
        return data.entries().stream().filter(e -> e.id().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void buyingMovesThePriceUpAndSellingPaysTheResaleRate() {
        ServerPlayer p = customer("Client", 1000);
        TestServer.command(p, "shop");
        ShopDataPayload open = Core.payloads(p, ShopDataPayload.class).get(0);
        assertTrue(open.open());
        // At level 0 the shop sells a diamond for 200.
        assertEquals(200, entry(open, "minecraft:diamond").buy(), 1e-9);
        assertEquals(0, entry(open, "minecraft:diamond").level(), 1e-12);

        ShopDataPayload after = act(p, "minecraft:diamond", 0, 2, 200);
        // Deux unités : 200, puis 200 × 1.1^0.04 une fois le cours monté.
        assertEquals(599.24, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        // 1000 - 200 - 200.76 = 599.24, which must match both the stored balance and the money in
        // the reply, and the chat shows the 400.76 total with a comma as the decimal separator.
        assertEquals(599.24, after.money(), 1e-9);
        assertEquals(2, p.getInventory().countItem(Items.DIAMOND));
        assertTrue(entry(after, "minecraft:diamond").level() > 0);
        assertTrue(TestServer.said(p).contains("Achat : 2 × " + new ItemStack(Items.DIAMOND).getHoverName().getString() + " (-400,76 $)"));

        // Action 1 with amount 1 sells one diamond, and the balance must then rise by more than
        // 50.
        act(p, "minecraft:diamond", 1, 1, 50);
        assertEquals(1, p.getInventory().countItem(Items.DIAMOND));
        assertTrue(PalaStorage.get().data(p.getUUID()).money > 599.24 + 50);
    }

    @Test
    void actionsAreRefusedWhenThePriceMovedTheItemIsMissingOrModifiedOrTheInventoryIsFull() {
        ServerPlayer p = customer("Mefiant", 100_000);
        // Buying with an expected price of 50 is refused because the emerald now costs 100 each.
        act(p, "minecraft:emerald", 0, 1, 50);
        assertTrue(TestServer.said(p).contains("Le prix a changé : 100,00 $ l'unité. Vérifie et recommence."));
        // An unknown id is refused, and the shop does not buy back experience bottles.
        act(p, "minecraft:nothing", 0, 1, 1);
        assertTrue(TestServer.said(p).contains("Cet objet n'est plus au shop."));
        act(p, "minecraft:experience_bottle", 1, 1, 1);
        assertTrue(TestServer.said(p).contains("Cet objet n'est pas racheté par le shop."));
        ItemStack named = new ItemStack(Items.EMERALD, 5);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Trésor"));
        p.getInventory().setItem(3, named);
        // The 5 emeralds carry a custom name, so they do not count as sellable for action 2 with
        // amount 0.
        act(p, "minecraft:emerald", 2, 0, 25);
        assertTrue(TestServer.said(p).contains("Vous n'avez pas cet objet (non modifié) à vendre."));
        // 36 stacks of 64 sticks fill every main and hotbar slot, leaving no room for a bought
        // emerald.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        act(p, "minecraft:emerald", 0, 1, 100);
        assertTrue(TestServer.said(p).contains("Inventaire plein."));
        // None of the refused actions changed the balance.
        assertEquals(100_000, PalaStorage.get().data(p.getUUID()).money, 1e-9);
    }

    @Test
    void theFixedPriceChestBuysOnLeftClicksAndSellsOnRightClicks() {
        ServerPlayer p = customer("Marchande", 100);
        // Each array holds a buy price and then a resale price: diamonds cost 5 and sell back for
        // 2, and the emerald's -1 means the shop does not buy it back.
        PalaShop.openWith(p, Component.literal("Black market : test"),
                Map.of("minecraft:diamond", new double[] {5, 2}, "minecraft:emerald", new double[] {3, -1}));
        // A left-click quick move on slot 0 buys 10 diamonds for 10 × 5 = 50, leaving a balance of
        // 50, nothing on the cursor and a diamond still shown in the shop slot.
        p.connection.handleContainerClick(0, 0, ContainerInput.QUICK_MOVE);
        assertEquals(10, p.getInventory().countItem(Items.DIAMOND));
        assertEquals(50, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        assertTrue(p.containerMenu.getCarried().isEmpty());
        assertTrue(p.containerMenu.getSlot(0).getItem().is(Items.DIAMOND));

        // A right-click pickup sells one diamond for 2 (50 → 52), and a right-click quick move
        // then sells the other 9 for 18 (→ 70).
        p.connection.handleContainerClick(0, 1, ContainerInput.PICKUP);
        assertEquals(52, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        p.connection.handleContainerClick(0, 1, ContainerInput.QUICK_MOVE);
        assertEquals(0, p.getInventory().countItem(Items.DIAMOND));
        assertEquals(70, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        p.connection.handleContainerClick(1, 1, ContainerInput.PICKUP);
        assertTrue(TestServer.said(p).contains("Cet objet n'est pas racheté par le shop."));
        PalaStorage.get().data(p.getUUID()).money = 20;
        // With a balance of 20, a left-click quick move on the emerald would cost 10 × 3 = 30, so
        // it is refused and the message quotes the balance.
        p.connection.handleContainerClick(1, 0, ContainerInput.QUICK_MOVE);
        assertTrue(TestServer.said(p).contains("Il vous faut 30.00 $ (solde : 20.00 $)."));
    }
}
