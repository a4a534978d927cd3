// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    /**
     * Takes no group, so group() always gives Recipe's empty default; Minecraft's smelting recipe
     * keeps its group.
     */
    public SmeltingRecipe(Ingredient input, ItemStack result, float experience, int cookingTime) {
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override public boolean matches(SingleRecipeInput in, Level level) { return input.test(in.item()); }

    @Override public ItemStack assemble(SingleRecipeInput in) { return result.copy(); }

    @Override public RecipeType<SmeltingRecipe> getType() { return RecipeType.SMELTING; }

    public Ingredient input() { return input; }

    public float experience() { return experience; }

    public int cookingTime() { return cookingTime; }
}
