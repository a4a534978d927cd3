/*
 * Every PERIOD ticks, the tick handler first discards tagged villagers old enough in every level,
 * then rolls a 3% chance for each eligible player to spawn a new one nearby. The entity tag is the
 * only marker: the use-entity handler checks it to intercept right-clicks and run the trade. The
 * trade takes 64 paladium ore blocks from the main hand, gives one endium nugget and removes the
 * villager.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * God Villager :
 *  - apparition près d'un joueur mineur niveau ≥ 19 : un test toutes les 12 000 ticks (3 %),
 *    retiré au test suivant s'il existe depuis au moins 12 000 ticks ;
 *  - échange : un stack (64) de blocs de paladium → une pépite d'endium ;
 *  - clic droit requis sur l'entité.
 */
public final class PalaGodVillager {
	private static final String TAG = "pala_god_villager";
	private static final int PERIOD = 12_000; // ticks test + durée de vie
	private static final double CHANCE = 0.03;

	private PalaGodVillager() {
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs only when the tick count is a multiple of 12 000, e.g. ticks 12 000, 24 000,
			// and so on.
			if (server.getTickCount() % PERIOD != 0) {
				return;
			}
			for (ServerLevel level : server.getAllLevels()) {
				// Matches are collected first and discarded after the loop, so entities are not
				// removed while the level's entity iteration is running.
				List<Entity> old = new ArrayList<>();
				for (Entity e : level.getAllEntities()) {
					// tickCount only advances while the entity is ticking, so a villager in a
					// non-ticking area can outlast several checks.
					if (e.entityTags().contains(TAG) && e.tickCount >= PERIOD) {
						old.add(e);
					}
				}
				old.forEach(Entity::discard);
			}
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				// Each eligible player gets an independent roll, so several villagers can appear
				// in the same check.
				if (PalaJobs.levelOf(player, "mineur") >= 19 && !player.isSpectator()
						&& player.getRandom().nextDouble() < CHANCE) {
					spawnNear(player);
				}
			}
		});

		// Clic droit sur le God Villager.
		UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
			if (!entity.entityTags().contains(TAG)) {
				return InteractionResult.PASS;
			}
			// The off-hand and client-side calls are consumed too, so one click trades at most
			// once and never falls through to vanilla handling.
			if (world.isClientSide() || hand != InteractionHand.MAIN_HAND
					|| !(player instanceof ServerPlayer sp)) {
				return InteractionResult.SUCCESS; // annulé sans ouvrir le menu villageois vanilla
			}
			ItemStack held = sp.getMainHandItem();
			// At least 64 are needed and exactly 64 are taken; for example, a stack of 70 keeps 6
			// and a stack of 63 only gets the hint popup.
			if (held.is(PalaBlocks.PALADIUM_ORE_BLOCK.asItem()) && held.getCount() >= 64) {
				held.shrink(64);
				sp.getInventory().placeItemBackInInventory(new ItemStack(PalaItems.ENDIUM_NUGGET), Prediction.SERVER_ONLY);
				PalaPopup.send(sp, "§6Marché conclu ! Le God Villager disparaît.");
				entity.discard();
			} else {
				PalaPopup.send(sp, "§6God Villager : §7un stack de blocs de paladium contre une pépite d'endium.");
			}
			return InteractionResult.SUCCESS;
		});
	}

	public static boolean spawnNear(ServerPlayer player) {
		ServerLevel level = player.level();
		// nextInt(17) - 8 gives an offset from -8 to 8 on X and Z; Y is replaced by the surface
		// height just after.
		BlockPos base = player.blockPosition().offset(player.getRandom().nextInt(17) - 8, 0,
				player.getRandom().nextInt(17) - 8);
		// Surface height of that column, ignoring leaves.
		BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
		// If that surface is more than 6 blocks above or below the player, for example while
		// underground, the player's own position is used instead.
		if (Math.abs(at.getY() - player.getY()) > 6) {
			at = player.blockPosition();
		}
		Villager villager = EntityTypes.VILLAGER.spawn(level, at, EntitySpawnReason.EVENT);
		// A failed spawn returns false with no tag and no popup.
		if (villager == null) {
			return false;
		}
		villager.addTag(TAG);
		// Keeps it from despawning naturally; its lifetime is handled by the tick handler.
		villager.setPersistenceRequired();
		villager.setCustomName(Component.literal("§6§lGod Villager"));
		villager.setCustomNameVisible(true);
		PalaPopup.send(player, "§6Un God Villager est apparu près de vous !");
		return true;
	}
}
