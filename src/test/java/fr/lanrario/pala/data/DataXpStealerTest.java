/*
 * Checks the xp_stealer enchantment through sword hits on zombies. A plain sword hurts a zombie
 * without giving experience, and a level IV sword sooner or later gives exactly 90 experience.
 * zombieBeside spawns a fresh zombie one block east for each hit, so every attack lands on a
 * zombie at full health.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Un coup porté par un joueur qui tient un objet lit l'enchantement pala:xp_stealer livré. */
class DataXpStealerTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    private static Zombie zombieBeside(ServerPlayer p) {
        return EntityTypes.ZOMBIE.spawn(p.level(), p.blockPosition().east(), EntitySpawnReason.COMMAND);
    }

    @Test
    void hitWithAPlainItemHurtsAndStealsNothing() {
        ServerPlayer p = TestServer.join(server, "Frappeur");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.PALADIUM_SWORD));
        Zombie zombie = zombieBeside(p);
        p.connection.handleAttack(zombie);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // A newly joined player starts with zero experience, so a steal of any size would show
        // here.
        assertEquals(0, p.totalExperience);
    }

    @Test
    void xpStealerFourEventuallyGivesNinetyXp() {
        ServerPlayer p = TestServer.join(server, "Voleur");
        ItemStack sword = new ItemStack(PalaItems.PALADIUM_SWORD);
        sword.enchant(p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(
                ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("pala", "xp_stealer"))), 4);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // 10 % par coup au niveau IV : 200 coups ratent tous une fois sur un milliard
        for (int i = 0; i < 200 && p.totalExperience == 0; i++) p.connection.handleAttack(zombieBeside(p));
        assertEquals(90, p.totalExperience);
    }
}
