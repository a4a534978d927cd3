/*
 * Builds a line of up to 16 blocks in front of itself from its inventory when the redstone signal
 * rises, and takes them back when it drops. The block entity owns an 18-slot container opened as a
 * 9x2 chest; slot i feeds the block at distance i + 1, so slots 16 and 17 are never placed from.
 * neighborChanged drives extend() and retract(). Both share the placed count and the placedIds
 * list of each placed block's id, and those are saved with the slots so a reload can still
 * retract.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public class PalaDrawbridgeBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final int LENGTH = 16;

    public PalaDrawbridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the direction the player looks; extend() builds along it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens only on the server; the 9x2 chest menu shows all 18 slots in their order.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof Entity bridge) {
            player.openMenu(new SimpleMenuProvider((id, inv, menuPlayer) ->
                    new ChestMenu(MenuType.GENERIC_9x2, id, inv, bridge.blocks, 2),
                    Component.translatable("block.pala.drawbridge")));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   Orientation orientation, boolean moved) {
        super.neighborChanged(state, level, pos, neighbor, orientation, moved);
        if (level instanceof ServerLevel server && server.getBlockEntity(pos) instanceof Entity bridge) {
            boolean powered = server.hasNeighborSignal(pos);
            // Acts on edges only, so repeated updates while powered do not place again. An extend
            // that places nothing leaves placed at 0 and tries again on the next update while
            // powered.
            if (powered && bridge.placed == 0) bridge.extend(server, pos, state.getValue(FACING));
            else if (!powered && bridge.placed > 0) bridge.retract(server, pos, state.getValue(FACING));
        }
    }

    public static class Entity extends BlockEntity {
        /**
         * Every change marks the block entity dirty through the listener added in the constructor;
         * stillValid ties the chest menu to this entity and the player's range.
         */
        final SimpleContainer blocks = new SimpleContainer(18) {
            @Override
            public boolean stillValid(Player player) {
                return Container.stillValidBlockEntity(Entity.this, player);
            }
        };
        /**
         * Number of blocks out; retract() walks distances placed down to 1.
         */
        int placed;
        /**
         * Block id placed at each distance, entry i for distance i + 1.
         */
        final List<String> placedIds = new ArrayList<>();

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.DRAWBRIDGE, pos, state);
            blocks.addListener(container -> setChanged());
        }

        // Places one block per slot in a line, stopping at the first empty slot or obstruction.
        void extend(ServerLevel level, BlockPos pos, Direction facing) {
            int count = 0;
            placedIds.clear();
            for (int i = 0; i < LENGTH; i++) {
                ItemStack stack = blocks.getItem(i);
                BlockPos target = pos.relative(facing, i + 1);
                // Also stops at the first position that cannot be replaced, so the line stays
                // contiguous from the drawbridge.
                if (!(stack.getItem() instanceof BlockItem item) || !level.getBlockState(target).canBeReplaced()) break;
                // Places the block's default state and consumes one item; for example three slots
                // of planks followed by an empty slot place three blocks and set placed to 3.
                level.setBlockAndUpdate(target, item.getBlock().defaultBlockState());
                placedIds.add(BuiltInRegistries.BLOCK.getKey(item.getBlock()).toString());
                stack.shrink(1);
                count++;
            }
            placed = count;
            setChanged();
        }

        // Takes back only the blocks that are still the ones this bridge placed.
        void retract(ServerLevel level, BlockPos pos, Direction facing) {
            // Works from the far end inward.
            for (int i = placed - 1; i >= 0; i--) {
                BlockPos target = pos.relative(facing, i + 1);
                BlockState state = level.getBlockState(target);
                String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                // Skips positions changed since extend, such as a broken or swapped block; those
                // give nothing back, yet the counters are still reset below.
                if (i >= placedIds.size() || !placedIds.get(i).equals(id) || state.getBlock().asItem() == Items.AIR) continue;
                ItemStack back = new ItemStack(state.getBlock().asItem());
                level.setBlockAndUpdate(target, Blocks.AIR.defaultBlockState());
                ItemStack slot = blocks.getItem(i);
                // The returned item goes back to its own slot when that slot is empty or can stack
                // it, otherwise anywhere in the container, and what still does not fit drops above
                // the drawbridge.
                if (slot.isEmpty()) blocks.setItem(i, back);
                else if (ItemStack.isSameItemSameComponents(slot, back) && slot.getCount() < slot.getMaxStackSize()) slot.grow(1);
                else {
                    ItemStack rest = blocks.addItem(back);
                    if (!rest.isEmpty()) Block.popResource(level, pos.above(), rest);
                }
            }
            placed = 0;
            placedIds.clear();
            setChanged();
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            // Spills the stored items when the block is removed.
            if (level != null) Containers.dropContents(level, pos, blocks);
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // Each stack keeps its slot, since slot i feeds distance i + 1. Layout marks this
            // format, as in PalaMachineBlockEntity.
            ContainerHelper.saveAllItems(output, blocks.getItems());
            output.putInt("Layout", 2);
            output.putInt("Placed", placed);
            // Block ids contain no commas, so the comma-joined string splits back into the same
            // list in loadAdditional.
            output.putString("PlacedIds", String.join(",", placedIds));
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            if (input.getInt("Layout").isPresent()) {
                // Cleared first so slots absent from the saved list end up empty.
                blocks.clearContent();
                ContainerHelper.loadAllItems(input, blocks.getItems());
            } else {
                // Ancien format : simple liste « Items ».
                blocks.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
            }
            // Missing keys default to zero blocks out and an empty id list.
            placed = input.getIntOr("Placed", 0);
            placedIds.clear();
            String ids = input.getStringOr("PlacedIds", "");
            // Only a non-empty string is split, since splitting an empty one would give a single
            // empty id.
            if (!ids.isEmpty()) placedIds.addAll(List.of(ids.split(",")));
        }
    }
}
