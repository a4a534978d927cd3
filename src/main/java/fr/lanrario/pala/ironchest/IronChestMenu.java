package fr.lanrario.pala.ironchest;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Chest slots come first, type.size of them, type.rowLength to a row; the player's 27 main and 9
 * hotbar slots follow. The layout matches the tier sheets: chest rows from y 8, inventory 82 px
 * above the bottom of the panel.
 */
public class IronChestMenu extends AbstractContainerMenu {
  private final Container container;
  private final IronChestType type;

  /**
   * Client side: data is the tier ordinal, and a blank container of that size receives the synced
   * stacks.
   */
  public IronChestMenu(int id, Inventory inventory, Integer data) {
    this(id, inventory, new SimpleContainer(IronChestType.byOrdinal(data).size), IronChestType.byOrdinal(data));
  }

  public IronChestMenu(int id, Inventory inventory, IronChestBlockEntity chest, IronChestType type) {
    this(id, inventory, (Container) chest, type);
  }

  private IronChestMenu(int id, Inventory inventory, Container container, IronChestType type) {
    super(PalaIronChests.MENU, id);
    checkContainerSize(container, type.size);
    this.container = container;
    this.type = type;
    // Counts this player as an opener, which raises the lid and plays the sound.
    container.startOpen(inventory.player);

    for (int i = 0; i < type.size; i++) {
      addSlot(new Slot(container, i, 12 + i % type.rowLength * 18, 8 + i / type.rowLength * 18) {
        @Override
        public boolean mayPlace(ItemStack stack) {
          // The chest decides; a dirt chest takes only dirt and its guide book.
          return container.canPlaceItem(getContainerSlot(), stack);
        }
      });
    }
    // The player inventory is centred in the panel, for example x = 12 in the 184 px panels.
    addStandardInventorySlots(inventory, (type.guiWidth - 162) / 2 + 1, type.guiHeight - 82);
  }

  public Container container() {
    return container;
  }

  public IronChestType type() {
    return type;
  }

  @Override
  public boolean stillValid(Player player) {
    return container.stillValid(player);
  }

  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    ItemStack original = ItemStack.EMPTY;
    Slot slot = slots.get(index);
    if (slot.hasItem()) {
      ItemStack current = slot.getItem();
      original = current.copy();
      // Chest stacks go to the inventory, filled from the hotbar end; inventory stacks go to the
      // chest.
      if (index < type.size) {
        if (!moveItemStackTo(current, type.size, slots.size(), true)) {
          return ItemStack.EMPTY;
        }
      } else if (!moveItemStackTo(current, 0, type.size, false)) {
        return ItemStack.EMPTY;
      }
      if (current.isEmpty()) {
        slot.setByPlayer(ItemStack.EMPTY);
      } else {
        slot.setChanged();
      }
    }
    return original;
  }

  @Override
  public void removed(Player player) {
    super.removed(player);
    container.stopOpen(player);
  }
}
