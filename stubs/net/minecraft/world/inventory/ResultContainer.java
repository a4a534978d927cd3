// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer implements Container {
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(1, ItemStack.EMPTY);
    private RecipeHolder<?> recipeUsed;

    @Override public int getContainerSize() { return 1; }

    @Override public boolean isEmpty() { return itemStacks.get(0).isEmpty(); }

    @Override public ItemStack getItem(int slot) { return itemStacks.get(0); }

    @Override public ItemStack removeItem(int slot, int amount) { return ContainerHelper.takeItem(itemStacks, 0); }

    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(itemStacks, 0); }

    @Override public void setItem(int slot, ItemStack stack) { itemStacks.set(0, stack); }

    @Override public void setChanged() {}

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() { itemStacks.set(0, ItemStack.EMPTY); }

    public void setRecipeUsed(RecipeHolder<?> recipe) { this.recipeUsed = recipe; }

    /**
     * Always records the recipe and returns true; the game returns false and records nothing when
     * limited crafting is on and the player has not unlocked a recipe that is not special.
     */
    public boolean setRecipeUsed(ServerPlayer player, RecipeHolder<?> recipe) {
        setRecipeUsed(recipe);
        return true;
    }
}
