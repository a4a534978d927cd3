/*
 * Holds the inventory of one upgraded chest, sized by its IronChestType, and drives its menu, lid
 * animation and sounds. Opening and closing go through the openers counter, which plays sounds and
 * broadcasts block event 1 carrying the opener count. triggerEvent feeds that count to the lid
 * controller, and clientTick advances the lid. For CRYSTAL, setChanged and getUpdateTag keep
 * topStacks (up to eight distinct items, most plentiful first) in step with clients, and
 * loadAdditional reads them back. ChestUpgradeItem relies on openCount, takeContents and
 * replaceContents to move items between chests.
 */
package fr.lanrario.pala.ironchest;

import fr.lanrario.pala.PalaBlockEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.ChestLidController;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class IronChestBlockEntity extends BaseContainerBlockEntity
    implements LidBlockEntity, ExtendedMenuProvider<Integer> {
  /**
   * Fixed at construction from the block; size, name, menu and placement rules all follow from it.
   */
  private final IronChestType type;
  private NonNullList<ItemStack> items;
  /**
   * Display copies of one item each, filled only for CRYSTAL chests and sent in update tags.
   */
  private final NonNullList<ItemStack> topStacks = NonNullList.withSize(8, ItemStack.EMPTY);
  private final ChestLidController lid = new ChestLidController();

  private final ContainerOpenersCounter openers = new ContainerOpenersCounter() {
    @Override
    protected void onOpen(Level level, BlockPos pos, BlockState state) {
      sound(level, pos, true);
    }

    @Override
    protected void onClose(Level level, BlockPos pos, BlockState state) {
      sound(level, pos, false);
    }

    @Override
    protected void openerCountChanged(Level level, BlockPos pos, BlockState state, int previous, int count) {
      // Event id 1 reaches triggerEvent, where a count above 0 opens the lid and 0 closes it.
      level.blockEvent(pos, state.getBlock(), 1, count);
    }

    @Override
    public boolean isOwnContainer(Player player) {
      // A player counts as an opener only while their open menu is an IronChestMenu backed by this
      // very block entity.
      return player.containerMenu instanceof IronChestMenu menu && menu.container() == IronChestBlockEntity.this;
    }
  };

  public IronChestBlockEntity(BlockPos pos, BlockState state) {
    super(PalaBlockEntities.IRON_CHEST, pos, state);
    // A block that is not an IronChestBlock yields IRON, so items is still sized (54 slots).
    this.type = state.getBlock() instanceof IronChestBlock chest ? chest.type() : IronChestType.IRON;
    this.items = NonNullList.withSize(type.size, ItemStack.EMPTY);
  }

  public IronChestType type() {
    return type;
  }

  private static void sound(Level level, BlockPos pos, boolean open) {
    // Played at the block's centre with no excluded player, volume 0.5 and a random pitch between
    // 0.9 and 1.0.
    level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
        open ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.5f,
        level.getRandom().nextFloat() * 0.1f + 0.9f);
  }

  @Override
  protected Component getDefaultName() {
    return Component.translatable("block.pala." + type.id);
  }

  @Override
  protected NonNullList<ItemStack> getItems() {
    return items;
  }

  @Override
  protected void setItems(NonNullList<ItemStack> list) {
    items = list;
  }

  @Override
  public int getContainerSize() {
    return type.size;
  }

  @Override
  protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
    return new IronChestMenu(id, inventory, this, type);
  }

  @Override
  public Integer getScreenOpeningData(ServerPlayer player) {
    // The type's ordinal goes to the client as a VAR_INT through the menu type in PalaIronChests,
    // and the client-side IronChestMenu is built from it.
    return type.ordinal();
  }

  @Override
  public boolean canPlaceItem(int slot, ItemStack stack) {
    // A DIRT chest takes only dirt or the marked guide book; every other type takes any item.
    return type != IronChestType.DIRT || stack.is(Items.DIRT) || DirtChestBook.is(stack);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    // Reallocating before loading drops stale stacks and keeps the list at the type's size,
    // whatever the tag holds.
    items = NonNullList.withSize(type.size, ItemStack.EMPTY);
    ContainerHelper.loadAllItems(input, items);
    // TopStacks is written only by getUpdateTag, never by saveAdditional. Entries past the eighth
    // are ignored, and if the key is absent topStacks stays as it was.
    input.list("TopStacks", ItemStack.CODEC).ifPresent(list -> {
      Collections.fill(topStacks, ItemStack.EMPTY);
      int i = 0;
      for (ItemStack stack : list) {
        if (i < topStacks.size()) {
          topStacks.set(i++, stack);
        }
      }
    });
  }

  public NonNullList<ItemStack> topStacks() {
    return topStacks;
  }

  @Override
  public void setChanged() {
    super.setChanged();
    // Only a CRYSTAL chest on the server re-sorts, and it sends a block update only when the
    // displayed selection differs.
    if (type.isTransparent() && level != null && !level.isClientSide()) {
      if (sortTopStacks()) {
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
      }
    }
  }

  // Picks the most plentiful distinct items for display; returns whether the selection changed.
  private boolean sortTopStacks() {
    // Stacks with the same item and components merge with summed counts. For example, slots
    // holding 10 dirt, 5 stone and 20 dirt give merged [dirt, stone] with counts [30, 5].
    List<ItemStack> merged = new ArrayList<>();
    List<Integer> counts = new ArrayList<>();
    for (ItemStack stack : items) {
      if (stack.isEmpty()) {
        continue;
      }
      int j = 0;
      while (j < merged.size() && !ItemStack.isSameItemSameComponents(merged.get(j), stack)) {
        j++;
      }
      if (j < merged.size()) {
        counts.set(j, counts.get(j) + stack.getCount());
      } else {
        merged.add(stack.copyWithCount(1));
        counts.add(stack.getCount());
      }
    }
    Integer[] order = new Integer[merged.size()];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    // Sorts by descending total. Arrays.sort on objects is stable, so equal totals keep the order
    // in which the items first appear.
    Arrays.sort(order, (a, b) -> counts.get(b) - counts.get(a));
    boolean changed = false;
    // All eight slots are rewritten, and those beyond the number of distinct items become EMPTY.
    // ItemStack.matches compares item, components and count to detect a change.
    for (int i = 0; i < topStacks.size(); i++) {
      ItemStack next = i < order.length ? merged.get(order[i]) : ItemStack.EMPTY;
      if (!ItemStack.matches(next, topStacks.get(i))) {
        topStacks.set(i, next);
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    // Non-transparent chests return null, so no block entity data packet is sent for them.
    return type.isTransparent() ? ClientboundBlockEntityDataPacket.create(this) : null;
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    if (!type.isTransparent()) {
      return super.getUpdateTag(registries);
    }
    // Re-sorted here as well, since the tag can be requested without a preceding setChanged.
    sortTopStacks();
    // Only non-empty top stacks are written, never the inventory itself.
    TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    ValueOutput.TypedOutputList<ItemStack> list = out.list("TopStacks", ItemStack.CODEC);
    for (ItemStack stack : topStacks) {
      if (!stack.isEmpty()) {
        list.add(stack);
      }
    }
    return out.buildResult();
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    ContainerHelper.saveAllItems(output, items);
  }

  @Override
  public void startOpen(ContainerUser user) {
    // Removed chests and spectators never change the opener count.
    if (!remove && !user.getLivingEntity().isSpectator()) {
      openers.incrementOpeners(user.getLivingEntity(), getLevel(), getBlockPos(), getBlockState(),
          user.getContainerInteractionRange());
    }
  }

  @Override
  public void stopOpen(ContainerUser user) {
    if (!remove && !user.getLivingEntity().isSpectator()) {
      openers.decrementOpeners(user.getLivingEntity(), getLevel(), getBlockPos(), getBlockState());
    }
  }

  /**
   * Has the counter recount the players still using the chest; skipped once the block entity is
   * removed.
   */
  void recheckOpen() {
    if (!remove) {
      openers.recheckOpeners(getLevel(), getBlockPos(), getBlockState());
    }
  }

  /**
   * ChestUpgradeItem refuses to upgrade while this is above zero.
   */
  public int openCount() {
    return openers.getOpenerCount();
  }

  @Override
  public boolean triggerEvent(int id, int data) {
    if (id == 1) {
      lid.shouldBeOpen(data > 0);
      return true;
    }
    return super.triggerEvent(id, data);
  }

  static void clientTick(IronChestBlockEntity chest) {
    chest.lid.tickLid();
  }

  @Override
  public float getOpenNess(float partialTick) {
    return lid.getOpenness(partialTick);
  }

  /**
   * Copies the first items.size() stacks of source and empties the remaining slots; extra source
   * entries are ignored. setChanged then refreshes the CRYSTAL display.
   */
  void replaceContents(NonNullList<ItemStack> source) {
    for (int i = 0; i < items.size(); i++) {
      items.set(i, i < source.size() ? source.get(i) : ItemStack.EMPTY);
    }
    setChanged();
  }

  /**
   * Moves every stack out and leaves EMPTY in each slot, without calling setChanged.
   */
  NonNullList<ItemStack> takeContents() {
    NonNullList<ItemStack> copy = NonNullList.withSize(items.size(), ItemStack.EMPTY);
    for (int i = 0; i < items.size(); i++) {
      copy.set(i, items.get(i));
      items.set(i, ItemStack.EMPTY);
    }
    return copy;
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    if (level != null) {
      // Slot 0 is the DIRT chest's only slot; a guide book there is cleared so it is not dropped
      // with the contents.
      if (type == IronChestType.DIRT && DirtChestBook.is(items.get(0))) {
        items.set(0, ItemStack.EMPTY);
      }
      Containers.dropContents(level, pos, this);
    }
    super.preRemoveSideEffects(pos, state);
  }
}
