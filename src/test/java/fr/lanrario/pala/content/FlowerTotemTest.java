package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Flower totem: every 5 s a poppy, dandelion or seeds into the container below, or on top when there is none. */
class FlowerTotemTest {
    @Test
    void itFillsTheContainerBelowOrDropsOnTop() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Florist");
        ServerLevel level = p.level();
        Set<Item> made = Set.of(Items.POPPY, Items.DANDELION, Items.WHEAT_SEEDS);
        BlockPos totem = new BlockPos(2, 65, 2);
        level.setBlockAndUpdate(totem.below(), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(totem, PalaBlocks.FLOWER_TOTEM.defaultBlockState());
        BlockPos lone = new BlockPos(6, 65, 2);
        level.setBlockAndUpdate(lone, PalaBlocks.FLOWER_TOTEM.defaultBlockState());
        TestServer.ticks(server, 201);
        Container chest = (Container) level.getBlockEntity(totem.below());
        int inChest = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (!chest.getItem(i).isEmpty()) {
                assertTrue(made.contains(chest.getItem(i).getItem()));
                inChest += chest.getItem(i).getCount();
            }
        }
        assertEquals(2, inChest);
        var dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(lone.above()).inflate(1));
        assertEquals(2, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
        assertTrue(dropped.stream().allMatch(e -> made.contains(e.getItem().getItem())));
    }
}
