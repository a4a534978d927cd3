package fr.lanrario.pala.machine;

import fr.lanrario.pala.core.PalaCage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La cage : un cube 2x2x2 posé d'un bloc, cassé d'un bloc. Ses parois sont minces, l'intérieur
 * est libre pour l'occupante ; le clic droit passe à {@link PalaCage}.
 */
public class PalaCageBlock extends Block {

    /**
     * Place in the cube: bit 0 is +x, bit 1 is +z, bit 2 is +y. Part 0 is the origin, the min
     * corner.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 7);

    /**
     * Per part: a 1/16 floor (bottom layer) or roof (top layer) and the two outer walls. PalaCage
     * stands the occupant at origin + 0.0625, on that floor.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[8];

    static {
        for (int part = 0; part < 8; part++) {
            SHAPES[part] = Shapes.or(
                    (part & 4) != 0 ? Block.box(0, 15, 0, 16, 16, 16) : Block.box(0, 0, 0, 16, 1, 16),
                    (part & 1) != 0 ? Block.box(15, 0, 0, 16, 16, 16) : Block.box(0, 0, 0, 1, 16, 16),
                    (part & 2) != 0 ? Block.box(0, 0, 15, 16, 16, 16) : Block.box(0, 0, 0, 16, 16, 1));
        }
    }

    public PalaCageBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(PART, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    /** L'origine du cube (part 0), depuis n'importe quelle part. */
    public static BlockPos origin(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        return pos.offset(-(part & 1), -(part >> 2 & 1), -(part >> 1 & 1));
    }

    private static BlockPos partPos(BlockPos origin, int part) {
        return origin.offset(part & 1, part >> 2 & 1, part >> 1 & 1);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(PART)];
    }

    /** The clicked block is the origin; the cube grows toward +x, +z and +y and needs room there. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        for (int part = 1; part < 8; part++) {
            if (!context.getLevel().getBlockState(partPos(context.getClickedPos(), part)).canBeReplaced(context)) return null;
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        for (int part = 1; part < 8; part++) level.setBlock(partPos(pos, part), state.setValue(PART, part), Block.UPDATE_ALL);
    }

    /** Les autres parts disparaissent sans rien lâcher : seule la part cassée donne la cage. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos origin = origin(pos, state);
        for (int part = 0; part < 8; part++) {
            BlockPos p = partPos(origin, part);
            if (!p.equals(pos) && level.getBlockState(p).is(this)) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Null means the item is no food or the cage is empty: the empty-hand use runs next.
        InteractionResult result = PalaCage.useWithItem(server, origin(pos, state), sp, stack);
        return result != null ? result : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        return PalaCage.useEmptyHand(server, origin(pos, state), sp);
    }
}
