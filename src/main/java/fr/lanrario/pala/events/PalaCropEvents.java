package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.machine.PalaCropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/** Croissance des plantes Paladium */
public final class PalaCropEvents {
    private PalaCropEvents() {}

    /**
     * Fait croître une culture custom d'un cran via le randomTick de son bloc,
     * si son état accepte les ticks aléatoires.
     */
    public static boolean growOnce(ServerLevel level, BlockPos pos) {
        // Runs a single random tick, so growth follows the block's own randomTick rules rather
        // than a forced stage change.
        var state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof PalaCropBlock)) {
            return false;
        }
        // States that don't take random ticks are skipped without error.
        if (state.isRandomlyTicking()) {
            state.randomTick(level, pos, level.getRandom());
        }
        return true; // vrai pour toute culture, même déjà à maturité
    }

    /** Stade suivant d'une culture, ou null au dernier stade ou hors culture. */
    public static Block nextStage(Block b) {
        if (b == PalaBlocks.FIKUTSI_STAGE0) return PalaBlocks.FIKUTSI_STAGE1;
        if (b == PalaBlocks.FIKUTSI_STAGE1) return PalaBlocks.FIKUTSI_STAGE2;
        if (b == PalaBlocks.FIKUTSI_STAGE2) return PalaBlocks.FIKUTSI_STAGE3;
        if (b == PalaBlocks.KIWANO_STAGE0) return PalaBlocks.KIWANO_STAGE1;
        if (b == PalaBlocks.KIWANO_STAGE1) return PalaBlocks.KIWANO_STAGE2;
        if (b == PalaBlocks.KIWANO_STAGE2) return PalaBlocks.KIWANO_STAGE3;
        if (b == PalaBlocks.KIWANO_STAGE3) return PalaBlocks.KIWANO_STAGE4;
        if (b == PalaBlocks.OKAMI_STAGE0) return PalaBlocks.OKAMI_STAGE1;
        if (b == PalaBlocks.OKAMI_STAGE1) return PalaBlocks.OKAMI_STAGE2;
        if (b == PalaBlocks.OKAMI_STAGE2) return PalaBlocks.OKAMI_STAGE3;
        if (b == PalaBlocks.ORANGE_BLUE_STAGE0) return PalaBlocks.ORANGE_BLUE_STAGE1;
        if (b == PalaBlocks.ORANGE_BLUE_STAGE1) return PalaBlocks.ORANGE_BLUE_STAGE2;
        if (b == PalaBlocks.ORANGE_BLUE_STAGE2) return PalaBlocks.ORANGE_BLUE_STAGE3;
        if (b == PalaBlocks.ORANGE_BLUE_STAGE3) return PalaBlocks.ORANGE_BLUE_STAGE4;
        return null;
    }
}
