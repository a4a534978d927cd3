package fr.lanrario.pala.crafting;

import fr.lanrario.pala.PalaBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds the diamond crafting table's grid and the menus open on it. Every grid change is saved
 * and passed on to those menus, so they all show the same result.
 */
public class DiamondCraftingTableBlockEntity extends BlockEntity {

	private final Grid grid = new Grid();
	/** Open menus; closed ones are dropped on the next notification. */
	private final List<DiamondCraftingMenu> viewers = new ArrayList<>();

	public DiamondCraftingTableBlockEntity(BlockPos pos, BlockState state) {
		super(PalaBlockEntities.DIAMOND_CRAFTING_TABLE, pos, state);
	}

	public Grid grid() {
		return this.grid;
	}

	void addViewer(DiamondCraftingMenu menu) {
		this.viewers.add(menu);
	}

	void removeViewer(DiamondCraftingMenu menu) {
		this.viewers.remove(menu);
	}

	private void notifyViewers() {
		this.viewers.removeIf(DiamondCraftingMenu::isClosed);
		// A copy, because a refresh may close or open a menu on this table.
		for (DiamondCraftingMenu menu : List.copyOf(this.viewers)) {
			menu.gridChanged();
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.grid.items.replaceAll(stack -> ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input, this.grid.items);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		ContainerHelper.saveAllItems(output, this.grid.items);
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		// The grid's items fall to the ground with the block.
		if (this.level != null) {
			Containers.dropContents(this.level, pos, this.grid);
		}
		super.preRemoveSideEffects(pos, state);
	}

	/**
	 * The 3x3 grid. Changes made between {@link #beginBatch()} and the matching
	 * {@link #endBatch()} notify the viewers once, when the outermost batch ends.
	 */
	public final class Grid implements CraftingContainer {
		private final NonNullList<ItemStack> items = NonNullList.withSize(9, ItemStack.EMPTY);
		private int batchDepth;
		private boolean pending;

		/** Batches nest: only the outermost {@link #endBatch()} notifies. */
		public void beginBatch() {
			this.batchDepth++;
		}

		public void endBatch() {
			this.batchDepth--;
			if (this.batchDepth == 0 && this.pending) {
				this.pending = false;
				notifyViewers();
			}
		}

		@Override
		public void setChanged() {
			DiamondCraftingTableBlockEntity.this.setChanged();
			if (this.batchDepth > 0) {
				this.pending = true;
			} else {
				notifyViewers();
			}
		}

		@Override
		public int getContainerSize() {
			return this.items.size();
		}

		@Override
		public boolean isEmpty() {
			for (ItemStack stack : this.items) {
				if (!stack.isEmpty()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public ItemStack getItem(int slot) {
			return this.items.get(slot);
		}

		@Override
		public ItemStack removeItem(int slot, int amount) {
			ItemStack removed = ContainerHelper.removeItem(this.items, slot, amount);
			if (!removed.isEmpty()) {
				setChanged();
			}
			return removed;
		}

		/** Takes the whole slot without notifying; the caller marks the grid changed. */
		@Override
		public ItemStack removeItemNoUpdate(int slot) {
			return ContainerHelper.takeItem(this.items, slot);
		}

		@Override
		public void setItem(int slot, ItemStack stack) {
			this.items.set(slot, stack);
			setChanged();
		}

		/** Empties the grid without notifying, as recipe placement does before refilling it. */
		@Override
		public void clearContent() {
			this.items.replaceAll(stack -> ItemStack.EMPTY);
		}

		@Override
		public boolean stillValid(Player player) {
			return Container.stillValidBlockEntity(DiamondCraftingTableBlockEntity.this, player);
		}

		@Override
		public int getWidth() {
			return 3;
		}

		@Override
		public int getHeight() {
			return 3;
		}

		@Override
		public List<ItemStack> getItems() {
			return List.copyOf(this.items);
		}

		@Override
		public void fillStackedContents(StackedItemContents contents) {
			for (ItemStack stack : this.items) {
				contents.accountSimpleStack(stack);
			}
		}
	}
}
