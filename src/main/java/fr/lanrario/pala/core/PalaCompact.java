package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * /compact : les objets identiques de l'inventaire sont changés en leur forme
 * compacte, d'après la recette d'atelier qui remplit la grille 3×3 (sinon 2×2)
 * d'un seul objet (9 lingots donnent un bloc), sauf les objets de
 * {@code compactExcluded} : par défaut l'établi, que donnent 4 planches.
 */
public final class PalaCompact {

    /** Cases principales de l'inventaire (barre d'action comprise, sans armure ni main gauche). */
    private static final int MAIN_SLOTS = 36;

    private record Compaction(int size, ItemStack result) {
    }

    private PalaCompact() {
    }

    public static void register() {
        // Le déclencheur n'est nommé nulle part : une commande, comme /back.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
                dispatcher.register(Commands.literal("compact").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    int made = compact(player);
                    PalaPopup.send(player, made > 0
                            ? "§a[Compact] §7" + made + " objet(s) compacté(s)."
                            : "§7[Compact] Rien à compacter.");
                    return made > 0 ? 1 : 0;
                })));
    }

    /** Compacte l'inventaire principal ; renvoie le nombre d'objets obtenus. */
    static int compact(ServerPlayer player) {
        ServerLevel level = player.level();
        Inventory inv = player.getInventory();
        Set<String> excluded = new LinkedHashSet<>(PalaConfig.get().compactExcluded);
        int made = 0;
        // Plusieurs passes : pépites → lingots → blocs. Bornées, au cas où deux recettes se répondent.
        for (int pass = 0; pass < 4; pass++) {
            int before = made;
            for (Item item : items(inv)) {
                ItemStack plain = new ItemStack(item);
                Compaction c = compaction(level, plain, excluded);
                if (c == null) {
                    continue;
                }
                int total = 0;
                for (int i = 0; i < MAIN_SLOTS; i++) {
                    if (ItemStack.isSameItemSameComponents(inv.getItem(i), plain)) {
                        total += inv.getItem(i).getCount();
                    }
                }
                int groups = total / c.size();
                if (groups == 0) {
                    continue;
                }
                // Retire groups × size objets, des dernières cases vers les premières.
                int toRemove = groups * c.size();
                for (int i = MAIN_SLOTS - 1; i >= 0 && toRemove > 0; i--) {
                    ItemStack stack = inv.getItem(i);
                    if (ItemStack.isSameItemSameComponents(stack, plain)) {
                        int n = Math.min(toRemove, stack.getCount());
                        stack.shrink(n);
                        toRemove -= n;
                    }
                }
                int count = groups * c.result().getCount();
                made += count;
                while (count > 0) {
                    int n = Math.min(count, c.result().getMaxStackSize());
                    ItemStack out = c.result().copyWithCount(n);
                    // Sans place, le reste tombe aux pieds du joueur.
                    if (!inv.add(out) && !out.isEmpty()) {
                        player.drop(out, false);
                    }
                    count -= n;
                }
            }
            if (made == before) {
                break;
            }
        }
        if (made > 0) {
            inv.setChanged();
        }
        return made;
    }

    /** Objets distincts (sans composants ajoutés) de l'inventaire principal. */
    private static List<Item> items(Inventory inv) {
        Set<Item> out = new LinkedHashSet<>();
        for (int i = 0; i < MAIN_SLOTS; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem()))) {
                out.add(stack.getItem());
            }
        }
        return new ArrayList<>(out);
    }

    /** Recette 3×3 puis 2×2 remplie de ce seul objet ; null sans recette ou si l'objet est exclu. */
    private static Compaction compaction(ServerLevel level, ItemStack plain, Set<String> excluded) {
        if (excluded.contains(id(plain))) {
            return null;
        }
        for (int side = 3; side >= 2; side--) {
            List<ItemStack> grid = new ArrayList<>();
            for (int i = 0; i < side * side; i++) {
                grid.add(plain.copy());
            }
            CraftingInput input = CraftingInput.of(side, side, grid);
            ItemStack result = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(holder -> holder.value().assemble(input))
                    .orElse(ItemStack.EMPTY);
            if (!result.isEmpty() && !result.is(plain.getItem()) && !excluded.contains(id(result))) {
                return new Compaction(side * side, result);
            }
        }
        return null;
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
