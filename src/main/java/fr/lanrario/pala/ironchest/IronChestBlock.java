package fr.lanrario.pala.ironchest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One block per tier. It is not a ChestBlock: it never joins into a double chest, and the
 * IronChestRenderer draws it, so the block itself has no model.
 */
public class IronChestBlock extends Block implements EntityBlock {
  // The vanilla chest box, so neighbouring faces are not culled behind the drawn model.
  private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 14.0, 15.0);

  private final IronChestType type;

  public IronChestBlock(IronChestType type, BlockBehaviour.Properties properties) {
    super(properties);
    this.type = type;
    registerDefaultState(stateDefinition.any().setValue(ChestBlock.FACING, Direction.NORTH));
  }

  public IronChestType type() {
    return type;
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    // The renderer and ChestUpgradeItem read the vanilla chest property.
    builder.add(ChestBlock.FACING);
  }

  @Override
  public BlockState getStateForPlacement(BlockPlaceContext context) {
    // The front faces the player who places it.
    return defaultBlockState().setValue(ChestBlock.FACING, context.getHorizontalDirection().getOpposite());
  }

  @Override
  protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return SHAPE;
  }

  @Override
  protected RenderShape getRenderShape(BlockState state) {
    return RenderShape.INVISIBLE;
  }

  @Override
  public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new IronChestBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
    // Only clients tick, to move the lid; the server side has nothing to do each tick.
    if (!level.isClientSide()) {
      return null;
    }
    return (lvl, pos, st, be) -> {
      if (be instanceof IronChestBlockEntity chest) {
        IronChestBlockEntity.clientTick(chest);
      }
    };
  }

  @Override
  protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
    super.triggerEvent(state, level, pos, id, param);
    // Event 1 carries the opener count; the block entity turns it into the lid target.
    BlockEntity be = level.getBlockEntity(pos);
    return be != null && be.triggerEvent(id, param);
  }

  @Override
  protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    // ContainerOpenersCounter schedules this tick to recount players who still have the menu open.
    if (level.getBlockEntity(pos) instanceof IronChestBlockEntity chest) {
      chest.recheckOpen();
    }
  }

  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    // The menu opens on the server only; the tier ordinal travels as the opening data.
    if (!level.isClientSide() && level.getBlockEntity(pos) instanceof IronChestBlockEntity chest) {
      player.openMenu(chest);
    }
    return InteractionResult.SUCCESS;
  }

  @Override
  public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    super.setPlacedBy(level, pos, state, placer, stack);
    // A new dirt chest comes with its guide book in slot 0; removal discards it again.
    if (!level.isClientSide() && type == IronChestType.DIRT
        && level.getBlockEntity(pos) instanceof IronChestBlockEntity chest) {
      chest.setItem(0, DirtChestBook.create());
    }
  }
}
