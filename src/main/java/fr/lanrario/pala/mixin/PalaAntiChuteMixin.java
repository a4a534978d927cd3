/*
 * Makes the player's isStayingOnGroundSurface check return true when the boots carry the
 * pala:anti_chute enchantment. The enchantment is looked up from the level's registries each call.
 */
package fr.lanrario.pala.mixin;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enchantement « Anti-Chute » : des bottes enchantées maintiennent le joueur sur le
 * sol via {@code isStayingOnGroundSurface}, comme s'il était accroupi au bord d'un vide.
 */
@Mixin(Player.class)
public class PalaAntiChuteMixin {

    /**
     * Resolved by key at runtime, so the enchantment must be registered under pala:anti_chute for
     * the check to ever succeed.
     */
    private static final ResourceKey<Enchantment> PALA$ANTI_CHUTE = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("pala", "anti_chute"));

    @Inject(method = "isStayingOnGroundSurface", at = @At("HEAD"), cancellable = true)
    private void pala$antiChute(CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        ItemStack boots = self.getItemBySlot(EquipmentSlot.FEET);
        // No boots means the vanilla result is used unchanged.
        if (boots.isEmpty()) return;

        // If the registry or the enchantment entry is absent, the Optional chain ends empty and
        // vanilla behaviour applies.
        self.level().registryAccess()
                .lookup(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.get(PALA$ANTI_CHUTE))
                .ifPresent(entry -> {
                    if (EnchantmentHelper.getItemEnchantmentLevel(entry, boots) > 0) {
                        // The method only ever forces true; at level 0 the vanilla logic still
                        // decides.
                        cir.setReturnValue(true);
                    }
                });
    }
}
