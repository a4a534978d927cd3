/*
 * Tests faction villages: buying a town hall with /f village, placing it with a simulated block
 * use, extending it with /f vclaim, the storage ban, PvP that opens only after /f attackvillage,
 * and the officer rule. The village helper gives a faction 160 000 and buys the hall for 150 000,
 * leaving the 10 000 that is asserted. It then places the hall on stone at (x, 63, 8) so that it
 * stands at (x, 64, 8). Parcels are chunk keys from PalaFactionProtect.key. The hall chunk appears
 * first in villageParcels and also in the faction's claims. Each test uses its own x range so that
 * villages stay apart on the shared server.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.events.PalaFactionProtect;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Villages de faction : hôtel de ville, parcelles, interdits, PvP et attaque. */
class VillageTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un chef dont la faction a acheté l'hôtel de ville et l'a posé en (x, 64, 8). */
    static PalaFactions.Faction village(ServerPlayer chef, String name, int x) {
        PalaFactions.Faction f = TestServer.faction(chef, name);
        f.bank = 160_000;
        TestServer.command(chef, "f village");
        assertEquals(10_000, f.bank, 1e-9);
        // The chef stands a few blocks from the spot, within reach of the ground block.
        chef.teleportTo(x + 0.5, 64, 4.5);
        BlockPos ground = new BlockPos(x, 63, 8);
        // Stone to click on; the hall goes on its top face at y 64.
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        assertEquals(1, chef.getInventory().countItem(PalaBlocks.TOWN_HALL.asItem()));
        // Using the hall item on the stone places the hall and founds the village.
        Core.useOn(chef, new ItemStack(PalaBlocks.TOWN_HALL), ground);
        return f;
    }

    @Test
    void theHallFoundsTheVillageWhoseParcelsGrowAtARisingPriceAndEndWithIt() {
        ServerPlayer chef = TestServer.join(server, "Maire");
        PalaFactions.Faction f = village(chef, "Bourg", 0);
        assertTrue(TestServer.said(chef).contains("Village de Bourg fondé ! /f vclaim pour l'agrandir."));
        // Key of the chunk that holds the hall at (0, 64, 8).
        String hall = PalaFactionProtect.key(level, new BlockPos(0, 64, 8));
        assertEquals(hall, f.villageParcels.get(0));
        assertTrue(f.claims.contains(hall));
        // A second hall in the same chunk is refused and keeps the village
        level.setBlockAndUpdate(new BlockPos(2, 63, 8), Blocks.STONE.defaultBlockState());
        Core.useOn(chef, new ItemStack(PalaBlocks.TOWN_HALL), new BlockPos(2, 63, 8));
        assertTrue(TestServer.said(chef).contains("Hôtel de ville : chef ou co-chef, hors claim étranger"));
        assertEquals(java.util.List.of(hall), f.villageParcels);

        // 20 800 is 10 000 for the second parcel plus 10 800 for the third, so the bank ends at
        // exactly 0.
        f.bank = 20_800;
        // x 40 is in chunk 2 while the village only covers chunk 0, so this parcel does not touch
        // it and is refused.
        chef.teleportTo(40, 64, 8); // deux chunks plus loin
        TestServer.command(chef, "f vclaim");
        assertTrue(TestServer.said(chef).contains("Une parcelle doit toucher le village."));
        // x 20 is in chunk 1, next to the hall chunk. Once it is bought, chunk 2 touches the
        // village.
        chef.teleportTo(20, 64, 8);
        TestServer.command(chef, "f vclaim");
        chef.teleportTo(40, 64, 8);
        TestServer.command(chef, "f vclaim");
        String said = TestServer.said(chef);
        assertTrue(said.contains("Parcelle achetée (10000 $).") && said.contains("Parcelle achetée (10800 $)."), said);
        assertEquals(3, f.villageParcels.size());
        assertEquals(0, f.bank, 1e-9);
        chef.teleportTo(0.5, 64, 4.5);
        // The hall chunk cannot be given up with vunclaim.
        TestServer.command(chef, "f vunclaim");
        assertTrue(TestServer.said(chef).contains("Ce chunk n'est pas une parcelle retirable"));

        // Breaking the hall ends the village and clears every parcel.
        chef.gameMode.destroyBlock(new BlockPos(0, 64, 8));
        assertTrue(f.villageParcels.isEmpty());
    }

    @Test
    void storageIsRefusedInsideAVillageAndPvpOnlyOpensDuringAnAttack() {
        ServerPlayer chef = TestServer.join(server, "Seigneur");
        ServerPlayer rival = TestServer.join(server, "Pillard");
        village(chef, "Hameau", 200);
        BlockPos ground = new BlockPos(202, 63, 2);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        // Placing a chest inside the village is refused and leaves air above the stone, while dirt
        // placed at the same spot then stays.
        Core.useOn(chef, new ItemStack(Items.CHEST), ground);
        assertTrue(level.getBlockState(ground.above()).isAir());
        assertTrue(TestServer.said(chef).contains("Interdit dans un village : stockage"));
        Core.useOn(chef, new ItemStack(Items.DIRT), ground);
        assertTrue(level.getBlockState(ground.above()).is(Blocks.DIRT));

        rival.teleportTo(210, 64, 10);
        // Before any attack, a player hit inside the village takes no damage, so health stays at
        // 20.
        chef.hurtServer(level, level.damageSources().playerAttack(rival), 4);
        assertEquals(20, chef.getHealth(), 1e-6);
        PalaFactions.Faction raiders = TestServer.faction(rival, "Pillards");
        // The 200 000 in the bank is spent in full on the attack, leaving 0.
        raiders.bank = 200_000;
        TestServer.command(rival, "f attackvillage Hameau");
        assertTrue(TestServer.said(chef).contains("[Village] Pillards attaque le village de Hameau : PvP ouvert 30 min !"));
        assertEquals(0, raiders.bank, 1e-9);
        chef.hurtServer(level, level.damageSources().playerAttack(rival), 4);
        // During the attack the same 4 damage lands, so health falls from 20 to 16.
        assertEquals(16, chef.getHealth(), 1e-6);
    }

    @Test
    void onlyAnOfficerFoundsOneVillageOutsideForeignClaims() {
        ServerPlayer chef = TestServer.join(server, "Chef");
        ServerPlayer membre = TestServer.join(server, "Membre");
        PalaFactions.Faction f = TestServer.faction(chef, "Clan");
        f.members.add(membre.getUUID().toString());
        // A plain member is refused the purchase.
        TestServer.command(membre, "f village");
        assertTrue(TestServer.said(membre).contains("Chef ou co-chef, 150 000 $ en banque requis."));
        BlockPos ground = new BlockPos(400, 63, 8);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        // Even with the hall item in hand, a plain member cannot place it, so the block above
        // stays air.
        Core.useOn(membre, new ItemStack(PalaBlocks.TOWN_HALL), ground);
        assertTrue(level.getBlockState(ground.above()).isAir());
        assertTrue(TestServer.said(membre).contains("Hôtel de ville : chef ou co-chef, hors claim étranger"));
        // The list may never have been created, so null also counts as no village.
        assertTrue(f.villageParcels == null || f.villageParcels.isEmpty());
    }
}
