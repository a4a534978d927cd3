package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La recette du cadre de portail de l'End, chargée sous la condition pala:config endPortalRecipe (vraie par défaut). */
class DataEndPortalRecipeTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** /craft, puis pierre de l'End et oeil de l'Ender posés un à un dans la grille : ce que donne la case résultat. */
    static ItemStack craftFrame(ServerPlayer p) {
        TestServer.command(p, "craft");
        Item[] grid = {Items.END_STONE, Items.ENDER_EYE, Items.END_STONE, Items.END_STONE, Items.END_STONE, Items.END_STONE};
        for (int i = 0; i < grid.length; i++) {
            p.containerMenu.setCarried(new ItemStack(grid[i]));
            p.connection.handleContainerClick(1 + i, 0, ContainerInput.PICKUP);
        }
        return p.containerMenu.getSlot(0).getItem();
    }

    @Test
    void craftingGridGivesTheFrame() {
        assertTrue(craftFrame(TestServer.join(server, "Explorateur")).is(Items.END_PORTAL_FRAME));
    }
}
