/*
 * Adjusts riding for PalaCarry. When PalaCarry supplies an attachment point for a
 * vehicle/passenger pair, the passenger is placed there instead of at the vanilla seat. While
 * PalaCarry.mounting() is true, the type serializability check inside startRiding also passes,
 * which lets a player serve as a mount.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaCarry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PalaCarry : amarre le passager sur l'épaule et autorise la monture d'un joueur. */
@Mixin(Entity.class)
public abstract class PalaCarryShoulderMixin {

	@Inject(method = "getPassengerAttachmentPoint", at = @At("HEAD"), cancellable = true)
	private void pala$shoulder(Entity passenger, EntityDimensions dimensions, float scale, CallbackInfoReturnable<Vec3> cir) {
		// A null point means PalaCarry has no special placement for this pair, so the vanilla
		// computation runs unchanged. The passenger's dimensions height is what PalaCarry
		// receives.
		Vec3 point = PalaCarry.attachment((Entity) (Object) this, passenger, dimensions.height());
		if (point != null) cir.setReturnValue(point);
	}

	@Redirect(method = "startRiding(Lnet/minecraft/world/entity/Entity;ZZ)Z",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityType;canSerialize()Z"))
	private boolean pala$allowCarry(EntityType<?> type) {
		// The vanilla result is kept, so serializable types behave as before. mounting() only
		// widens the check while it returns true.
		return type.canSerialize() || PalaCarry.mounting();
	}
}
