/*
 * Turns the configured crusher recipes into resolved Item records, one per gauge, and caches them
 * until the config returns a different list. get() resolves at most GAUGES entries through
 * resolve() and item(), and an unresolvable entry leaves a null gauge. The static helpers match
 * stacks against a recipe array or the configured infinite fuels, and convert between items and
 * registry id strings.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.core.PalaConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PalaCrusherRecipes {
    public static final int GAUGES = 4;

    public record Recipe(Item fruit, Item coal, Item result, int need, int max, double chance) {
        public int yieldFor(int melted) {
            // need is at least 1 after resolve(), and the long product avoids overflow; for
            // example max 6, need 3, melted 1 gives 2.
            return (int) ((long) max * Math.min(melted, need) / need);
        }
    }

    private static List<PalaConfig.CrusherRecipe> source;
    private static Recipe[] cache = new Recipe[GAUGES];

    private PalaCrusherRecipes() {}

    public static Recipe[] get() {
        List<PalaConfig.CrusherRecipe> current = PalaConfig.get().crusherRecipes;
        // Compared by reference, so only a new list object from the config triggers re-resolving;
        // entries past GAUGES are ignored.
        if (current != source) {
            Recipe[] resolved = new Recipe[GAUGES];
            if (current != null) for (int i = 0; i < Math.min(GAUGES, current.size()); i++) resolved[i] = resolve(current.get(i));
            cache = resolved;
            source = current;
        }
        return cache;
    }

    private static Recipe resolve(PalaConfig.CrusherRecipe entry) {
        if (entry == null) return null;
        Item fruit = PalaCrusherRecipes.item(entry.fruit);
        Item coal = PalaCrusherRecipes.item(entry.coal);
        Item result = PalaCrusherRecipes.item(entry.result);
        // Drops the entry if any item is unknown or max is not positive; fruits is floored at 1, a
        // NaN chance becomes 1 and any other chance is clamped to 0..1.
        return fruit == null || coal == null || result == null || entry.max <= 0 ? null
                : new Recipe(fruit, coal, result, Math.max(1, entry.fruits), entry.max,
                Double.isNaN(entry.chance) ? 1d : Math.max(0d, Math.min(1d, entry.chance)));
    }

    public static Item item(String id) {
        if (id == null || id.isEmpty()) return null;
        Identifier key = Identifier.tryParse(id);
        if (key == null) return null;
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(key);
        // Air counts as missing, so an air id never becomes a recipe item.
        return item.isPresent() && item.get() != Items.AIR ? item.get() : null;
    }

    public static String id(Item item) {
        return item == null ? "" : BuiltInRegistries.ITEM.getKey(item).toString();
    }

    public static int fruitIndex(Recipe[] recipes, ItemStack stack) {
        if (stack.isEmpty()) return -1;
        // Returns the first gauge whose fruit matches, or -1.
        for (int i = 0; i < recipes.length; i++) if (recipes[i] != null && stack.is(recipes[i].fruit())) return i;
        return -1;
    }

    public static boolean isInfiniteFuel(ItemStack stack) {
        return !stack.isEmpty() && PalaConfig.get().crusherInfiniteFuels != null && PalaConfig.get().crusherInfiniteFuels.contains(id(stack.getItem()));
    }

    public static boolean isCoal(Recipe[] recipes, ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (Recipe recipe : recipes) if (recipe != null && stack.is(recipe.coal())) return true;
        return false;
    }
}
