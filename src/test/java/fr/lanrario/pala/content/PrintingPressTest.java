/*
 * Tests for the printing press item, sharing one server. sharpnessBook builds an enchanted book
 * holding Sharpness 5, taken from the level's enchantment registry. Using the press with that book
 * in the off hand takes 2 blank books and 10 levels and adds two copies; each refusal case checks
 * its chat message and that nothing is spent.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Printing press: the enchanted book in the off hand is copied twice for 2 blank books and 10 levels. */
class PrintingPressTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * The enchantment is stored as STORED_ENCHANTMENTS, the component an enchanted book uses,
     * rather than as an enchantment on the book itself.
     */
    static ItemStack sharpnessBook(ServerPlayer p) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable e = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        e.set(p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS), 5);
        book.set(DataComponents.STORED_ENCHANTMENTS, e.toImmutable());
        return book;
    }

    @Test
    void twoBooksAndTenLevelsMakeTwoCopies() {
        ServerPlayer p = TestServer.join(server, "Printer");
        ItemStack book = sharpnessBook(p);
        p.setItemInHand(InteractionHand.OFF_HAND, book);
        // Three blank books in slot 9 and 12 levels: one more book and two more levels than the
        // cost.
        p.getInventory().setItem(9, new ItemStack(Items.BOOK, 3));
        p.experienceLevel = 12;
        ItemStack press = new ItemStack(PalaItems.PRINTING_PRESS);
        Play.use(p, press);
        assertTrue(press.isEmpty());
        // 12 − 10 = 2 levels remain.
        assertEquals(2, p.experienceLevel);
        // 3 − 2 = 1 blank book remains.
        assertEquals(1, p.getInventory().getItem(9).getCount());
        int copies = 0;
        // Only the 36 main slots are counted, so the original book in the off hand is left out and
        // only the two new copies match by item and components.
        for (int i = 0; i < 36; i++) if (ItemStack.isSameItemSameComponents(p.getInventory().getItem(i), book)) copies += p.getInventory().getItem(i).getCount();
        assertEquals(2, copies);
        // The message counts three copies, the original plus the two new ones.
        assertTrue(TestServer.said(p).contains("Livre imprimé en 3 exemplaires."));
    }

    @Test
    void aPlainBookTooFewBooksOrLevelsAreRefused() {
        ServerPlayer p = TestServer.join(server, "Poor");
        ItemStack press = new ItemStack(PalaItems.PRINTING_PRESS);
        // A plain book in the off hand is refused because it holds no enchantment.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BOOK));
        Play.use(p, press);
        assertTrue(TestServer.said(p).contains("Tenez un livre enchanté en seconde main."));
        p.setItemInHand(InteractionHand.OFF_HAND, sharpnessBook(p));
        // With the enchanted book in hand but no blank books, the book count is the check that
        // fails.
        Play.use(p, press);
        assertTrue(TestServer.said(p).contains("Il faut 2 livres vierges"));
        p.getInventory().setItem(9, new ItemStack(Items.BOOK, 2));
        // Two books are now enough, but 9 levels is one short of 10.
        p.experienceLevel = 9;
        Play.use(p, press);
        assertTrue(TestServer.said(p).contains("Il faut 10 niveaux d'expérience."));
        // None of the refusals uses up the press or the blank books.
        assertEquals(1, press.getCount());
        assertEquals(2, p.getInventory().getItem(9).getCount());
    }
}
