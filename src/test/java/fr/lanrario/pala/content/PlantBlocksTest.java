/*
 * A single test for two plant blocks. The xp bush is used while unripe, grown to its highest age
 * with a raised random tick speed, and then picked. The mineral flower is placed on dirt, and the
 * dirt is then swapped for stone.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.machine.PalaXpBushBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** XP bush grows on random ticks and gives xp berries when ripe; the mineral flower needs dirt below. */
class PlantBlocksTest {
    @Test
    void theBushRipensAndIsPickedTheFlowerNeedsDirt() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Picker");
        ServerLevel level = p.level();
        BlockPos bush = new BlockPos(2, 64, 2);
        level.setBlockAndUpdate(bush, PalaBlocks.XP_BUSH.defaultBlockState());
        Play.useOn(p, ItemStack.EMPTY, bush);
        // Nothing drops within one block of an unripe bush.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(bush).inflate(1)).isEmpty(), "unripe");
        // 4096 random ticks per chunk section for 200 ticks bring the bush to age 3; the speed is
        // then set to 0 so the bush can't grow again after picking, and the age read at the end
        // stays the one picking sets.
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 4096, server);
        TestServer.ticks(server, 200);
        level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 0, server);
        assertEquals(3, level.getBlockState(bush).getValue(PalaXpBushBlock.AGE));
        Play.useOn(p, ItemStack.EMPTY, bush);
        int berries = level.getEntitiesOfClass(ItemEntity.class, new AABB(bush).inflate(1)).stream()
                .filter(e -> e.getItem().is(PalaItems.XP_BERRIES)).mapToInt(e -> e.getItem().getCount()).sum();
        // A ripe bush gives one or two berries.
        assertTrue(berries == 1 || berries == 2);
        // Picking sets the bush back to age 1, not 0.
        assertEquals(1, level.getBlockState(bush).getValue(PalaXpBushBlock.AGE));

        BlockPos flower = new BlockPos(6, 64, 2);
        level.setBlockAndUpdate(flower.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(flower, PalaBlocks.MINERAL_FLOWER.defaultBlockState());
        // Replacing the dirt under the flower updates it, and without dirt below it turns to air.
        level.setBlockAndUpdate(flower.below(), Blocks.STONE.defaultBlockState());
        assertTrue(level.getBlockState(flower).isAir());
    }
}
