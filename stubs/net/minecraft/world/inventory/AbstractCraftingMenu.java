// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class AbstractCraftingMenu extends RecipeBookMenu {
    private final int width;
    private final int height;
    protected final CraftingContainer craftSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    public AbstractCraftingMenu(MenuType<?> menuType, int containerId, int width, int height) {
        super(menuType, containerId);
        this.width = width;
        this.height = height;
        this.craftSlots = new TransientCraftingContainer(this, width, height);
    }

    protected Slot addResultSlot(Player player, int x, int y) { return addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, x, y)); }

    protected void addCraftingGridSlots(int left, int top) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) addSlot(new Slot(craftSlots, x + y * width, left + x * 18, top + y * 18));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public PostPlaceAction handlePlacement(boolean useMaxItems, boolean allowDroppingItemsToClear, RecipeHolder<?> recipe, ServerLevel level, Inventory inventory) {
        // A recipe that is not a crafting recipe returns NOTHING here, without placing anything,
        // while the game's method makes no such check and casts the holder straight to a crafting
        // recipe.
        if (!(recipe.value() instanceof CraftingRecipe)) return PostPlaceAction.NOTHING;
        RecipeHolder<CraftingRecipe> crafting = (RecipeHolder<CraftingRecipe>) recipe;
        beginPlacingRecipe();
        try {
            List<Slot> grid = getInputGridSlots();
            return ServerPlaceRecipe.placeRecipe(new ServerPlaceRecipe.CraftingMenuAccess<CraftingRecipe>() {
                @Override public void fillCraftSlotsStackedContents(StackedItemContents contents) { AbstractCraftingMenu.this.fillCraftSlotsStackedContents(contents); }
                @Override public void clearCraftingContent() {
                    resultSlots.clearContent();
                    craftSlots.clearContent();
                }
                @Override public boolean recipeMatches(RecipeHolder<CraftingRecipe> r) { return r.value().matches(craftSlots.asCraftInput(), owner().level()); }
            }, width, height, grid, grid, inventory, crafting, useMaxItems, allowDroppingItemsToClear);
        } finally {
            finishPlacingRecipe(level, crafting);
        }
    }

    protected void beginPlacingRecipe() {}

    protected void finishPlacingRecipe(ServerLevel level, RecipeHolder<CraftingRecipe> recipe) {}

    @Override
    public void fillCraftSlotsStackedContents(StackedItemContents contents) { craftSlots.fillStackedContents(contents); }

    public Slot getResultSlot() { return slots.get(0); }

    public List<Slot> getInputGridSlots() { return slots.subList(1, 1 + width * height); }

    protected abstract Player owner();
}
