/*
 * Adds the tag pala_natural_spawn to any mob whose finalizeSpawn is called with the NATURAL spawn
 * reason. Mobs finalized for any other reason stay untagged.
 */
package fr.lanrario.pala.mixin;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Marque d'un tag les mobs apparus naturellement. */
@Mixin(Mob.class)
public class PalaCorruptSpawnMixin {

	@Inject(method = "finalizeSpawn", at = @At("HEAD"))
	private void pala$markNatural(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, SpawnGroupData data, CallbackInfoReturnable<SpawnGroupData> cir) {
		// The tag is added at the head, before vanilla finalization. A repeated call only re-adds
		// the same tag, since entity tags form a set.
		if (reason == EntitySpawnReason.NATURAL) ((Mob) (Object) this).addTag("pala_natural_spawn");
	}
}
