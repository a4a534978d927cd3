// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.recipebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/** Moves the recipe's ingredients from the player's main inventory into the grid (one set, or as many as stack when useMaxItems). */
public class ServerPlaceRecipe {
    /**
     * allowDroppingItemsToClear is ignored and the grid is emptied without a check; the game gives
     * up without placing when dropping is not allowed and the grid cannot be cleared.
     */
    public static <R extends Recipe<?>> RecipeBookMenu.PostPlaceAction placeRecipe(CraftingMenuAccess<R> menu, int gridWidth, int gridHeight,
            List<Slot> inputGridSlots, List<Slot> slotsToClear, Inventory inventory, RecipeHolder<R> recipe, boolean useMaxItems, boolean allowDroppingItemsToClear) {
        List<Optional<Ingredient>> layout = layout(recipe.value(), gridWidth, gridHeight);
        if (layout == null) return RecipeBookMenu.PostPlaceAction.NOTHING;
        for (Slot s : slotsToClear) {
            ItemStack item = s.getItem().copy();
            if (item.isEmpty()) continue;
            inventory.placeItemBackInInventory(item, Prediction.SERVER_ONLY);
            s.set(ItemStack.EMPTY);
        }
        menu.clearCraftingContent();
        // A fixed cap of 64 sets; the game works out from the stacked contents how many it can
        // craft.
        int sets = useMaxItems ? 64 : 1;
        for (int set = 0; set < sets; set++) {
            if (!hasIngredients(layout, inventory, inputGridSlots)) return set == 0 ? RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE : RecipeBookMenu.PostPlaceAction.NOTHING;
            for (int i = 0; i < layout.size() && i < inputGridSlots.size(); i++) {
                if (layout.get(i).isEmpty()) continue;
                Slot slot = inputGridSlots.get(i);
                for (ItemStack s : inventory.getNonEquipmentItems()) {
                    if (layout.get(i).get().test(s) && (!slot.hasItem() || ItemStack.isSameItemSameComponents(slot.getItem(), s))) {
                        ItemStack one = s.split(1);
                        if (slot.hasItem()) {
                            ItemStack cur = slot.getItem();
                            cur.grow(1);
                            slot.set(cur);
                        } else slot.set(one);
                        break;
                    }
                }
            }
        }
        inventory.setChanged();
        return RecipeBookMenu.PostPlaceAction.NOTHING;
    }

    private static boolean hasIngredients(List<Optional<Ingredient>> layout, Inventory inventory, List<Slot> grid) {
        List<ItemStack> pool = new ArrayList<>();
        for (ItemStack s : inventory.getNonEquipmentItems()) pool.add(s.copy());
        for (int i = 0; i < layout.size(); i++) {
            if (layout.get(i).isEmpty()) continue;
            if (i < grid.size() && grid.get(i).hasItem() && grid.get(i).getItem().getCount() >= grid.get(i).getItem().getMaxStackSize()) return false;
            boolean found = false;
            for (ItemStack s : pool) {
                if (layout.get(i).get().test(s)) {
                    s.shrink(1);
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Only shaped and shapeless recipes get a layout here; the game places any recipe through its
     * placement info.
     */
    private static List<Optional<Ingredient>> layout(Recipe<?> recipe, int gridWidth, int gridHeight) {
        List<Optional<Ingredient>> out = new ArrayList<>();
        for (int i = 0; i < gridWidth * gridHeight; i++) out.add(Optional.empty());
        if (recipe instanceof ShapedRecipe shaped) {
            if (shaped.getWidth() > gridWidth || shaped.getHeight() > gridHeight) return null;
            for (int y = 0; y < shaped.getHeight(); y++) {
                for (int x = 0; x < shaped.getWidth(); x++) out.set(x + y * gridWidth, shaped.getIngredients().get(x + y * shaped.getWidth()));
            }
            return out;
        }
        if (recipe instanceof ShapelessRecipe shapeless) {
            if (shapeless.getIngredients().size() > out.size()) return null;
            for (int i = 0; i < shapeless.getIngredients().size(); i++) out.set(i, Optional.of(shapeless.getIngredients().get(i)));
            return out;
        }
        return null;
    }

    /**
     * The game calls both the fill and the match methods; this placer calls neither.
     */
    public interface CraftingMenuAccess<T extends Recipe<?>> {
        void fillCraftSlotsStackedContents(StackedItemContents contents);

        void clearCraftingContent();

        boolean recipeMatches(RecipeHolder<T> recipe);
    }
}
