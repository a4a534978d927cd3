/*
 * Implements a bush block that ages from 0 to 3 on random ticks and, at age 3, gives XP berries
 * when right-clicked with no item. The AGE property is declared in createBlockStateDefinition and
 * set to 0 by default in the constructor. randomTick raises it one step at a time. useWithoutItem
 * reads it, drops berries on the server side and sets it back to 1.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Buisson d'XP : pousse aux ticks aléatoires ; mûr, un clic droit cueille des baies d'XP. On the
 * model of the sweet berry bush.
 */
public class PalaXpBushBlock extends Block {

    /**
     * MAX_AGE must match this property's top value of 3, because setValue can only take values the
     * property holds.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    private static final int MAX_AGE = 3;

    public PalaXpBushBlock(BlockBehaviour.Properties props) {
        super(props);
        // A placed bush starts unripe at age 0. This relies on AGE having been added in
        // createBlockStateDefinition, which the base constructor runs before this line.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // One chance in 5 per random tick, as the sweet berry bush.
        int age = state.getValue(AGE);
        // From age 0, three successful rolls are needed to ripen. At 1 in 5 each, that averages 15
        // random ticks. UPDATE_CLIENTS sends the new age to clients without a neighbour update.
        if (age < MAX_AGE && random.nextInt(5) == 0) level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An unripe bush returns PASS, so the click is not consumed.
        if (state.getValue(AGE) < MAX_AGE) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // 1 or 2 berries; the bush starts again from age 1.
            Block.popResource(level, pos, new ItemStack(PalaItems.XP_BERRIES, 1 + level.getRandom().nextInt(2)));
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F, 1.0F);
            // Going back to age 1 rather than 0 means a picked bush needs two more rolls, about 10
            // random ticks on average, before the next harvest.
            level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
        }
        // SUCCESS is returned on both sides, but only the server drops items and changes the
        // block.
        return InteractionResult.SUCCESS;
    }
}
