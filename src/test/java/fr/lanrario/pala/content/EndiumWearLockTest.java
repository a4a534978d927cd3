package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Endium tools and weapons at their last point neither break blocks nor hit until repaired. */
class EndiumWearLockTest {
    @Test
    void aWornEndiumToolIsLockedOneMorePointIsNot() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Worn");
        BlockPos pos = new BlockPos(2, 64, 2);
        p.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        ItemStack pick = new ItemStack(PalaItems.ENDIUM_PICKAXE);
        pick.setDamageValue(pick.getMaxDamage() - 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, pick);
        p.gameMode.destroyBlock(pos);
        assertTrue(p.level().getBlockState(pos).is(Blocks.STONE));
        assertTrue(TestServer.said(p).contains("Outil en endium épuisé"));

        ItemStack sword = new ItemStack(PalaItems.ENDIUM_SWORD);
        sword.setDamageValue(sword.getMaxDamage() - 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Mob zombie = Play.spawn(p.level(), "zombie", 1.5, 64, 0.5);
        p.connection.handleAttack(zombie);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        assertTrue(TestServer.said(p).contains("Arme en endium épuisée"));

        pick.setDamageValue(pick.getMaxDamage() - 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, pick);
        p.gameMode.destroyBlock(pos);
        assertTrue(p.level().getBlockState(pos).isAir());
    }
}
