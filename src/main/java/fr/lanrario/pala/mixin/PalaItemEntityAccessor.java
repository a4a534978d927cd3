/*
 * Exposes ItemEntity's private pickupDelay, age and target fields through generated accessor
 * methods.
 */
package fr.lanrario.pala.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès aux champs privés d'un ItemEntity. */
@Mixin(ItemEntity.class)
public interface PalaItemEntityAccessor {
	@Accessor("pickupDelay") int pala$getPickupDelay();
	@Accessor("pickupDelay") void pala$setPickupDelay(int delay);
	/**
	 * For age only a setter is generated, and for target only a getter.
	 */
	@Accessor("age") void pala$setAge(int age);
	@Accessor("target") UUID pala$getTarget();
}
