/*
 * Converts the chest a player clicks into the target chest type and carries its items over. useOn
 * accepts either an IronChestBlockEntity of the source type or, when the source is WOOD, a single
 * vanilla chest. It refuses any chest someone has open and moves the contents into a list. It then
 * places the target block with the same facing, fills the new block entity and consumes the
 * upgrade item.
 */
package fr.lanrario.pala.ironchest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestUpgradeItem extends Item {
  private final IronChestType source;
  private final IronChestType target;

  public ChestUpgradeItem(IronChestType source, IronChestType target, Properties properties) {
    super(properties);
    this.source = source;
    this.target = target;
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    Level level = context.getLevel();
    BlockPos pos = context.getClickedPos();
    BlockState state = level.getBlockState(pos);
    NonNullList<ItemStack> contents;
    if (level.getBlockEntity(pos) instanceof IronChestBlockEntity chest && chest.type() == source) {
      if (chest.openCount() > 0) {
        return InteractionResult.FAIL;
      }
      // Returning early on the client leaves all item movement to the server.
      if (level.isClientSide()) {
        return InteractionResult.SUCCESS;
      }
      contents = chest.takeContents();
    } else if (source == IronChestType.WOOD
        && state.is(Blocks.CHEST)
        && state.getValue(ChestBlock.TYPE) == ChestType.SINGLE
        && level.getBlockEntity(pos) instanceof ChestBlockEntity vanilla) {
      if (ChestBlockEntity.getOpenCount(level, pos) > 0) {
        return InteractionResult.FAIL;
      }
      if (level.isClientSide()) {
        return InteractionResult.SUCCESS;
      }
      // Stacks are pulled out one by one so the vanilla chest is already empty when setBlock
      // replaces it, and its removal has nothing left to drop.
      contents = NonNullList.withSize(vanilla.getContainerSize(), ItemStack.EMPTY);
      for (int i = 0; i < contents.size(); i++) {
        contents.set(i, vanilla.removeItemNoUpdate(i));
      }
    } else {
      return InteractionResult.PASS;
    }

    // Copying FACING keeps the chest pointing the same way; the target block's state must define
    // that property or setValue throws.
    BlockState upgraded = PalaIronChests.block(target).defaultBlockState()
        .setValue(ChestBlock.FACING, state.getValue(ChestBlock.FACING));
    level.setBlock(pos, upgraded, Block.UPDATE_ALL);
    // replaceContents copies only as many stacks as the new chest holds and pads the rest. For
    // example, a 27-slot vanilla chest upgraded to COPPER (45) fills slots 0–26 and leaves 27–44
    // empty.
    if (level.getBlockEntity(pos) instanceof IronChestBlockEntity fresh) {
      fresh.replaceContents(contents);
    }
    context.getItemInHand().shrink(1);
    return InteractionResult.SUCCESS;
  }
}
