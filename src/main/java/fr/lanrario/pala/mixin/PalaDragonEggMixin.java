/*
 * Places an extra dragon egg on the exit podium when a dragon is killed after an earlier kill and
 * dragonEggEveryKill is set. The head hook decides, reading the fight's state as it was before
 * vanilla setDragonKilled processes the kill. The return hook consumes that decision and places
 * the egg.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Œuf de dragon à chaque nouvelle mort du dragon, selon la config. */
@Mixin(EnderDragonFight.class)
public abstract class PalaDragonEggMixin {

	@Shadow private ServerLevel level;
	@Shadow private BlockPos origin;
	@Shadow private UUID dragonUUID;
	@Shadow private boolean hasPreviouslyKilledDragon;

	/**
	 * Carries the head hook's decision to the return hook. It is cleared once read, so a later
	 * call cannot reuse a stale value.
	 */
	@Unique private boolean pala$extraEgg;

	@Inject(method = "setDragonKilled", at = @At("HEAD"))
	private void pala$beforeKilled(EnderDragon dragon, CallbackInfo ci) {
		// The dying dragon must be the fight's tracked dragon. Any other EnderDragon instance
		// gives no extra egg.
		pala$extraEgg = hasPreviouslyKilledDragon && dragon.getUUID().equals(dragonUUID)
				&& PalaConfig.get().dragonEggEveryKill;
	}

	/** Pose l'œuf au sommet du podium. */
	@Inject(method = "setDragonKilled", at = @At("RETURN"))
	private void pala$afterKilled(EnderDragon dragon, CallbackInfo ci) {
		if (!pala$extraEgg) return;
		pala$extraEgg = false;
		// The egg goes at the highest motion-blocking position in the podium column derived from
		// origin, on top of whatever already occupies it.
		BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING,
				EnderDragonFight.getPodiumLocation(origin));
		level.setBlockAndUpdate(top, Blocks.DRAGON_EGG.defaultBlockState());
	}
}
