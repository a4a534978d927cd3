// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> ingredients, ItemStack result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The game trims blank outer rows and columns from a pattern; this stub keeps them, so
        // such a pattern never fits the trimmed input's size.
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> ing = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ing.isPresent() ? !ing.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public List<Optional<Ingredient>> getIngredients() { return ingredients; }
}
