package fr.lanrario.pala.item;

import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * Outils et armes endium : une fois réduits à 1 point de durabilité, ils ne
 * peuvent plus casser de blocs ni frapper tant qu'ils ne sont pas réparés.
 */
public final class PalaEndiumDurability {

    private PalaEndiumDurability() {}

    /** Vrai si l'objet est un objet endium endommageable (id « pala:endium_… »). */
    public static boolean isEndium(ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem()) return false;
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Matches on the registry id, so only items in the "pala" namespace whose path starts with
        // "endium_" qualify.
        return id.toString().startsWith("pala:endium_");
    }

    /** Vrai si l'endium est « usé » : 1 point de durabilité restant. */
    public static boolean worn(ItemStack stack) {
        // Worn means 1 or fewer points left. With a maximum of 2000, it is worn from damage 1999
        // upward.
        return isEndium(stack) && stack.getDamageValue() >= stack.getMaxDamage() - 1;
    }

    public static void register() {
        // Casser des blocs
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            // Only the main-hand item is checked.
            if (worn(player.getMainHandItem())) {
                if (player instanceof ServerPlayer sp) PalaPopup.send(sp, "§cOutil en endium épuisé : réparez-le pour l'utiliser.");
                // Returning false cancels the break.
                return false;
            }
            return true;
        });
        // Frapper
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (worn(player.getMainHandItem())) {
                if (player instanceof ServerPlayer sp) PalaPopup.send(sp, "§cArme en endium épuisée : réparez-la pour l'utiliser.");
                // FAIL cancels the attack; PASS lets other handlers and vanilla proceed.
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
    }
}
