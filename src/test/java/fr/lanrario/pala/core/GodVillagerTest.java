/*
 * Simulates the periodic God Villager pass by jumping the server to each next multiple of 12,000
 * ticks until a villager tagged pala_god_villager shows up near the veterans. It then checks who
 * was told about it and runs its trade through the entity-use handler. Last, it spawns an idle
 * visitor directly and lets it be cleared at a later pass. Forty veterans (mineur job level 19)
 * and forty novices are joined to check that only the veterans qualify.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** God Villager : il apparaît parfois (3 % toutes les 10 min) près des mineurs niveau 19+, et échange 64 blocs de paladium. */
class GodVillagerTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // A very long AFK limit keeps the eighty idle players from being kicked during the tens of
        // thousands of ticks this test runs.
        PalaConfig.get().afkKickMinutes = 10_000;
    }

    @Test
    void itVisitsVeteranMinersTradesOnceAndLeavesAtTheNextPass() {
        List<ServerPlayer> veterans = new ArrayList<>();
        List<ServerPlayer> novices = new ArrayList<>();
        // Many veterans and up to eight passes make it very likely that a spawn happens. If each
        // veteran were rolled separately at 3 %, one pass would miss all 40 with probability
        // 0.97^40 ≈ 0.30, and eight passes would all miss with probability about 6e-5.
        for (int i = 0; i < 40; i++) {
            ServerPlayer v = TestServer.join(server, "Veteran" + i);
            PalaStorage.JobData job = new PalaStorage.JobData();
            job.level = 19;
            PalaStorage.get().data(v.getUUID()).jobs.put("mineur", job);
            veterans.add(v);
            novices.add(TestServer.join(server, "Novice" + i));
        }
        Villager god = null;
        for (int pass = 0; pass < 8 && god == null; pass++) {
            // 12,000 ticks are ten minutes at 20 ticks per second. For example, at tick 350 this
            // runs 11,650 ticks and lands exactly on tick 12,000.
            TestServer.ticks(server, 12_000 - server.getTickCount() % 12_000);
            // The search only covers 50 blocks around the first veteran and recognises the visitor
            // by its entity tag.
            god = server.overworld().getEntitiesOfClass(Villager.class, veterans.get(0).getBoundingBox().inflate(50)).stream()
                    .filter(v -> v.entityTags().contains("pala_god_villager")).findFirst().orElse(null);
        }
        assertNotNull(god);
        // replaceAll removes the § formatting codes before the name is compared.
        assertEquals("God Villager", god.getCustomName().getString().replaceAll("§.", ""));
        assertTrue(veterans.stream().anyMatch(v -> TestServer.said(v).contains("Un God Villager est apparu près de vous !")));
        assertTrue(novices.stream().noneMatch(v -> TestServer.said(v).contains("God Villager")));
        ServerPlayer buyer = veterans.get(0);
        // With 63 blocks, one short of a stack, the trade is refused and the price is explained.
        buyer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK.asItem(), 63));
        buyer.connection.handleUseEntity(god, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(buyer).contains("un stack de blocs de paladium contre une pépite d'endium."));
        buyer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK.asItem(), 64));
        // With exactly 64 blocks, the trade pays one endium nugget and the villager is removed.
        buyer.connection.handleUseEntity(god, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(buyer).contains("Marché conclu ! Le God Villager disparaît."));
        assertEquals(1, buyer.getInventory().countItem(PalaItems.ENDIUM_NUGGET));
        assertTrue(god.isRemoved());
        // Un visiteur qui n'a pas servi repart au passage suivant.
        assertTrue(PalaGodVillager.spawnNear(buyer));
        Villager idle = server.overworld().getEntitiesOfClass(Villager.class, buyer.getBoundingBox().inflate(20),
                v -> v.entityTags().contains("pala_god_villager")).get(0);
        TestServer.ticks(server, 12_000 - server.getTickCount() % 12_000);
        // The first call reaches the next pass boundary and the second runs a whole further pass.
        // By then the visitor must be dead or removed.
        TestServer.ticks(server, 12_000);
        assertFalse(idle.isAlive() && !idle.isRemoved());
    }
}
