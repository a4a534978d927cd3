/*
 * Runs a once-per-second server pass that smelts the main inventory of every player carrying a
 * Furnacer Stone. register hooks the server tick and filters players. cook then walks slots 0 to
 * 35 and replaces each smeltable stack with its full smelting output. It also sums the recipe
 * experience and pays it out as orbs at the end of the pass.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;

import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/** Fourneau ambulant : cuit tout ce qui se trouve dans l'inventaire du joueur. */
public class FurnacerStoneItem extends Item {
    /**
     * Item tag resolved at runtime; which items it holds comes from data, not from this class.
     */
    private static final TagKey<Item> IGNORE = TagKey.create(
            Registries.ITEM, Identifier.fromNamespaceAndPath("pala", "furnacer_ignore"));
    /** Seuls les 36 premiers emplacements (hotbar + inventaire), pas l'armure. */
    private static final int MAIN_SLOTS = 36;

    public FurnacerStoneItem(Properties properties) {
        super(properties);
    }

    /** Cuisson périodique (toutes les secondes) dans l'inventaire de chaque joueur. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Uses the server tick count modulo 20, so at the normal 20 ticks per second the pass
            // runs once a second, for all players on the same tick.
            if (server.getTickCount() % 20 != 0) {
                return;
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Spectators are skipped even when their inventory holds a stone.
                if (player.isSpectator() || !player.getInventory().contains(new ItemStack(PalaItems.FURNACER_STONE))) {
                    continue;
                }
                cook(player);
            }
        });
    }

    private static void cook(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        float xp = 0;
        for (int slot = 0; slot < MAIN_SLOTS; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || stack.is(PalaItems.FURNACER_STONE) || stack.is(IGNORE)) {
                continue;
            }
            // The recipe is matched against a single item and its output is later multiplied by
            // the stack size, so a whole stack is cooked in one pass.
            SingleRecipeInput input = new SingleRecipeInput(stack.copyWithCount(1));
            Optional<RecipeHolder<SmeltingRecipe>> recipe = player.level().getServer().getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, input, player.level());
            if (recipe.isEmpty()) {
                continue;
            }
            ItemStack result = recipe.get().value().assemble(input);
            if (result.isEmpty()) {
                continue;
            }
            int count = stack.getCount();
            // The source slot is cleared before the output is placed, so the freed slot can take
            // part of the result.
            inventory.setItem(slot, ItemStack.EMPTY);
            // Rendu dans l'inventaire ; le surplus tombe à ses pieds.
            int remaining = result.getCount() * count;
            while (remaining > 0) {
                int n = Math.min(remaining, result.getMaxStackSize());
                inventory.placeItemBackInInventory(result.copyWithCount(n), Prediction.SERVER_ONLY);
                remaining -= n;
            }
            // Experience is per item, e.g. 0.7 per smelt over 10 items adds 7.0.
            xp += recipe.get().value().experience() * count;
        }
        int points = Mth.floor(xp);
        // The fractional part becomes one extra point with matching probability: 6.4 gives 6
        // points, or 7 with a 40% chance.
        if (player.getRandom().nextFloat() < xp - points) {
            points++;
        }
        // Orbs are spawned at the player's position only when at least one point results.
        if (points > 0) {
            ExperienceOrb.award(player.level(), player.position(), points);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.literal("§7Cuit automatiquement les objets de l'inventaire."));
        tooltip.accept(Component.literal("§8Bûches, sable, cobble… ne sont pas cuits."));
    }
}
