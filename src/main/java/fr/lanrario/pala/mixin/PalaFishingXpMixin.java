/*
 * Gives chasseur job XP for fish pulled in by a fishing hook. Every addFreshEntity call inside
 * retrieve is redirected here. An item entity holding a listed fish credits the hook's owner when
 * that owner is a server player.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaJobs;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** PalaJobs : XP chasseur pour chaque poisson pêché, donnée au pêcheur. */
@Mixin(FishingHook.class)
public class PalaFishingXpMixin {

	/**
	 * XP per item for each fish id. Unlisted items give nothing.
	 */
	private static final Map<String, Double> FISH = Map.of(
			"minecraft:cod", 25.0,
			"minecraft:salmon", 35.0,
			"minecraft:tropical_fish", 200.0,
			"minecraft:pufferfish", 75.0);

	@Redirect(method = "retrieve", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"))
	private boolean pala$fishXp(Level level, Entity entity) {
		if (entity instanceof ItemEntity item && ((FishingHook) (Object) this).getPlayerOwner() instanceof ServerPlayer player) {
			Double xp = FISH.get(BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString());
			// Example: a stack of 2 salmon gives 2 × 35 = 70 XP.
			if (xp != null) PalaJobs.addXp(player, "chasseur", xp * item.getItem().getCount());
		}
		// Because each spawn in retrieve is redirected here, the entity must still be added,
		// including non-item entities. This keeps loot and drops unchanged.
		return level.addFreshEntity(entity);
	}
}
