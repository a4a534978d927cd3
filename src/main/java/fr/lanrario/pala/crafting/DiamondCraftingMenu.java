/*
 * Runs the server side of a 3x3 crafting screen whose grid lives in a table block entity. The
 * constructor lays out the result slot at 0, grid slots 1–9 and the player inventory at 10–45,
 * then registers with the table as a viewer. Grid edits reach gridChanged, which recomputes the
 * result and sends it to the client. A shift-click on the result runs massCraft, which loops
 * through craftedInBulk, consumeIngredients, refill, giveOrDrop and refreshResult inside a grid
 * batch. handlePlacement sets placingRecipe so that grid edits made while a recipe-book recipe is
 * being placed do not trigger refreshes.
 */
package fr.lanrario.pala.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * 3x3 crafting menu backed by a {@link DiamondCraftingTableBlockEntity}.
 *
 * <p>Standard crafting inventory behaviour (recipe matching, result pickup, recipe book)
 * with one twist over the vanilla crafting table: <b>mass crafting</b>. Shift-clicking the
 * result slot keeps crafting until the grid can no longer supply the active recipe,
 * refilling each cycle from the player's inventory.
 */
public class DiamondCraftingMenu extends RecipeBookMenu {
	/** Result slot index. */
	private static final int RESULT_SLOT = 0;
	/** First grid slot index (the 3x3 crafting grid). */
	private static final int GRID_START = 1;
	/** One past the last grid slot index. */
	private static final int GRID_END = 10;
	/** First main-inventory slot index. */
	private static final int INV_START = 10;
	/** One past the last main-inventory slot index. */
	private static final int INV_END = 37;
	/** One past the last hotbar slot index. */
	private static final int HOTBAR_END = 46;
	/** Safety cap to avoid locking the server tick loop in a runaway craft loop. */
	private static final int MAX_BULK_CRAFTS = 4096;

	/**
	 * Menu registers itself here as a viewer in the constructor and unregisters in removed.
	 */
	private final DiamondCraftingTableBlockEntity table;
	/**
	 * Container behind slots 1–9; every recipe lookup, consumption and refill reads and writes it.
	 */
	private final DiamondCraftingTableBlockEntity.Grid grid;
	private final ResultContainer resultSlots = new ResultContainer();
	private final ServerPlayer player;
	private final TableResultSlot resultSlot;

	/**
	 * Recipe that produced the current result, or null when the result is empty; it is the lookup
	 * hint and lets massCraft detect a recipe switch.
	 */
	private RecipeHolder<CraftingRecipe> currentRecipe;
	/**
	 * True only inside handlePlacement, so gridChanged skips refreshes until placement finishes.
	 */
	private boolean placingRecipe;
	private boolean closed;

	/**
	 * The cast to ServerPlayer means this menu can only be built with a server-side player;
	 * refreshResult needs the player's connection.
	 */
	public DiamondCraftingMenu(int containerId, Inventory playerInventory, DiamondCraftingTableBlockEntity blockEntity) {
		super(MenuType.CRAFTING, containerId);
		this.table = blockEntity;
		this.grid = blockEntity.grid();
		this.player = (ServerPlayer) playerInventory.player;

		this.resultSlot = new TableResultSlot(124, 35);
		// The order of addSlot calls fixes the index constants: the result becomes 0, the grid
		// 1–9, and addStandardInventorySlots adds 27 main slots (10–36) and 9 hotbar slots
		// (37–45).
		addSlot(this.resultSlot);

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// The grid index is col + row * 3; for example row 1, col 2 uses grid slot 5,
				// drawn at x=66, y=35.
				addSlot(new Slot(this.grid, col + row * 3, 30 + col * 18, 17 + row * 18));
			}
		}

		addStandardInventorySlots(playerInventory, 8, 84);
		blockEntity.addViewer(this);
		// At construction only the result container is filled; no slot packet is sent.
		refreshResult(null, false);
	}

	/**
	 * Any one condition is enough: the menu was removed, the player opened another menu, or the
	 * player entity is gone.
	 */
	boolean isClosed() {
		return this.closed
			|| this.player.containerMenu != this
			|| this.player.isRemoved();
	}

	void gridChanged() {
		if (!this.placingRecipe) {
			// The current recipe is passed as a hint so the lookup tries it first.
			refreshResult(this.currentRecipe, true);
		}
	}

	private void refreshResult(RecipeHolder<CraftingRecipe> hintRecipe, boolean broadcast) {
		ServerLevel level = this.player.level();
		CraftingInput input = this.grid.asCraftInput();
		ItemStack result = ItemStack.EMPTY;
		RecipeHolder<CraftingRecipe> found = null;

		// A match only counts if resultSlots.setRecipeUsed accepts it for this player and the
		// assembled item is enabled in the level's feature set; otherwise the result is empty and
		// currentRecipe becomes null.
		Optional<RecipeHolder<CraftingRecipe>> match =
			level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level, hintRecipe);
		if (match.isPresent() && this.resultSlots.setRecipeUsed(this.player, match.get())) {
			ItemStack assembled = match.get().value().assemble(input);
			if (assembled.isItemEnabled(level.enabledFeatures())) {
				result = assembled;
				found = match.get();
			}
		}

		this.currentRecipe = found;
		this.resultSlots.setItem(RESULT_SLOT, result);
		if (broadcast) {
			// setRemoteSlot records what the client is being told, and the packet carries a fresh
			// state id, so the client shows the new result straight away.
			setRemoteSlot(RESULT_SLOT, result);
			this.player.connection.send(new ClientboundContainerSetSlotPacket(this.containerId, incrementStateId(), RESULT_SLOT, result));
		}
	}

	/**
	 * Uses the active recipe's leftovers if it still matches the input. Otherwise it looks the
	 * recipe up again, and if there is no match it falls back to the default crafting remainder.
	 */
	private NonNullList<ItemStack> remainingItems(CraftingInput input, Level level) {
		if (this.currentRecipe != null && this.currentRecipe.value().matches(input, level)) {
			return this.currentRecipe.value().getRemainingItems(input);
		}
		if (level instanceof ServerLevel serverLevel) {
			Optional<RecipeHolder<CraftingRecipe>> overridden =
				serverLevel.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, serverLevel);
			if (overridden.isPresent()) {
				return overridden.get().value().getRemainingItems(input);
			}
		}
		return CraftingRecipe.defaultCraftingReminder(input);
	}

	/** Crafts repeatedly while the active recipe can be re-supplied from the player inventory. */
	private void massCraft() {
		// Nothing is crafted unless there is a recipe, a result and permission to pick the result
		// up.
		if (this.currentRecipe == null || !this.resultSlot.hasItem() || !this.resultSlot.mayPickup(this.player)) {
			return;
		}
		// Kept so the loop stops once refreshResult settles on a different recipe.
		ResourceKey<Recipe<?>> recipeKey = this.currentRecipe.id();

		// Snapshot the steady-state grid so subsequent cycles refill exactly this layout.
		ItemStack[] pattern = new ItemStack[this.grid.getContainerSize()];
		for (int i = 0; i < pattern.length; i++) {
			ItemStack item = this.grid.getItem(i);
			// Single-count copies record only which item belongs in each slot, not how many.
			pattern[i] = item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1);
		}

		this.grid.beginBatch();
		try {
			// Each pass crafts one result, so at most MAX_BULK_CRAFTS outputs are made per
			// shift-click.
			for (int crafts = 0; crafts < MAX_BULK_CRAFTS; crafts++) {
				ItemStack result = this.resultSlots.getItem(RESULT_SLOT);
				if (result.isEmpty() || this.currentRecipe == null || !this.currentRecipe.id().equals(recipeKey)) {
					break;
				}
				if (!this.resultSlot.mayPickup(this.player)) {
					break;
				}

				// Copied before the result slot is cleared, because clearing would otherwise leave
				// nothing to deliver.
				ItemStack produced = result.copy();
				this.resultSlots.setItem(RESULT_SLOT, ItemStack.EMPTY);
				this.resultSlot.craftedInBulk(produced);
				this.resultSlot.consumeIngredients();

				// Refill runs before the output is added to the inventory, so this cycle's output
				// is never pulled back in as an ingredient. Both calls run even if one fails, so
				// the output is always delivered or dropped.
				boolean refilled = refill(pattern);
				boolean delivered = giveOrDrop(produced);
				if (!refilled || !delivered) {
					break;
				}

				// No packet is sent per cycle; only the result container is updated.
				refreshResult(this.currentRecipe, false);
			}
		} finally {
			// The grid is marked changed and its batch ended even if a craft step throws.
			this.grid.setChanged();
			this.grid.endBatch();
		}
	}

	/**
	 * Puts the grid back into {@code pattern}, pulling matching stacks from the player's
	 * main inventory. Returns whether every empty pattern slot could be refilled.
	 */
	private boolean refill(ItemStack[] pattern) {
		// Eject any items sitting in slots that don't match the pattern
		for (int i = 0; i < pattern.length; i++) {
			ItemStack item = this.grid.getItem(i);
			// Clears out items that don't fit the pattern, such as a leftover byproduct from
			// consumeIngredients, so those slots can be refilled.
			if (!item.isEmpty() && (pattern[i].isEmpty() || !ItemStack.isSameItemSameComponents(item, pattern[i]))) {
				giveOrDrop(this.grid.removeItemNoUpdate(i));
			}
		}

		// These are the live inventory stacks, so split below takes items straight out of the
		// player's inventory.
		List<ItemStack> inventoryItems = this.player.getInventory().getNonEquipmentItems();

		// Feasibility check first so a failed refill never consumes ingredients it can't restore.
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].isEmpty() || !this.grid.getItem(i).isEmpty()) {
				continue;
			}
			// Counts every still-empty slot that wants this same item. For example, three empty
			// plank slots with two planks in the inventory gives needed 3 and available 2, so the
			// method returns false before taking anything.
			int needed = 0;
			for (int j = 0; j < pattern.length; j++) {
				if (this.grid.getItem(j).isEmpty() && ItemStack.isSameItemSameComponents(pattern[j], pattern[i])) {
					needed++;
				}
			}
			int available = 0;
			for (ItemStack stack : inventoryItems) {
				if (ItemStack.isSameItemSameComponents(stack, pattern[i])) {
					available += stack.getCount();
				}
			}
			if (available < needed) {
				return false;
			}
		}

		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].isEmpty() || !this.grid.getItem(i).isEmpty()) {
				continue;
			}
			// Takes one item per empty slot, from the first matching inventory stack.
			for (ItemStack stack : inventoryItems) {
				if (ItemStack.isSameItemSameComponents(stack, pattern[i])) {
					this.grid.setItem(i, stack.split(1));
					break;
				}
			}
		}
		this.player.getInventory().setChanged();
		return true;
	}

	/** Adds {@code stack} to the player inventory, dropping whatever does not fit at their feet. */
	private boolean giveOrDrop(ItemStack stack) {
		if (stack.isEmpty()) {
			return true;
		}
		// add shrinks the stack by whatever fits, so anything left over did not fit.
		this.player.getInventory().add(stack);
		if (stack.isEmpty()) {
			return true;
		}
		this.player.drop(stack, false, Prediction.SERVER_ONLY);
		// Returns false once anything is dropped, which ends mass crafting.
		return false;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (index == RESULT_SLOT) {
			// Returns EMPTY so the caller does not repeat the quick move; massCraft has already
			// done all the crafting.
			massCraft();
			return ItemStack.EMPTY;
		}

		ItemStack original = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot.hasItem()) {
			ItemStack current = slot.getItem();
			original = current.copy();
			// Inventory items go to the grid first. If the grid can't take them, main-inventory
			// items move to the hotbar and hotbar items move to the main inventory.
			if (index >= INV_START && index < HOTBAR_END) {
				if (!moveItemStackTo(current, GRID_START, GRID_END, false)) {
					if (index < INV_END) {
						if (!moveItemStackTo(current, INV_END, HOTBAR_END, false)) {
							return ItemStack.EMPTY;
						}
					} else if (!moveItemStackTo(current, INV_START, INV_END, false)) {
						return ItemStack.EMPTY;
					}
				}
			} else if (!moveItemStackTo(current, INV_START, HOTBAR_END, false)) {
				return ItemStack.EMPTY;
			}

			if (current.isEmpty()) {
				slot.setByPlayer(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}
			// If nothing moved, EMPTY is returned and onTake is skipped.
			if (current.getCount() == original.getCount()) {
				return ItemStack.EMPTY;
			}
			slot.onTake(player, current);
		}
		return original;
	}

	@Override
	public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
		// Excludes the result slot, so a double-click gathering items never pulls in crafted
		// output.
		return slot.container != this.resultSlots && super.canTakeItemForPickAll(carried, slot);
	}

	@Override
	public boolean stillValid(Player player) {
		return this.grid.stillValid(player);
	}

	@Override
	public void removed(Player player) {
		// closed makes isClosed true even before the player's containerMenu changes.
		super.removed(player);
		this.closed = true;
		this.table.removeViewer(this);
	}

	@Override
	public PostPlaceAction handlePlacement(boolean placeAll, boolean nonEmptyHand, RecipeHolder<?> recipe,
		ServerLevel level, Inventory playerInventory) {
		// Only crafting recipes can be placed; anything else is ignored.
		if (!(recipe.value() instanceof CraftingRecipe)) {
			return PostPlaceAction.NOTHING;
		}

		@SuppressWarnings("unchecked")
		RecipeHolder<CraftingRecipe> crafting = (RecipeHolder<CraftingRecipe>) recipe;
		// Grid slots 1–9 serve as both the input slots and the ingredient slots handed to
		// ServerPlaceRecipe.
		List<Slot> gridSlots = this.slots.subList(GRID_START, GRID_END);

		this.placingRecipe = true;
		this.grid.beginBatch();
		try {
			return ServerPlaceRecipe.placeRecipe(new ServerPlaceRecipe.CraftingMenuAccess<CraftingRecipe>() {
				@Override
				public void fillCraftSlotsStackedContents(StackedItemContents contents) {
					DiamondCraftingMenu.this.fillCraftSlotsStackedContents(contents);
				}

				@Override
				public void clearCraftingContent() {
					// Clears both the result and the grid before ServerPlaceRecipe fills the grid.
					DiamondCraftingMenu.this.resultSlots.clearContent();
					DiamondCraftingMenu.this.grid.clearContent();
				}

				@Override
				public boolean recipeMatches(RecipeHolder<CraftingRecipe> match) {
					return match.value().matches(
						DiamondCraftingMenu.this.grid.asCraftInput(),
						DiamondCraftingMenu.this.player.level());
				}
			}, this.grid.getWidth(), this.grid.getHeight(), gridSlots, gridSlots, playerInventory, crafting, placeAll, nonEmptyHand);
		} finally {
			// The placed recipe is stored as currentRecipe even if placement failed, and
			// placingRecipe is cleared before the grid is marked changed and its batch ended.
			this.placingRecipe = false;
			this.currentRecipe = crafting;
			this.grid.setChanged();
			this.grid.endBatch();
		}
	}

	@Override
	public void fillCraftSlotsStackedContents(StackedItemContents contents) {
		this.grid.fillStackedContents(contents);
	}

	@Override
	public RecipeBookType getRecipeBookType() {
		return RecipeBookType.CRAFTING;
	}

	/**
	 * Result slot with mass-crafting support. {@link #onTake} handles a single craft taken
	 * from the slot and consumes the ingredients via {@link #consumeIngredients()}.
	 */
	private final class TableResultSlot extends ResultSlot {
		TableResultSlot(int x, int y) {
			// Binds the slot to index 0 of resultSlots, with the grid as its crafting container.
			super(DiamondCraftingMenu.this.player, DiamondCraftingMenu.this.grid, DiamondCraftingMenu.this.resultSlots, RESULT_SLOT, x, y);
		}

		/** Bookkeeping (crafted count + advancements) for one bulk-crafted output. */
		void craftedInBulk(ItemStack crafted) {
			// onQuickCraft receives the full output count, so crafting stats and triggers are
			// counted for the whole bulk output.
			onQuickCraft(crafted, crafted.getCount());
		}

		@Override
		public void onTake(Player player, ItemStack taken) {
			// Achievements are checked before ingredients are consumed, so the grid still holds
			// the recipe input at that point.
			checkTakeAchievements(taken);
			consumeIngredients();
		}

		/** Decrement each used grid slot, refilling with crafting byproducts where produced. */
		void consumeIngredients() {
			// The positioned input is cropped to the items' bounding box; left and top are its
			// offset within the grid.
			CraftingInput.Positioned positioned = DiamondCraftingMenu.this.grid.asPositionedCraftInput();
			CraftingInput craftInput = positioned.input();
			int left = positioned.left();
			int top = positioned.top();
			NonNullList<ItemStack> remaining = DiamondCraftingMenu.this.remainingItems(craftInput, DiamondCraftingMenu.this.player.level());

			DiamondCraftingMenu.this.grid.beginBatch();
			try {
				for (int y = 0; y < craftInput.height(); y++) {
					for (int x = 0; x < craftInput.width(); x++) {
						// Converts box coordinates back to grid slots. For example, a 2x2 recipe
						// in the lower-right corner has left=1, top=1, so x=1, y=0 maps to slot
						// 1+1+1*3 = 5, and its byproduct is remaining[1].
						int index = x + left + (y + top) * DiamondCraftingMenu.this.grid.getWidth();
						ItemStack inSlot = DiamondCraftingMenu.this.grid.getItem(index);
						ItemStack byproduct = remaining.get(x + y * craftInput.width());
						if (!inSlot.isEmpty()) {
							DiamondCraftingMenu.this.grid.removeItem(index, 1);
							inSlot = DiamondCraftingMenu.this.grid.getItem(index);
						}
						if (byproduct.isEmpty()) {
							continue;
						}
						// A byproduct goes into the slot if it is empty, merges with the slot if
						// it holds the same item, and otherwise goes to the player's inventory or
						// is dropped.
						if (inSlot.isEmpty()) {
							DiamondCraftingMenu.this.grid.setItem(index, byproduct);
						} else if (ItemStack.isSameItemSameComponents(inSlot, byproduct)) {
							byproduct.grow(inSlot.getCount());
							DiamondCraftingMenu.this.grid.setItem(index, byproduct);
						} else if (!DiamondCraftingMenu.this.player.getInventory().add(byproduct)) {
							DiamondCraftingMenu.this.player.drop(byproduct, false, Prediction.PREDICTED);
						}
					}
				}
			} finally {
				DiamondCraftingMenu.this.grid.endBatch();
			}
		}
	}
}
