/*
 * Checks the block loot tables and tool tags that ship with the mod: one joined player breaks
 * blocks with various tools in hand, and the test counts what drops. Each test goes through drops,
 * which places the block, breaks it and sweeps up the nearby item entities. The tests share one
 * server and one player but leave no dropped items behind.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocs cassés par un joueur : tables de butin des blocs et tags d'outil livrés. */
class DataBlockDropTest {
    static MinecraftServer server;
    static ServerPlayer p;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        p = TestServer.join(server, "Mineur");
    }

    /** Le joueur casse le bloc posé à côté de lui avec l'outil en main : combien d'objets du bloc tombent. */
    static int drops(Block block, ItemStack tool) {
        // The spot is two blocks east of the player, the same one on every call, and
        // setBlockAndUpdate overwrites whatever stands there.
        BlockPos pos = p.blockPosition().east(2);
        p.level().setBlockAndUpdate(pos, block.defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, tool);
        p.gameMode.destroyBlock(pos);
        int n = 0;
        // Only stacks of the block's own item are counted, but every item entity within two blocks
        // is discarded, so what one break drops cannot be counted again by the next call.
        for (ItemEntity e : p.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2))) {
            if (e.getItem().is(block.asItem())) n += e.getItem().getCount();
            e.discard();
        }
        return n;
    }

    @Test
    void oreDropsItselfOnlyToAPickaxe() {
        assertEquals(0, drops(PalaBlocks.KISAKAY_ORE, ItemStack.EMPTY));
        assertEquals(1, drops(PalaBlocks.KISAKAY_ORE, new ItemStack(PalaItems.AMETHYST_PICKAXE)));
    }

    @Test
    void obsidianBlocksNeedADiamondTierPickaxe() {
        assertEquals(0, drops(PalaBlocks.BIG_OBSIDIAN, new ItemStack(PalaItems.PALADIUM_PICKAXE)));
        assertEquals(1, drops(PalaBlocks.BIG_OBSIDIAN, new ItemStack(PalaItems.ENDIUM_PICKAXE)));
    }

    @Test
    void tankDropsItselfOnce() {
        assertEquals(1, drops(PalaBlocks.GOLD_TANK, new ItemStack(PalaItems.AMETHYST_PICKAXE)));
    }
}
