package fr.lanrario.pala.mixin;

import fr.lanrario.pala.PalaItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** La Firework of the God tire l'élytre vers une vitesse cible dans la direction du regard. */
@Mixin(FireworkRocketEntity.class)
public abstract class PalaGodFireworkMixin {

	private static final double PALA_TARGET_SPEED = 3.0;  // vitesse cible
	private static final double PALA_PULL = 0.35;         // part de l'écart rattrapée à chaque tick

	@Shadow private LivingEntity attachedToEntity;

	@Inject(method = "tick", at = @At("TAIL"))
	private void pala$godBoost(CallbackInfo ci) {
		LivingEntity rider = attachedToEntity;
		// Only a rocket attached to a gliding entity is boosted.
		if (rider == null || !rider.isFallFlying()) return;
		if (!((FireworkRocketEntity) (Object) this).getItem().is(PalaItems.FIREWORK_OF_THE_GOD_LEVEL25)) return;
		Vec3 look = rider.getLookAngle();
		Vec3 v = rider.getDeltaMovement();
		// Moves velocity 35% of the way toward look × 3 each tick. From rest along the look axis
		// it reaches 1.05, then about 1.73, approaching 3 without overshoot.
		rider.setDeltaMovement(v.add(look.scale(PALA_TARGET_SPEED).subtract(v).scale(PALA_PULL)));
	}
}
