/*
 * A grinder block that owns a PalaGrinderBlockEntity and drives its serverTick on the server. A
 * right-click opens that entity's menu only when PalaGrinder.isFormed accepts the structure around
 * this position. Otherwise the player gets a popup and the use fails.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Bloc du Grinder : n'ouvre son menu que si la structure 3x3x3 autour de lui est complète. */
public class PalaGrinderBlock extends Block implements EntityBlock {

    public PalaGrinderBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PalaGrinderBlockEntity(pos, state); }

    /**
     * No ticker is returned on the client. On the server the lambda checks the entity's type,
     * since the ticker is handed a generic BlockEntity.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Tickers run only on the server.
        if (!(level instanceof ServerLevel)) return null;
        return (lvl, pos, st, be) -> { if (be instanceof PalaGrinderBlockEntity grinder) grinder.serverTick(); };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, or for a non-server player, this returns SUCCESS and does nothing; the
        // check and the menu happen only on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        // The structure is checked again on each use, from this block's position.
        if (!PalaGrinder.isFormed(server, pos)) {
            PalaPopup.send(sp, "§cGrinder incomplet : il faut la structure 3x3x3 (frames, casings, source de lave au centre).");
            return InteractionResult.FAIL;
        }
        // If the block entity is missing or of another type, no menu opens, yet the result is
        // still SUCCESS.
        if (level.getBlockEntity(pos) instanceof PalaGrinderBlockEntity grinder) sp.openMenu(grinder);
        return InteractionResult.SUCCESS;
    }
}
