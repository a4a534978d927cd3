/*
 * Moves items from the container above the block to the one below, using a self-rescheduling block
 * tick every PERIOD ticks and no block entity or inventory of its own. onPlace starts the tick
 * chain, tick performs one transfer and schedules the next, and transferStack uses the vanilla
 * hopper helpers to locate the containers and insert items.
 */
package fr.lanrario.pala.machine;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class PalaHopperBlock extends Block {
    private static final int PERIOD = 8;

    public PalaHopperBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // Skipping when the old state was already this block avoids starting a second tick chain
        // on a mere state change.
        if (!level.isClientSide() && !oldState.is(this)) {
            level.scheduleTick(pos, this, PERIOD);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        transferStack(level, pos);
        // Rescheduling after every tick, even when nothing moved, keeps the block polling.
        level.scheduleTick(pos, this, PERIOD);
    }

    /** Déplace au plus un stack de l'inventaire au-dessus vers celui du dessous. */
    private static void transferStack(ServerLevel level, BlockPos pos) {
        Container source = HopperBlockEntity.getContainerAt(level, pos.above());
        Container target = HopperBlockEntity.getContainerAt(level, pos.below());
        // Nothing happens when either side has no container or when both resolve to the same one.
        if (source == null || target == null || source == target) return;
        // Sided containers expose only the slots reachable from below, and other containers offer
        // every slot.
        int[] slots = source instanceof WorldlyContainer wc
                ? wc.getSlotsForFace(Direction.DOWN)
                : IntStream.range(0, source.getContainerSize()).toArray();
        for (int slot : slots) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) continue;
            if (source instanceof WorldlyContainer wc && !wc.canTakeItemThroughFace(slot, stack, Direction.DOWN))
                continue;
            int count = stack.getCount();
            // A copy is inserted so the source stack stays intact until the moved count is known.
            // For example, 64 items with room for 10 leave a remainder of 54, so 10 are removed
            // from the slot.
            ItemStack remainder = HopperBlockEntity.addItem(source, target, stack.copy(), Direction.UP);
            int moved = count - remainder.getCount();
            if (moved > 0) {
                source.removeItem(slot, moved);
                source.setChanged();
                target.setChanged();
                // Stopping after the first slot that moved anything limits each tick to one stack.
                return;
            }
        }
    }
}
