/*
 * After vanilla's projectile search, supplies an arrow when it found none, the weapon is a BowItem
 * with Infinity, and the bowInfinityFix config option is on. Any other case keeps the vanilla
 * result.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Infinity sans flèche : quand l'option est active, un arc enchanté Infinity
 * peut tirer même si le joueur n'a aucune flèche.
 */
@Mixin(Player.class)
public abstract class PalaBowInfinityMixin {

    /**
     * Injecting at RETURN lets vanilla search the inventory first; this hook only replaces an
     * empty result.
     */
    @Inject(method = "getProjectile", at = @At("RETURN"), cancellable = true)
    private void pala$infinityWithoutArrow(
            final ItemStack weapon,
            final CallbackInfoReturnable<ItemStack> cir
    ) {
        // Runs only when vanilla found nothing, the weapon is a BowItem and the option is on. A
        // crossbow is not a BowItem, so it is never affected.
        if (
                !cir.getReturnValue().isEmpty()
                || !(weapon.getItem() instanceof BowItem)
                || !PalaConfig.get().bowInfinityFix
        ) {
            return;
        }

        Player self = (Player) (Object) this;
        // lookupOrThrow throws if the enchantment registry itself is absent; a missing Infinity
        // entry only leaves the Optional empty.
        Optional<Holder.Reference<Enchantment>> infinity =
                self.level().registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Enchantments.INFINITY);

        if (infinity.isPresent()
                && EnchantmentHelper.getItemEnchantmentLevel(infinity.get(), weapon) > 0) {
            // A fresh one-arrow stack that is not in the inventory, so the shot uses no ammunition
            // the player holds.
            cir.setReturnValue(new ItemStack(Items.ARROW));
        }
    }
}
