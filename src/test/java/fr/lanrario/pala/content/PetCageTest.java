/*
 * A single test for the pet cage. The first use tames a random pet, spends the cage, writes the
 * pet type into the player's stored data, tells the player and gives hunter xp; a second cage used
 * by the same player is kept and only tells them which pet they already have.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Pet cage: used, it tames a random pet and is spent; a player who has a pet keeps the cage. */
class PetCageTest {
    @Test
    void theCageTamesOnePetAndIsSpentOnlyThen() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Tamer");
        TestServer.said(p);
        ItemStack cage = new ItemStack(PalaItems.PET_CAGE);
        Play.use(p, cage);
        assertTrue(cage.isEmpty());
        // The pet is random, so its type is read back from storage and reused in the expected
        // messages.
        String pet = PalaStorage.get().data(p.getUUID()).pet.type;
        assertFalse(pet.isEmpty());
        assertTrue(TestServer.said(p).contains("Vous avez apprivoisé un " + pet));
        // Taming gives 5000 xp in the chasseur job.
        assertEquals(5000, PalaJobs.xpOf(p, "chasseur"), 1e-9);

        ItemStack second = new ItemStack(PalaItems.PET_CAGE);
        Play.use(p, second);
        // The second cage keeps its count of 1 because the player already has a pet.
        assertEquals(1, second.getCount());
        assertTrue(TestServer.said(p).contains("Vous avez déjà un familier (" + pet + ")"));
    }
}
