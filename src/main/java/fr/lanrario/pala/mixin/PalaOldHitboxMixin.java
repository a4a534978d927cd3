package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaOldCombat;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Old combat hitbox: when enabled, a crouching player gets the dimensions
 * from {@link PalaOldCombat#crouching17()}. Other poses are untouched. */
@Mixin({Avatar.class})
public abstract class PalaOldHitboxMixin {
    @Inject(method = {"getDefaultDimensions"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$sneakHitbox17(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Both conditions are needed. With hitbox() false, or in any other pose, vanilla
        // dimensions are returned.
        if (pose == Pose.CROUCHING && PalaOldCombat.hitbox()) {
            cir.setReturnValue(PalaOldCombat.crouching17());
        }
    }
}
