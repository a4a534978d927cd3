package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Fertility totem: paladium ingots fed one a use make crops within 7 blocks grow; unspent ingots come back on break. */
class FertilityTotemTest {
    static int ages(ServerLevel level, BlockPos c) {
        int sum = 0;
        for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
            var s = level.getBlockState(c.offset(dx, 0, dz));
            if (s.is(Blocks.WHEAT)) sum += s.getValue(CropBlock.AGE);
        }
        return sum;
    }

    @Test
    void fedIngotsGrowTheCropsAroundAndComeBack() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Grower");
        ServerLevel level = p.level();
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 0, server);
        BlockPos totem = new BlockPos(2, 64, 2);
        for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
            if (dx == 0 && dz == 0) continue;
            level.setBlockAndUpdate(totem.offset(dx, -1, dz), Blocks.FARMLAND.defaultBlockState());
            level.setBlockAndUpdate(totem.offset(dx, 0, dz), Blocks.WHEAT.defaultBlockState());
        }
        level.setBlockAndUpdate(totem.below(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(totem, PalaBlocks.FERTILITY_TOTEM.defaultBlockState());
        TestServer.ticks(server, 200);
        assertEquals(0, ages(level, totem), "idle without paladium");

        ItemStack ingots = new ItemStack(PalaItems.PALADIUM_INGOT, 3);
        for (int i = 0; i < 3; i++) Play.useOn(p, ingots, totem);
        assertTrue(ingots.isEmpty());
        assertTrue(TestServer.said(p).contains("Totem : 3 / 64 lingots de paladium."));
        TestServer.ticks(server, 2000);
        assertTrue(ages(level, totem) > 0);

        p.gameMode.destroyBlock(totem);
        int back = level.getEntitiesOfClass(ItemEntity.class, new AABB(totem).inflate(2)).stream()
                .filter(e -> e.getItem().is(PalaItems.PALADIUM_INGOT)).mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(2, back, "the ingot in use is spent");
    }
}
