/*
 * Runs each PalaDrill chest command as a player on one shared server and inspects the resulting
 * ChestMenu. It checks which container backs the menu, how many rows it has, and what happens to
 * items on close. The menu helper casts the player's open menu, so it must only follow a command
 * that opened a chest menu. The backpack test restarts the server on the same game folder and
 * reassigns the static server field, so any test running after it uses the restarted server.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /ec, /trash, /invsee et /backpack : les coffres ouverts par PalaDrill. */
class SpigotMenusTest {
    static Path dir;
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        dir = TestServer.gameDir();
        server = TestServer.start(dir);
    }

    /**
     * Joins and grants op level 2, used where a command acting on another player must pass its
     * permission check.
     */
    static ServerPlayer op(String name) {
        ServerPlayer p = TestServer.join(server, name);
        server.getPlayerList().op(p.getUUID(), 2);
        return p;
    }

    /**
     * Throws ClassCastException if the open menu is not a chest menu, for example when the command
     * was refused.
     */
    static ChestMenu menu(ServerPlayer p) {
        return (ChestMenu) p.containerMenu;
    }

    @Test
    void ecOpensOnesOwnEnderChestAsThreeRows() {
        ServerPlayer p = TestServer.join(server, "Enderman");
        TestServer.command(p, "ec");
        // assertSame shows the menu edits the player's live ender chest inventory, not a copy.
        assertSame(p.getEnderChestInventory(), menu(p).getContainer());
        assertEquals(3, menu(p).getRowCount());
    }

    @Test
    void trashLosesWhatIsLeftInIt() {
        ServerPlayer p = TestServer.join(server, "Eboueur");
        TestServer.command(p, "trash");
        // Six rows. The diamonds put in before closing must be gone when /trash is opened again.
        assertEquals(6, menu(p).getRowCount());
        menu(p).getContainer().setItem(0, new ItemStack(Items.DIAMOND, 5));
        p.connection.handleContainerClose();
        TestServer.command(p, "trash");
        assertTrue(menu(p).getContainer().isEmpty());
    }

    @Test
    void invseeEditsTheTargetsLiveInventoryAndArmour() {
        ServerPlayer viewer = op("Espion");
        ServerPlayer target = TestServer.join(server, "Cible");
        target.getInventory().setItem(4, new ItemStack(Items.DIAMOND, 7));
        target.getInventory().setItem(39, new ItemStack(Items.DIAMOND_HELMET));
        TestServer.command(viewer, "invsee Cible");
        assertEquals(1, menu(viewer).getRowCount()); // le menu à 4 icônes
        // Clicking icon 0 switches the viewer to the five-row inventory view.
        viewer.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        assertEquals(5, menu(viewer).getRowCount());
        // Menu slot 4 maps to the target's inventory slot 4. Picking up carries the 7 diamonds and
        // empties the live slot.
        viewer.connection.handleContainerClick(4, 0, ContainerInput.PICKUP);
        assertEquals(7, viewer.containerMenu.getCarried().getCount());
        assertTrue(target.getInventory().getItem(4).isEmpty());
        viewer.connection.handleContainerClick(44, 0, ContainerInput.PICKUP); // case verrouillée
        // The carried count stays 7, so the locked slot neither took nor swapped the stack.
        assertEquals(7, viewer.containerMenu.getCarried().getCount());
        // In the armour view, slot 0 must hold the helmet placed in inventory slot 39, the head
        // slot.
        TestServer.command(viewer, "invsee armor Cible");
        assertTrue(menu(viewer).getContainer().getItem(0).is(Items.DIAMOND_HELMET));
        TestServer.command(viewer, "invsee Absent");
        assertTrue(TestServer.said(viewer).contains("Joueur « Absent » introuvable ou hors ligne."));
    }

    @Test
    void backpackIsSharedWithItsViewersAndSavedOnClose() {
        ServerPlayer owner = TestServer.join(server, "Randonneur");
        ServerPlayer guest = TestServer.join(server, "Curieux");
        // The guest is not opped, so viewing another player's backpack is refused with the
        // permission message.
        TestServer.command(guest, "backpack Randonneur");
        assertTrue(TestServer.said(guest).contains("Tu n'as pas la permission de voir le sac à dos des autres joueurs."));
        TestServer.command(owner, "backpack");
        menu(owner).getContainer().setItem(10, new ItemStack(Items.DIAMOND, 3));
        ServerPlayer admin = op("Douanier");
        TestServer.command(admin, "backpack Randonneur");
        // Owner and admin must share the same container object, so either one's edits show live to
        // both.
        assertSame(menu(owner).getContainer(), menu(admin).getContainer());
        owner.connection.handleContainerClose();
        // The owner's close writes the backpack to a file named by the owner's UUID under
        // config/pala-spigot/backpacks.
        assertTrue(Files.exists(dir.resolve("config/pala-spigot/backpacks/" + owner.getUUID() + ".dat")));
        // Relu après un redémarrage du serveur.
        server.stopServer();
        // Restarting on the same folder reads the saved .dat file back, so slot 10 must hold the 3
        // diamonds again.
        server = TestServer.start(dir);
        ServerPlayer back = TestServer.join(server, "Randonneur");
        TestServer.command(back, "backpack");
        assertEquals(3, menu(back).getContainer().getItem(10).getCount());
    }
}
