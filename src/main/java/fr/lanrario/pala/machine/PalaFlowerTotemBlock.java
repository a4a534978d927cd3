/*
 * Every 100 game ticks produces a random poppy, dandelion or wheat seed and feeds it into the
 * container beneath, or drops it above. onPlace starts the scheduled-tick cycle and each tick
 * schedules the next one, so production goes on while the block stays.
 */
package fr.lanrario.pala.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class PalaFlowerTotemBlock extends Block {
    private static final int PERIOD = 100;
    private static final Item[] OUTPUT = {Items.POPPY, Items.DANDELION, Items.WHEAT_SEEDS};

    public PalaFlowerTotemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // Scheduled only when the block is newly placed, not when a state of this same block
        // replaces another.
        if (!level.isClientSide() && !oldState.is(this)) level.scheduleTick(pos, this, PERIOD);
    }

    // Produces one random item, inserted into the container below if any, otherwise dropped on top.
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        ItemStack stack = new ItemStack(OUTPUT[random.nextInt(OUTPUT.length)]);
        Container below = HopperBlockEntity.getContainerAt(level, pos.below());
        // Uses the hopper insertion rules, entering from above; the returned leftover is what
        // still needs dropping.
        if (below != null) stack = HopperBlockEntity.addItem(null, below, stack, Direction.UP);
        if (!stack.isEmpty()) Block.popResource(level, pos.above(), stack);
        // Arms the next tick, keeping the cycle going.
        level.scheduleTick(pos, this, PERIOD);
    }
}
