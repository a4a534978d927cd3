/*
 * Tests /blackmarket. With blackMarketAlwaysOpen set, the command opens a grid of six offers for a
 * named merchant. Every player sees the same grid whatever the case of the name, with prices close
 * to the merchant's list, and clicking a slot buys the item. An unknown name lists the merchants.
 * With the setting off, outside the opening hours, the command shows the schedule. grid reads each
 * non-empty slot as the item id followed by its first lore line.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /blackmarket : ouvert à heures fixes (horloge murale). Les tests l'ouvrent par le réglage du mod
 * {@code blackMarketAlwaysOpen} plutôt qu'en truquant l'horloge.
 */
class BlackMarketTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void openMerchantShowsSixOffersAtTheSamePricesForEveryoneAndSells() {
        // The setting is shared config and is not reset after the test; the next test sets it
        // again before relying on it.
        PalaConfig.get().blackMarketAlwaysOpen = true;
        ServerPlayer a = TestServer.join(server, "Client1");
        ServerPlayer b = TestServer.join(server, "Client2");
        TestServer.command(a, "blackmarket xanoth");
        TestServer.command(b, "blackmarket Xanoth");
        List<String> shown = grid(a);
        assertEquals(6, shown.size());
        // The lines hold the id and the price text, so equal lists mean the same offers in the
        // same slots at the same prices for both players.
        assertEquals(shown, grid(b));
        // Prix à ±20 % de la liste du marchand : la TNT vaut 60.
        for (String line : shown) {
            if (line.startsWith("minecraft:tnt")) {
                // The regex keeps the number between "Achat : " and " $", and the decimal comma
                // becomes a dot. A price within ±20 % of 60 must fall between 48 and 72.
                double price = Double.parseDouble(line.replaceAll(".*Achat : ([0-9.,]+) \\$.*", "$1").replace(',', '.'));
                assertTrue(price >= 48 && price <= 72, line);
            }
        }
        // Copied before the click so the item to look for is still known if the slot changes.
        ItemStack first = a.containerMenu.getSlot(0).getItem().copy();
        // 10000 makes the purchase affordable, and the check below shows the price was taken from
        // it.
        PalaStorage.get().data(a.getUUID()).money = 10_000;
        a.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        assertTrue(a.getInventory().countItem(first.getItem()) >= 1);
        assertTrue(PalaStorage.get().data(a.getUUID()).money < 10_000);
    }

    @Test
    void unknownMerchantOrClosedHourShowsTheSchedule() {
        PalaConfig.get().blackMarketAlwaysOpen = true;
        ServerPlayer p = TestServer.join(server, "Flaneur");
        TestServer.command(p, "blackmarket inconnu");
        assertTrue(TestServer.said(p).contains("Marchands : kilmordra, xanoth, egopolis, aeloria, runegard."));
        PalaConfig.get().blackMarketAlwaysOpen = false;
        int hour = LocalDateTime.now().getHour();
        // The hour comes from the machine's local clock. In the listed hours the test is skipped
        // rather than failed, so the closed-market checks run only when the market cannot be open.
        Assumptions.assumeFalse(Set.of(1, 2, 14, 15, 16, 17, 19, 20, 21).contains(hour), "heure d'ouverture possible");
        TestServer.command(p, "blackmarket xanoth");
        String said = TestServer.said(p);
        assertTrue(said.contains("Le black market est fermé."));
        assertTrue(said.contains("mer/sam 2h, 15h, 20h"));
    }

    /** Les offres de la grille : id puis lignes de prix. */
    private static List<String> grid(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        // 54 slots are scanned; empty slots are skipped, and every other slot must carry lore for
        // its first line to be read.
        for (int i = 0; i < 54; i++) {
            ItemStack s = p.containerMenu.getSlot(i).getItem();
            if (s.isEmpty()) continue;
            out.add(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()) + " "
                    + s.get(DataComponents.LORE).lines().get(0).getString());
        }
        return out;
    }
}
