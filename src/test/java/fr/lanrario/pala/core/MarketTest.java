/*
 * Tests the player market reached through `/market` and its `/ah` and `/hdv` aliases. `join` gives
 * each player a starting balance in `PalaStorage`, and `sell` lists the held stack and parses the
 * listing number from the reply. The tests then check several behaviours through the chat replies
 * and the stored balances. These include payment with rank-based tax, kept item names, overflow
 * dropped at the buyer's feet, and refusals. They also cover the per-rank listing cap, expiry for
 * an offline seller with later recovery, and seller or item search.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /market (/ah, /hdv) : vente, achat taxé, plafond d'annonces, expiration et recherche. */
class MarketTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /**
     * The balance is written straight into `PalaStorage`, and `said` is called once to read and
     * drop the chat collected on joining, so later checks see only replies to their own commands.
     */
    static ServerPlayer join(String name, double money) {
        ServerPlayer p = TestServer.join(server, name);
        PalaStorage.get().data(p.getUUID()).money = money;
        TestServer.said(p);
        return p;
    }

    /**
     * The stack goes into the main hand because `market sell` lists what is held there. The `(?s)`
     * regex lets `.*` span newlines and keeps only the digits after "Annonce #". If no listing was
     * made the text comes back unchanged, and `parseInt` throws.
     */
    static int sell(ServerPlayer p, ItemStack stack, String price) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        TestServer.command(p, "market sell " + price);
        String out = TestServer.said(p);
        return Integer.parseInt(out.replaceAll("(?s).*Annonce #(\\d+).*", "$1"));
    }

    @Test
    void soldStackKeepsItsNameAndTheBuyerPaysTheSellerLessTax() {
        ServerPlayer seller = join("Vendeur", 0);
        ServerPlayer buyer = join("Acheteur", 150);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.set(DataComponents.CUSTOM_NAME, Component.literal("Excalibur"));
        int id = sell(seller, sword, "100");
        assertTrue(seller.getMainHandItem().isEmpty());

        // Default-rank worked example: the buyer has 150 and pays 100, leaving 50, and the seller
        // gets 95, so 5 % is withheld.
        TestServer.command(buyer, "ah buy " + id);
        assertTrue(TestServer.said(buyer).contains("Achat #" + id + " effectue."));
        assertEquals(50, PalaStorage.get().data(buyer.getUUID()).money, 1e-9);
        assertEquals(95, PalaStorage.get().data(seller.getUUID()).money, 1e-9);
        assertEquals(1, buyer.getInventory().countItem(Items.DIAMOND_SWORD));
        // The bought sword must keep its custom name, so the listing carries the full stack and
        // not only the item type.
        assertTrue(buyer.getInventory().contains(st -> st.getHoverName().getString().equals("Excalibur")));

        TestServer.command(buyer, "hdv stat minecraft:diamond_sword");
        assertTrue(TestServer.said(buyer).contains("1 vente(s), prix unitaire moyen 100.00 $"));

        // A stack that only partly fits: the rest lies at the buyer's feet
        for (int i = 0; i < 36; i++) buyer.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        buyer.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 62));
        // Buying 5 diamonds puts 2 into slot 0 (62 + 2 = 64), and the other 3 must lie as item
        // entities within one block of the buyer.
        TestServer.command(buyer, "ah buy " + sell(seller, new ItemStack(Items.DIAMOND, 5), "10"));
        assertEquals(64, buyer.getInventory().countItem(Items.DIAMOND));
        assertEquals(3, buyer.level().getEntitiesOfClass(ItemEntity.class, new AABB(buyer.blockPosition()).inflate(1)).stream()
                .filter(e -> e.getItem().is(Items.DIAMOND)).mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void topRanksPayLessTax() {
        ServerPlayer seller = join("Divin", 0);
        ServerPlayer buyer = join("Client", 140);
        PalaStorage.get().data(seller.getUUID()).rank = "divinite";
        // The "divinite" seller lists 4 diamonds for 100 and receives 96, a 4 % tax, and the
        // buyer's 140 drops to 40.
        int id = sell(seller, new ItemStack(Items.DIAMOND, 4), "100");
        TestServer.command(buyer, "market buy " + id);
        assertEquals(96, PalaStorage.get().data(seller.getUUID()).money, 1e-9);
        ServerPlayer legende = join("Legendaire", 0);
        PalaStorage.get().data(legende.getUUID()).rank = "legende";
        // The buyer's remaining 40 covers exactly this listing, and the "legende" seller receives
        // 38.20, so 1.80 (4.5 %) is withheld.
        TestServer.command(buyer, "market buy " + sell(legende, new ItemStack(Items.DIAMOND), "40"));
        assertEquals(38.20, PalaStorage.get().data(legende.getUUID()).money, 1e-9);
    }

    @Test
    void buyIsRefusedForOwnListingPoorBuyerAndUnknownId() {
        ServerPlayer seller = join("Radin", 0);
        ServerPlayer poor = join("Pauvre", 5);
        int id = sell(seller, new ItemStack(Items.EMERALD, 3), "10");
        // The refusals are checked one at a time: the seller's own listing, too little money (5
        // against a price of 10), an unknown id, and a cancel by someone other than the seller.
        // After all of these, only the seller's cancel returns the 3 emeralds.
        TestServer.command(seller, "market buy " + id);
        assertTrue(TestServer.said(seller).contains("Vous ne pouvez pas acheter votre annonce."));
        TestServer.command(poor, "market buy " + id);
        assertTrue(TestServer.said(poor).contains("Fonds insuffisants."));
        TestServer.command(poor, "market buy 9999");
        assertTrue(TestServer.said(poor).contains("Annonce inconnue."));
        TestServer.command(poor, "market cancel " + id);
        assertTrue(TestServer.said(poor).contains("Seul le vendeur peut annuler."));
        TestServer.command(seller, "market cancel " + id);
        assertEquals(3, seller.getInventory().countItem(Items.EMERALD));
    }

    @Test
    void listingSlotsAreCappedByRank() {
        ServerPlayer p = join("Marchand", 0);
        // Ten one-stick listings fill the default cap, so the eleventh sale is refused with the
        // cap message.
        for (int i = 0; i < 10; i++) sell(p, new ItemStack(Items.STICK), "1");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        TestServer.command(p, "market sell 1");
        assertTrue(TestServer.said(p).contains("Market : 10 ventes en cours au maximum"));
        // Setting the rank to "heros" raises the cap, so the same sale that was just refused now
        // creates a listing.
        PalaStorage.get().data(p.getUUID()).rank = "heros";
        TestServer.command(p, "market sell 1");
        assertTrue(TestServer.said(p).contains("Annonce #"));
    }

    @Test
    void anOfflineSellersExpiredListingLeavesTheListUntilRecup() {
        ServerPlayer away = join("Absent", 0);
        ServerPlayer other = join("Present", 0);
        int b = sell(away, new ItemStack(Items.IRON_INGOT, 7), "50");
        // Moving `createdAt` back 8 days (86 400 000 ms each) makes the listing expired. Removing
        // the seller from the player list makes them offline.
        PalaMarket.get().byId(b).createdAt = System.currentTimeMillis() - 8 * 86_400_000L;
        server.getPlayerList().remove(away);
        // The 100 ticks give the server time to process the expiry. Afterwards the listing must be
        // missing from `market list` and unknown to `buy`.
        TestServer.ticks(server, 100);
        TestServer.command(other, "market list");
        assertFalse(TestServer.said(other).contains("#" + b + " "));
        TestServer.command(other, "market buy " + b);
        assertTrue(TestServer.said(other).contains("Annonce inconnue."));

        ServerPlayer back = TestServer.join(server, "Absent");
        TestServer.command(back, "market recup");
        // When the seller comes back, `recup` returns the 7 ingots once, and a second `recup`
        // finds nothing left.
        assertTrue(TestServer.said(back).contains("1 annonce(s) expirée(s) récupérée(s)."));
        assertEquals(7, back.getInventory().countItem(Items.IRON_INGOT));
        TestServer.command(back, "market recup");
        assertTrue(TestServer.said(back).contains("Aucune annonce expirée à récupérer."));
    }

    @Test
    void searchFiltersBySellerAndItemAndSameReusesTheLastUnitPrice() {
        ServerPlayer p = join("Chercheur", 0);
        sell(p, new ItemStack(Items.COBBLESTONE, 10), "20");
        // The seller filter is typed in lower case yet matches "Chercheur", and the second search
        // shows that the item filter also applies.
        TestServer.command(p, "market search @p:chercheur cobblestone");
        assertTrue(TestServer.said(p).contains("10x minecraft:cobblestone — 20.0 $ (Chercheur)"));
        TestServer.command(p, "market search @p:chercheur diamond");
        assertTrue(TestServer.said(p).contains("aucun résultat."));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 3));
        // `same` reuses the last unit price: 20 $ for 10 gives 2 $ each, so 3 cobblestone are
        // listed for 6.0 $.
        TestServer.command(p, "market same");
        assertTrue(TestServer.said(p).contains("3x minecraft:cobblestone pour 6.0 $."));
    }
}
