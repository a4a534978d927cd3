/*
 * Replaces experience-orb merging with a clumping pass while xpClumps is on. Each server-side orb
 * absorbs every live orb within 2 blocks, and the result is a single value with count 1. On player
 * touch, a stacked orb folds its count into its value and the player's pickup cooldown is cleared.
 * With the config off, both hooks return at once and vanilla runs.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Clumps : les orbes proches fusionnent et se ramassent d'un coup. */
@Mixin(ExperienceOrb.class)
public abstract class PalaClumpsMixin {

	/**
	 * count multiplies the orb's value; value × count is the orb's total experience.
	 */
	@Shadow private int count;
	@Shadow public abstract int getValue();
	@Shadow private void setValue(int value) { throw new AssertionError(); }

	/** Absorbe les orbes proches dans celui-ci. */
	@Inject(method = "scanForMerges", at = @At("HEAD"), cancellable = true)
	private void pala$clump(CallbackInfo ci) {
		if (!PalaConfig.get().xpClumps) return;
		ExperienceOrb self = (ExperienceOrb) (Object) this;
		if (self.level().isClientSide() || self.isRemoved()) return;
		// Totals are summed as long so that many large orbs cannot wrap around. A count of 0 is
		// treated as 1.
		long total = (long) getValue() * Math.max(1, count);
		for (ExperienceOrb other : self.level().getEntitiesOfClass(ExperienceOrb.class,
				self.getBoundingBox().inflate(2.0), o -> o != self && !o.isRemoved())) {
			PalaClumpsMixin otherMixin = (PalaClumpsMixin) (Object) other;
			// Every ExperienceOrb carries this mixin, so the cast reaches the other orb's private
			// count.
			total += (long) other.getValue() * Math.max(1, otherMixin.count);
			other.discard();
		}
		// Example: orbs of value 3 with count 2 and value 7 with count 1 become one orb of value
		// 13 and count 1. Totals above Integer.MAX_VALUE are capped.
		setValue((int) Math.min(Integer.MAX_VALUE, total));
		count = 1;
		// Cancelling stops the vanilla merge scan from running on these same orbs.
		ci.cancel();
	}

	/** Avale le monceau entier d'un coup. */
	@Inject(method = "playerTouch", at = @At("HEAD"))
	private void pala$takeAllAtOnce(Player player, CallbackInfo ci) {
		if (!PalaConfig.get().xpClumps || player.level().isClientSide()) return;
		// Runs before vanilla pickup, so that pickup delivers the whole stack. Example: value 5
		// with count 4 becomes value 20 with count 1.
		if (count > 1) {
			setValue((int) Math.min(Integer.MAX_VALUE, (long) getValue() * count)); // l'orbe porte désormais le tas entier
			count = 1;
		}
		player.takeXpDelay = 0; // plus de cadence de ramassage
	}
}
