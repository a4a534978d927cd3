/*
 * Checks the reward paid when a hunter job level is reached, by making a real cow kill push the
 * player over a threshold. levelUp() creates a new player, sets his hunter job one XP short of the
 * next level, and kills a cow that is credited to him. The tests then read his chat, money and
 * inventory. One test covers the full reward at level 19. The other covers the smaller reward
 * above level 20 and what happens when the reward does not fit in the inventory.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Récompenses de palier : un kill de vache fait passer un niveau de chasseur. */
class JobRewardsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Chasseur au niveau donné, à 1 XP du suivant, qui tue une vache (14 XP). */
    static ServerPlayer levelUp(String name, int level) {
        ServerPlayer p = TestServer.join(server, name);
        PalaStorage.JobData job = new PalaStorage.JobData();
        job.level = level;
        // xpForLevel(level + 1) is the threshold for the next level, so one XP below it means any
        // kill XP crosses it.
        job.xp = PalaConfig.get().xpForLevel(level + 1) - 1;
        PalaStorage.get().data(p.getUUID()).jobs.put("chasseur", job);
        // Clears the join messages, so the callers' said() only holds the reward lines.
        TestServer.said(p);
        Mob cow = EntityTypes.COW.spawn(p.level(), new BlockPos(2, 64, 0), EntitySpawnReason.EVENT);
        // 1000 damage from a player attack kills the cow, and the kill is credited to p.
        cow.hurtServer(p.level(), p.level().damageSources().playerAttack(p), 1000);
        // Reads the JobData object stored for the player, which the kill updates in place.
        assertEquals(level + 1, job.level);
        return p;
    }

    @Test
    void hunterLevel19PaysMoneyShardsItsExtrasAndTheCandy() {
        ServerPlayer p = levelUp("Traqueur", 18);
        assertTrue(TestServer.said(p).contains("[Recompense] Niveau 19 chasseur : 95 paladium, 95 trixium, 9500 $"));
        assertEquals(9500, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        assertEquals(95, p.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        assertEquals(95, p.getInventory().countItem(PalaItems.TRIXIUM_GEM));
        assertEquals(1, p.getInventory().countItem(Items.SKELETON_SKULL));
        assertEquals(1, p.getInventory().countItem(PalaItems.JOB_CANDY));
        ItemStack chest = p.getInventory().getNonEquipmentItems().stream()
                .filter(s -> s.is(PalaItems.PALADIUM_CHESTPLATE)).findFirst().orElseThrow();
        ItemEnchantments ench = chest.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // The paladium chestplate in the reward carries the pala:overwhelmed enchantment.
        assertTrue(ench.keySet().stream().anyMatch(h -> h.getRegisteredName().equals("pala:overwhelmed")));
    }

    @Test
    void levelsAbove20PayOnlyASymbolicReward() {
        // Starting at 20, the cow kill reaches level 21, which only pays the symbolic reward.
        ServerPlayer p = levelUp("Legende", 20);
        assertTrue(TestServer.said(p).contains("Niveau 21 chasseur (symbolique) : 2500 $, 25 paladium."));
        assertEquals(2500, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        assertEquals(25, p.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        assertEquals(0, p.getInventory().countItem(PalaItems.TRIXIUM_GEM));

        // Level 22 pays 16 paladium into a nearly full inventory: 4 top up the stack, 12 drop
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        p.getInventory().setItem(0, new ItemStack(PalaItems.PALADIUM_INGOT, 60));
        // Sets the hunter one XP short of level 22 again, on the job entry created by levelUp.
        PalaStorage.get().data(p.getUUID()).jobs.get("chasseur").xp = PalaConfig.get().xpForLevel(22) - 1;
        EntityTypes.COW.spawn(p.level(), new BlockPos(2, 64, 0), EntitySpawnReason.EVENT)
                .hurtServer(p.level(), p.level().damageSources().playerAttack(p), 1000);
        // 60 + 4 = 64 fills the stack, and the other 16 - 4 = 12 ingots are dropped.
        assertEquals(64, p.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        // The dropped ingots are counted as entities within one block of the player's block.
        assertEquals(12, p.level().getEntitiesOfClass(ItemEntity.class, new AABB(p.blockPosition()).inflate(1)).stream()
                .filter(e -> e.getItem().is(PalaItems.PALADIUM_INGOT)).mapToInt(e -> e.getItem().getCount()).sum());
    }
}
