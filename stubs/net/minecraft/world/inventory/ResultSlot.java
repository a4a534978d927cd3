// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override public boolean mayPlace(ItemStack stack) { return false; }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override protected void onSwapCraft(int amount) { removeCount += amount; }

    @Override
    protected void checkTakeAchievements(ItemStack stack) {
        // Only calls onCraftedBy; unlike Minecraft, this stub does not then award the used recipes
        // to the player through the result container.
        if (removeCount > 0) stack.onCraftedBy(player, removeCount);
        removeCount = 0;
    }

    private static NonNullList<ItemStack> copyAllInputItems(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) out.set(i, input.getItem(i));
        return out;
    }

    private NonNullList<ItemStack> getRemainingItems(CraftingInput input, Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, serverLevel)
                    .map(r -> r.value().getRemainingItems(input)).orElseGet(() -> copyAllInputItems(input));
        }
        return CraftingRecipe.defaultCraftingReminder(input);
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        int left = positioned.left(), top = positioned.top();
        NonNullList<ItemStack> remaining = getRemainingItems(input, player.level());
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int index = x + left + (y + top) * craftSlots.getWidth();
                ItemStack item = craftSlots.getItem(index);
                ItemStack rest = remaining.get(x + y * input.width());
                if (!item.isEmpty()) {
                    craftSlots.removeItem(index, 1);
                    item = craftSlots.getItem(index);
                }
                if (rest.isEmpty()) continue;
                if (item.isEmpty()) craftSlots.setItem(index, rest);
                else if (ItemStack.isSameItemSameComponents(item, rest)) {
                    rest.grow(item.getCount());
                    craftSlots.setItem(index, rest);
                } else if (!player.getInventory().add(rest)) player.drop(rest, false);
            }
        }
    }

    @Override public boolean isFake() { return true; }
}
