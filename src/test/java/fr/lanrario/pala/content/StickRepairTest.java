/*
 * Takes one stick through the machine in order. It is refused while undamaged, refused while short
 * of paladium ore blocks, mended once enough blocks are held, and refused again when its repair
 * count reads 5. Every step reuses the same stick and machine, and the cost is taken from blocks
 * spread over inventory slots 9 and 10.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** Stick repair machine: a damaged stick is mended for its resource cost, five times at most. */
class StickRepairTest {
    @Test
    void aDamagedStickIsMendedForItsCostUpToFiveTimes() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Mender");
        BlockPos machine = new BlockPos(2, 64, 2);
        p.level().setBlockAndUpdate(machine, PalaBlocks.PALAMACHINE.defaultBlockState());
        ItemStack stick = new ItemStack(PalaItems.STICK_OF_GOD);
        Play.useOn(p, stick, machine);
        // Damage 0 is refused before any cost is checked.
        assertTrue(TestServer.said(p).contains("Ce stick n'est pas abîmé."));
        stick.setDamageValue(3);
        p.getInventory().setItem(9, new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK, 3));
        Play.useOn(p, stick, machine);
        // Three blocks are not enough; the message names 4, the amount the repair below takes.
        assertTrue(TestServer.said(p).contains("Il manque : 4 × "));
        p.getInventory().setItem(10, new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK, 1));
        Play.useOn(p, stick, machine);
        assertEquals(0, stick.getDamageValue());
        // The four blocks are drawn from both slots, emptying each one.
        assertTrue(p.getInventory().getItem(9).isEmpty() && p.getInventory().getItem(10).isEmpty());
        assertTrue(TestServer.said(p).contains("Stick réparé (1 / 5)."));

        CompoundTag five = new CompoundTag();
        // The repair count is kept under the custom data key pala_repairs; 5 is the limit the
        // refusal below names.
        five.putInt("pala_repairs", 5);
        stick.set(DataComponents.CUSTOM_DATA, CustomData.of(five));
        stick.setDamageValue(3);
        p.getInventory().setItem(9, new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK, 4));
        Play.useOn(p, stick, machine);
        assertTrue(TestServer.said(p).contains("déjà été réparé 5 fois."));
        // The refusal spends nothing: all 4 blocks stay.
        assertEquals(4, p.getInventory().getItem(9).getCount());
    }
}
