/*
 * Holds a fixed two-input recipe table. A pattern plus the socket pattern yields a part, and a
 * part plus a stick or paladium stick yields the finished item, each recipe with an integer cost.
 * find looks up the recipe for two input stacks, and isPattern tells whether a stack is one of the
 * pattern items.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaItems;

import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PalaGrinderRecipes {

    /**
     * Where both stick variants exist for a head, the paladium stick recipe has cost 0 and the
     * plain stick one has cost 1.
     */
    public record Recipe(Item first, Item second,
            Item result, int cost) {
    }

    /**
     * Filled on the first call to recipes() and reused afterwards.
     */
    private static List<Recipe> recipes;

    private PalaGrinderRecipes() {
    }

    /**
     * Builds the list on first call, so the PalaItems fields are read then rather than when this
     * class loads.
     */
    private static List<Recipe> recipes() {
        if (recipes == null) {
            Item stick = Items.STICK;
            Item palaStick = PalaItems.PALADIUM_STICK;
            Item socket = PalaItems.SOCKET_PATTERN;
            recipes = List.of(
                    new Recipe(PalaItems.BROADSWORD_PATTERN, socket, PalaItems.BROADSWORD_HEAD, 4),
                    new Recipe(PalaItems.PICKAXE_PATTERN, socket, PalaItems.PICKAXE_HEAD, 3),
                    new Recipe(PalaItems.FASTSWORD_PATTERN, socket, PalaItems.FASTSWORD_HEAD, 1),
                    new Recipe(PalaItems.SWORD_PATTERN, socket, PalaItems.SWORD_HEAD, 2),
                    new Recipe(PalaItems.HAMMER_PATTERN, socket, PalaItems.HAMMER_HEAD, 6),
                    new Recipe(PalaItems.SHOVEL_PATTERN, socket, PalaItems.SHOVEL_HEAD, 1),
                    new Recipe(PalaItems.AXE_PATTERN, socket, PalaItems.AXE_HEAD, 3),
                    new Recipe(PalaItems.INGOT_PATTERN, socket, PalaItems.PALADIUM_INGOT, 1),
                    new Recipe(PalaItems.BROADSWORD_HEAD, palaStick, PalaItems.BROADSWORD, 0),
                    new Recipe(PalaItems.BROADSWORD_HEAD, stick, PalaItems.BROADSWORD, 1),
                    new Recipe(PalaItems.PICKAXE_HEAD, stick, PalaItems.PALADIUM_PICKAXE, 0),
                    new Recipe(PalaItems.SWORD_HEAD, stick, PalaItems.PALADIUM_SWORD, 0),
                    new Recipe(PalaItems.FASTSWORD_HEAD, palaStick, PalaItems.FASTSWORD, 0),
                    new Recipe(PalaItems.FASTSWORD_HEAD, stick, PalaItems.FASTSWORD, 1),
                    new Recipe(PalaItems.HAMMER_HEAD, stick, PalaItems.PALADIUM_HAMMER, 1),
                    new Recipe(PalaItems.HAMMER_HEAD, palaStick, PalaItems.PALADIUM_HAMMER, 0),
                    new Recipe(PalaItems.AXE_HEAD, stick, PalaItems.PALADIUM_AXE, 0),
                    new Recipe(PalaItems.SHOVEL_HEAD, stick, PalaItems.PALADIUM_SHOVEL, 0));
        }
        return recipes;
    }

    /**
     * Returns the first recipe whose first and second items match the two stacks in that order, or
     * null. Order matters: (BROADSWORD_HEAD, PALADIUM_STICK) gives BROADSWORD at cost 0, but the
     * swapped pair gives null. Stack counts are not checked.
     */
    public static Recipe find(ItemStack first, ItemStack second) {
        for (Recipe recipe : recipes()) {
            if (first.is(recipe.first()) && second.is(recipe.second())) {
                return recipe;
            }
        }
        return null;
    }

    public static boolean isPattern(ItemStack stack) {
        return patterns().contains(stack.getItem());
    }

    /**
     * Builds a new set on each call; BLOCK_PATTERN counts as a pattern even though no recipe uses
     * it.
     */
    private static Set<Item> patterns() {
        return Set.of(
                PalaItems.SOCKET_PATTERN, PalaItems.PICKAXE_PATTERN, PalaItems.AXE_PATTERN,
                PalaItems.SHOVEL_PATTERN, PalaItems.SWORD_PATTERN, PalaItems.BLOCK_PATTERN,
                PalaItems.HAMMER_PATTERN, PalaItems.BROADSWORD_PATTERN, PalaItems.FASTSWORD_PATTERN,
                PalaItems.INGOT_PATTERN);
    }
}
