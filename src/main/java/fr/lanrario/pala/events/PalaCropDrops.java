/*
 * Computes the drops when a Paladium crop block is broken. A seed always drops; a mature crop also
 * drops a fruit and, with a 5% chance, a bonus block. isCrop and isMature let callers test a block
 * first, and drop passes each item to PalaItemUseEvents.drop at the broken position.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.machine.PalaCropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Récolte maison : à l'arrachage d'une plante Paladium, drop des graines ;
 * à maturité, en plus le fruit et 5% de minerai complémentaire.
 */
public final class PalaCropDrops {
    private PalaCropDrops() {}

    public static boolean isCrop(Block block) {
        return block instanceof PalaCropBlock;
    }

    public static boolean isMature(Block block) {
        return block instanceof PalaCropBlock crop && crop.isMature();
    }

    public static void drop(ServerLevel level, BlockPos pos, Block block) {
        // Blocks that are not PalaCropBlock produce no drops at all.
        if (!(block instanceof PalaCropBlock crop)) {
            return;
        }
        Item seeds;
        Item fruit;
        Block ore;
        switch (crop.crop()) {
            case KIWANO -> { seeds = PalaItems.KIWANO_SEEDS; fruit = PalaItems.KIWANO; ore = PalaBlocks.PALADIUM_ORE; }
            case OKAMI -> { seeds = PalaItems.OKAMI_SEEDS; fruit = PalaItems.OKAMI_FRUIT; ore = PalaBlocks.TITANE_ORE; }
            case FIKUTSI -> { seeds = PalaItems.FIKUTSI_SEEDS; fruit = PalaItems.EGG_PLANT_FRUIT; ore = PalaBlocks.AMETHYST_ORE; }
            // Any crop type other than the three named ones maps to the orange-blue items and has
            // no ore, so its bonus becomes an endium nugget.
            default -> { seeds = PalaItems.ORANGE_BLUE_SEEDS; fruit = PalaItems.ORANGE_BLUE_FRUIT; ore = null; }
        }
        PalaItemUseEvents.drop(level, pos, seeds, 1);
        // Immature crops stop after the single seed.
        if (!crop.isMature()) {
            return;
        }
        PalaItemUseEvents.drop(level, pos, fruit, 1);
        // Math.random() below 0.05 gives the bonus about once in twenty mature harvests.
        if (Math.random() < 0.05) {
            PalaItemUseEvents.drop(level, pos, ore != null ? ore.asItem() : PalaItems.ENDIUM_NUGGET, 1);
        }
    }
}
