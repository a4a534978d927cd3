/*
 * A machine block that owns a PalaMachineBlockEntity, drives it on the server through a ticker,
 * and opens the entity's menu on right-click. Two machine kinds share this class and are told
 * apart by comparing the block state against PalaBlocks entries. Each kind requires a minimum
 * "mineur" job level before its menu opens.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Bloc-machine : ouvre le menu de son bloc-entité côté serveur. */
public class PalaMachineBlock extends Block implements EntityBlock {
    public PalaMachineBlock(BlockBehaviour.Properties p) {
        // The passed properties are overridden with hardness 3.5, blast resistance 10, metal sound
        // and a tool requirement, so every block built from this class shares them.
        super(p.strength(3.5f, 10f).sound(SoundType.METAL).requiresCorrectToolForDrops());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PalaMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Client levels get no ticker, so serverTick runs only on the server. The instanceof guard
        // skips any other block entity type.
        if (level instanceof ServerLevel) {
            return (lvl, pos, s, be) -> {
                if (be instanceof PalaMachineBlockEntity m) m.serverTick();
            };
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Le cobblebreaker est verrouillé derrière un palier de métier.
        if (!level.isClientSide() && state.is(PalaBlocks.COBBLEBREAKER)
                && player instanceof ServerPlayer sp) {
            // Level 4 or lower is refused with a popup showing the current level, and FAIL ends
            // the interaction before any menu opens.
            int lvlMineur = PalaJobs.levelOf(sp, "mineur");
            if (lvlMineur < 5) {
                PalaPopup.send(sp,
                        "§cCobblebreaker verrouille : mineur niveau 5 requis (actuel : " + lvlMineur + ").");
                return InteractionResult.FAIL;
            }
        }
        // La Palaforge est verrouillée derrière le métier mineur.
        if (!level.isClientSide() && state.is(PalaBlocks.PALAFORGE)
                && player instanceof ServerPlayer sp) {
            // The same check applies with a threshold of 14. A block that is neither machine
            // passes both checks untouched.
            int lvlMineur = PalaJobs.levelOf(sp, "mineur");
            if (lvlMineur < 14) {
                PalaPopup.send(sp,
                        "§cPalaforge verrouillee : mineur niveau 14 requis (actuel : " + lvlMineur + ").");
                return InteractionResult.FAIL;
            }
        }
        // The menu opens only on the server and only if the block entity provides one. SUCCESS is
        // returned on both sides, including the client, where the level checks never run.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider mp) {
            player.openMenu(mp);
        }
        return InteractionResult.SUCCESS;
    }
}
