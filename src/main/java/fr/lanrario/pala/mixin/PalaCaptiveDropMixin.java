package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCaptive;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bloqueur central : un médaillon rempli ne peut pas apparaître au sol.
 *
 * Tout ajout d'entité au monde passe par {@link PalaCaptive#onAddEntity}, qui
 * décide si l'ajout est annulé.
 */
@Mixin(ServerLevel.class)
public abstract class PalaCaptiveDropMixin {

    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void pala$noLocketOnGround(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Returning false tells the caller the spawn failed; the entity is never added to the
        // level.
        if (PalaCaptive.onAddEntity((ServerLevel) (Object) this, entity)) {
            cir.setReturnValue(false);
        }
    }
}
