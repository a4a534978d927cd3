/*
 * Takes a home remover from a refused placement to active deletion, in one test on its own server.
 * The chief first places it outside any claim and is refused. He then gets ingots, creates a
 * faction, claims the chunk and places it again. Homes are then written straight into each
 * player's stored data as dimension-then-x:y:z strings, and are checked after 200 ticks.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Home remover: placed only in its faction's claim, it deletes other players' homes within 48 blocks. */
class HomeRemoverTest {
    @Test
    void inItsOwnClaimItDeletesForeignHomesNearby() {
        MinecraftServer server = TestServer.start();
        ServerPlayer chief = TestServer.join(server, "Chief");
        ServerPlayer enemy = TestServer.join(server, "Enemy");
        chief.snapTo(200.5, 64, 200.5, 0, 0);
        Play.place(chief, PalaBlocks.HOME_REMOVER, new BlockPos(202, 63, 202));
        // Outside a claim the refusal message is sent, and the block above the target stays air,
        // so nothing was placed.
        assertTrue(TestServer.said(chief).contains("Le home remover se pose dans un claim de votre faction."));
        assertTrue(chief.level().getBlockState(new BlockPos(202, 64, 202)).isAir());

        chief.getInventory().setItem(9, new ItemStack(PalaItems.PALADIUM_INGOT, 100));
        TestServer.command(chief, "f create Remparts");
        TestServer.command(chief, "f claim");
        Play.place(chief, PalaBlocks.HOME_REMOVER, new BlockPos(203, 63, 203));
        assertTrue(TestServer.said(chief).contains("Home remover actif (rayon 48)"));

        // The base home lies 27 blocks off on both x and z from the remover at 203,203, about 38
        // blocks horizontally, so it is inside radius 48. The loin home is about 279 away. The
        // chief's own home at 201,201 is in range, but it must survive because only other players'
        // homes are deleted.
        PalaStorage.get().data(enemy.getUUID()).homes.put("base", "minecraft:overworld:230:64:230");
        PalaStorage.get().data(enemy.getUUID()).homes.put("loin", "minecraft:overworld:400:64:400");
        PalaStorage.get().data(chief.getUUID()).homes.put("chez", "minecraft:overworld:201:64:201");
        // Deletion is checked only after 200 ticks, so it has to happen while the server ticks,
        // not when the homes are written.
        TestServer.ticks(server, 200);
        assertFalse(PalaStorage.get().data(enemy.getUUID()).homes.containsKey("base"));
        assertTrue(PalaStorage.get().data(enemy.getUUID()).homes.containsKey("loin"));
        assertTrue(PalaStorage.get().data(chief.getUUID()).homes.containsKey("chez"));
        assertTrue(TestServer.said(enemy).contains("Votre home « base » a été détruit par un home remover."));
    }
}
