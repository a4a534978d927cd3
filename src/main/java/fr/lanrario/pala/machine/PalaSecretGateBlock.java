/*
 * Implements a redstone-driven gate block that records a horizontal facing, taken from the placing
 * player, and the last power level it saw. neighborChanged compares the current signal with the
 * stored POWERED value and acts only when they differ. It stores the new value, then either lays
 * up to ten bridge blocks along the facing or clears the contiguous bridge run starting next to
 * the gate. Breaking the gate clears that run the same way through affectNeighborsAfterRemoval.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;

/**
 * Porte cachée : alimentée par la redstone, déploie un pont dans la direction qu'elle regarde.
 * Sans courant, le pont est retiré dans l'ordre.
 */
public class PalaSecretGateBlock extends Block {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Stored last signal, so that only changes from off to on or on to off build or remove the
     * bridge.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Maximum bridge length, and also how far removal scans.
     */
    private static final int LENGTH = 10;

    public PalaSecretGateBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The gate faces the player's look direction, so the bridge extends away from the player
        // who placed it.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        // The old state is still passed in, so the facing is readable even though the block is
        // gone.
        Direction f = state.getValue(FACING);
        // Casser la porte dissipe aussi le pont.
        for (int i = 1; i <= LENGTH; i++) {
            BlockPos p = pos.relative(f, i);
            // Removal stops at the first non-bridge block, so bridge blocks beyond a gap stay.
            if (!level.getBlockState(p).is(PalaBlocks.SECRET_BRIDGE)) break;
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orient, boolean moved) {
        if (level.isClientSide()) return;
        boolean powered = level.hasNeighborSignal(pos);
        // The bridge blocks placed below notify this gate again; those calls stop here because
        // POWERED already matches.
        if (powered == state.getValue(POWERED)) return;
        // Stored before the loop so that re-entrant neighbour updates see the new value.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        Direction f = state.getValue(FACING);
        // Courant : déploie le pont ; sans courant : le retire dans l'ordre.
        for (int i = 1; i <= LENGTH; i++) {
            BlockPos p = pos.relative(f, i);
            if (powered) {
                // Extension stops at the first non-air block, e.g. a wall four blocks away yields
                // a three-block bridge.
                if (!level.getBlockState(p).isAir()) break;
                if (level instanceof ServerLevel sl) {
                    var fa = fr.lanrario.pala.core.PalaFactions.get();
                    // Stops when the target is claimed by a faction other than the gate's own
                    // claim; unclaimed targets are always allowed.
                    if (fa.byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(sl, p)) != null
                            && fa.byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(sl, p)) != fa.byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(sl, pos)))
                        break; // jamais dans un claim d'un autre
                }
                level.setBlock(p, PalaBlocks.SECRET_BRIDGE.defaultBlockState(), Block.UPDATE_ALL);
            } else {
                // Retraction stops at the first non-bridge block, matching the contiguous run laid
                // during extension.
                if (!level.getBlockState(p).is(PalaBlocks.SECRET_BRIDGE)) break;
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
