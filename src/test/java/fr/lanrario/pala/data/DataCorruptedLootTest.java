/*
 * Checks the corrupted-mob loot table. An op player summons a corrupted zombie by command and hits
 * it with a sword until it dies. The corrupted powder lying nearby plus any already in the
 * inventory must total one to three.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le mob corrompu tué lâche le butin de pala:entities/corrupted_mob. */
class DataCorruptedLootTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void corruptedZombieKilledByAPlayerDropsCorruptedPowder() {
        ServerPlayer p = TestServer.join(server, "Chasseur");
        server.getPlayerList().op(p.getUUID(), 2);
        TestServer.command(p, "corruption summon zombie");
        AABB around = new AABB(p.blockPosition()).inflate(8);
        // Takes the first zombie within eight blocks of the player, so the test relies on the
        // summoned one being the only zombie there.
        Zombie zombie = p.level().getEntitiesOfClass(Zombie.class, around).get(0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.PALADIUM_SWORD));
        // Eleven ticks between hits let the zombie's hurt cooldown lapse, so a hit is not ignored;
        // fifty tries bound the loop if the zombie never dies.
        for (int i = 0; i < 50 && zombie.isAlive(); i++) {
            p.connection.handleAttack(zombie);
            TestServer.ticks(server, 11);
        }
        assertFalse(zombie.isAlive());
        // Powder on the ground and in the inventory are added together, since the player stands
        // close enough to have picked some up already.
        int powder = p.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(PalaItems.CORRUPTED_POWDER))
                .stream().mapToInt(e -> e.getItem().getCount()).sum() + p.getInventory().countItem(PalaItems.CORRUPTED_POWDER);
        assertTrue(powder >= 1 && powder <= 3, "poudre : " + powder);
    }
}
