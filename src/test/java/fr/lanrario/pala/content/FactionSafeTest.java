package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Faction safe: while an investment sits on it, losing the safe loses the investment. */
class FactionSafeTest {
    @Test
    void breakingTheInvestedSafeLosesTheInvestment() {
        MinecraftServer server = TestServer.start();
        ServerPlayer chief = TestServer.join(server, "Banker");
        chief.snapTo(300.5, 64, 300.5, 0, 0);
        chief.getInventory().setItem(9, new ItemStack(PalaItems.PALADIUM_INGOT, 100));
        TestServer.command(chief, "f create Tresor");
        TestServer.command(chief, "f claim");
        PalaStorage.get().data(chief.getUUID()).money = 200000;
        TestServer.command(chief, "f deposit 150000");
        BlockPos safe = Play.place(chief, PalaBlocks.FACTION_SAFE, new BlockPos(302, 63, 302));
        chief.level().setBlockAndUpdate(safe.east(), PalaBlocks.LIQUID_GOLD.defaultBlockState());
        TestServer.command(chief, "f invest 100000 1");
        PalaFactions.Faction f = PalaFactions.get().byName("Tresor");
        assertEquals(100000, f.investAmount, 1e-9, TestServer.said(chief));
        chief.gameMode.destroyBlock(safe);
        assertEquals(0, f.investAmount, 1e-9);
        assertTrue(TestServer.said(chief).contains("Le coffre-fort de Tresor a été détruit : investissement perdu !"));
    }
}
