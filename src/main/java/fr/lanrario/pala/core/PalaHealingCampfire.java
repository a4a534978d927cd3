package fr.lanrario.pala.core;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Feu de camp de soin : tout joueur dans le rayon d'au moins un feu de camp allumé reçoit Régénération I.
 */
public final class PalaHealingCampfire {
	private static final int CHECK_TICKS = 40; // 2 s

	private PalaHealingCampfire() {
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			PalaConfig cfg = PalaConfig.get();
			// Config is read every tick, so changes apply without re-registering.
			if (!cfg.healingCampfireEnabled || server.getTickCount() % CHECK_TICKS != 0) {
				return;
			}
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				if (!player.isSpectator() && player.isAlive()
						&& nearLitCampfire(player.level(), player.blockPosition(), Math.max(1, cfg.healingCampfireRadius))) {
					// Amplifier 0 is level I, duration is seconds times 20 ticks (5 s gives 100),
					// and the two true flags make the effect ambient and visible.
					player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
							Math.max(1, cfg.healingCampfireSeconds) * 20, 0, true, true));
				}
			}
		});
	}

	private static boolean nearLitCampfire(ServerLevel level, BlockPos center, int radius) {
		// Squared distance avoids a square root, and long keeps radius * radius from overflowing
		// int.
		long r2 = (long) radius * radius;
		// >> 4 turns block coordinates into chunk coordinates, rounding down for negatives too: x
		// = -3 with radius 5 spans chunks -8 >> 4 = -1 to 2 >> 4 = 0.
		int minCx = (center.getX() - radius) >> 4;
		int maxCx = (center.getX() + radius) >> 4;
		int minCz = (center.getZ() - radius) >> 4;
		int maxCz = (center.getZ() + radius) >> 4;
		for (int cx = minCx; cx <= maxCx; cx++) {
			for (int cz = minCz; cz <= maxCz; cz++) {
				// Unloaded chunks are skipped, so the check never loads or generates them.
				if (!level.hasChunk(cx, cz)) {
					continue;
				}
				LevelChunk chunk = level.getChunk(cx, cz);
				for (BlockEntity be : chunk.getBlockEntities().values()) {
					// The test is a sphere around the player's block, while the chunk range is a
					// square that covers it with some margin.
					if (be instanceof CampfireBlockEntity && be.getBlockPos().distSqr(center) <= r2
							&& CampfireBlock.isLitCampfire(be.getBlockState())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
