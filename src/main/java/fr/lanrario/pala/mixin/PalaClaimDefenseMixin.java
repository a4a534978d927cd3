/*
 * Scales incoming damage at the start of hurtServer in two cases. A Wither tagged
 * pala_wither_resistance takes half damage from any source whose entity is not a player. A server
 * player standing in a claim of their own faction takes less damage according to the faction's
 * techGlobal. Every other entity, and every other situation, keeps the amount unchanged.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.events.PalaFactionProtect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Défense de claim : un membre de faction encaisse moins de dégâts dans les claims de sa faction, selon son niveau de tech. */
@Mixin(LivingEntity.class)
public class PalaClaimDefenseMixin {

	/**
	 * Reduction fraction indexed by techGlobal, with the index clamped to 5. Index 0 is never
	 * read, because techGlobal <= 0 returns early.
	 */
	private static final float[] REDUCTION = {0f, 0.05f, 0.10f, 0.12f, 0.15f, 0.20f};

	@ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
	private float pala$claimDefense(float amount, ServerLevel level, DamageSource source) {
		LivingEntity self = (LivingEntity) (Object) this;
		if (self instanceof WitherBoss w && w.entityTags().contains("pala_wither_resistance")
				&& !(source.getEntity() instanceof Player)) return amount * 0.5f; // Wither tagué : moitié des dégâts hors joueurs
		if (!(self instanceof ServerPlayer player)) return amount;
		PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
		if (f == null || f.techGlobal <= 0) return amount;
		// The claim key is built from the block the player stands on. The comparison is by
		// reference, so the claim must resolve to the same Faction object as the membership
		// lookup.
		if (PalaFactions.get().byClaim(PalaFactionProtect.key(level, player.blockPosition())) != f) return amount;
		// Example: techGlobal 3 turns 20 damage into 20 × (1 − 0.12) = 17.6. Any level above 5
		// uses 0.20.
		return amount * (1f - REDUCTION[Math.min(5, f.techGlobal)]);
	}
}
