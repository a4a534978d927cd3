package fr.lanrario.pala.mixin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enclumes Pala INDESTRUCTIBLES : elles ne s'abîment pas à l'usage.
 *
 * L'usure passe par le STATIQUE AnvilBlock.damage(state).
 */
@Mixin(AnvilBlock.class)
public class PalaAnvilMixin {

    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private static void pala$neverDamage(BlockState state, CallbackInfoReturnable<BlockState> cir) {
        // Matches by registry id: any block in the "pala" namespace whose path ends in "_anvil" is
        // covered, with no list to maintain.
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if ("pala".equals(id.getNamespace()) && id.getPath().endsWith("_anvil")) {
            cir.setReturnValue(state); // annule l'usure : l'enclume ne change jamais d'état
        }
    }
}
