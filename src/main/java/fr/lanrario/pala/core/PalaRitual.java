/*
 * Runs the endium ritual through Fabric event hooks added by register. A main-hand click on an
 * endium totem calls start. start checks several rules in turn: that no ritual is running there,
 * that the player is chasseur level 20, that there are four altars and four players standing on
 * them, and that the player has 40 powder. It then takes the powder, spawns tagged zombies and
 * stores a Ritual in RUNNING. Death events add tagged victims to the ritual's killed set. Once a
 * second check ends a ritual whose zombies have all died: it kills the altar players and turns the
 * totem into a chest. All state lives in static memory, so after a restart the load hook discards
 * the leftover tagged zombies.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Endium ritual: kill 25 paladium-armored zombies around an endium_totem,
 * after 4 sacrifice altars hold 4 players and 40 powder is spent.
 * Afterwards the altar players are sacrificed and a chest containing one
 * endium nugget replaces the totem.
 */
public final class PalaRitual {
	/**
	 * This is the number of spawn attempts; failed spawns lower the real count, and completion is
	 * measured against the zombies that did spawn.
	 */
	private static final int ZOMBIES = 25;
	private static final int POWDER = 40;

	/**
	 * zombies holds the spawned UUIDs, killed the subset seen dying, and altarPlayers the players
	 * who stood on the altars at the start.
	 */
	private record Ritual(ServerLevel level, BlockPos totem, List<UUID> zombies,
			List<UUID> altarPlayers, Set<UUID> killed) {
	}

	// Altar players who were offline when the sacrifice happened; killed on their next join.
	private static final Set<UUID> PENDING_SACRIFICE = new HashSet<>();
	/**
	 * Kept in memory only, keyed by the dimension and immutable totem position.
	 */
	private static final Map<GlobalPos, Ritual> RUNNING = new HashMap<>();

	private PalaRitual() {
	}

	public static void register() {
		// "pala_ritual" entities not bound to a running ritual are discarded.
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			// This runs on every entity load, such as a chunk reload, so a tagged zombie that no
			// running ritual lists is removed.
			if (entity.entityTags().contains("pala_ritual")
					&& RUNNING.values().stream().noneMatch(r -> r.zombies().contains(entity.getUUID()))) {
				entity.discard();
			}
		});

		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			// Client-side and off-hand uses pass through; only the server's main-hand call acts.
			if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
			if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return InteractionResult.PASS;
			if (sl.getBlockState(hit.getBlockPos()).is(PalaBlocks.ENDIUM_TOTEM)) {
				start(sp, sl, hit.getBlockPos().immutable());
				// SUCCESS is returned even when start refuses, so a click on a totem never falls
				// through to other handling.
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		});

		ServerLivingEntityEvents.AFTER_DEATH.register((victim, source) -> {
			if (!victim.entityTags().contains("pala_ritual")) return;
			// killed is a set, so a UUID reported twice still counts once.
			for (Ritual r : RUNNING.values()) if (r.zombies().contains(victim.getUUID())) r.killed().add(victim.getUUID());
		});

		// Pending sacrifice: an altar player who was offline is killed on reconnection (once).
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			if (PENDING_SACRIFICE.remove(handler.player.getUUID())) {
				// The kill is scheduled on the server thread rather than run inside the join
				// callback.
				server.execute(() -> handler.player.kill(handler.player.level()));
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Rituals are checked once every 20 ticks.
			if (server.getTickCount() % 20 != 0 || RUNNING.isEmpty()) return;
			// Iterating over a copy lets check remove finished rituals from RUNNING safely.
			new ArrayList<>(RUNNING.values()).forEach(PalaRitual::check);
		});
	}

	private static void start(ServerPlayer sp, ServerLevel level, BlockPos totem) {
		// The key pairs dimension and position, so a totem at the same coordinates in another
		// dimension runs its own ritual.
		if (RUNNING.containsKey(GlobalPos.of(level.dimension(), totem))) {
			PalaPopup.send(sp, "§cLe rituel est déjà en cours : tuez les zombies !");
			return;
		}
		if (PalaJobs.levelOf(sp, "chasseur") < 20) {
			PalaPopup.send(sp, "§cRituel d'endium : chasseur niveau 20 requis.");
			return;
		}
		// 4 sacrifice altars around the totem.
		List<BlockPos> altars = new ArrayList<>();
		// The box reaches 6 blocks sideways and 2 up or down. More than four altars is accepted.
		// immutable() is needed because betweenClosed reuses one mutable position.
		for (BlockPos p : BlockPos.betweenClosed(totem.offset(-6, -2, -6), totem.offset(6, 2, 6))) {
			if (level.getBlockState(p).is(PalaBlocks.SACRIFICE_ALTAR)) altars.add(p.immutable());
		}
		if (altars.size() < 4) {
			PalaPopup.send(sp, "§cIl faut 4 autels de sacrifice autour du totem (" + altars.size() + " / 4).");
			return;
		}
		// 4 players standing on altars.
		List<UUID> onAltars = new ArrayList<>();
		for (BlockPos altar : altars) {
			for (ServerPlayer p : level.players()) {
				// A player counts when standing on an altar block. Each UUID is added once, so one
				// player can't fill two altars. The officiant may be one of the four.
				if ((p.blockPosition().below().equals(altar) || p.blockPosition().equals(altar.above()))
						&& !onAltars.contains(p.getUUID())) onAltars.add(p.getUUID());
			}
		}
		if (onAltars.size() < 4) {
			PalaPopup.send(sp, "§cQuatre joueurs doivent se tenir sur les autels (" + onAltars.size() + " / 4).");
			return;
		}
		// 40 powder, consumed from the officiant.
		if (sp.getInventory().countItem(PalaItems.PERLINPINPIN_POWDER) < POWDER) {
			PalaPopup.send(sp, "§cIl faut " + POWDER + " poudres de perlimpinpin.");
			return;
		}
		int left = POWDER;
		// Powder is taken slot by slot until 40 are gone: 30 in one slot and 20 in a later one
		// empties the first and leaves 10 in the second.
		for (int i = 0; i < sp.getInventory().getContainerSize() && left > 0; i++) {
			ItemStack st = sp.getInventory().getItem(i);
			if (st.is(PalaItems.PERLINPINPIN_POWDER)) {
				int take = Math.min(left, st.getCount());
				st.shrink(take);
				left -= take;
			}
		}

		// Spawn the paladium-armored zombies.
		List<UUID> zombies = new ArrayList<>();
		for (int i = 0; i < ZOMBIES; i++) {
			// Zombies appear one block above the totem level, within 4 blocks of it on x and z.
			BlockPos p = totem.offset(level.getRandom().nextInt(9) - 4, 1, level.getRandom().nextInt(9) - 4);
			Zombie z = EntityTypes.ZOMBIE.spawn(level, p, EntitySpawnReason.EVENT);
			// Failed spawns are skipped. If none spawn at all, the ritual completes on the next
			// check, because 0 kills are not fewer than 0 zombies.
			if (z == null) continue;
			z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(PalaItems.PALADIUM_HELMET));
			z.setItemSlot(EquipmentSlot.CHEST, new ItemStack(PalaItems.PALADIUM_CHESTPLATE));
			z.setItemSlot(EquipmentSlot.LEGS, new ItemStack(PalaItems.PALADIUM_LEGGINGS));
			z.setItemSlot(EquipmentSlot.FEET, new ItemStack(PalaItems.PALADIUM_BOOTS));
			for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
					EquipmentSlot.LEGS, EquipmentSlot.FEET}) z.setDropChance(slot, 0);
			z.setPersistenceRequired();
			// The tag is how the load and death hooks recognise ritual zombies.
			z.addTag("pala_ritual");
			zombies.add(z.getUUID());
		}
		RUNNING.put(GlobalPos.of(level.dimension(), totem), new Ritual(level, totem, zombies, onAltars, new HashSet<>()));
		for (UUID id : onAltars) {
			ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
			// The message gives the number of zombies actually spawned.
			if (p != null) PalaPopup.send(p, "§5Le rituel d'endium commence : tuez les " + zombies.size() + " zombies !");
		}
	}

	private static void check(Ritual ritual) {
		if (ritual.killed().size() < ritual.zombies().size()) return;
		// The ritual is removed before the totem test, so a ritual whose totem was broken ends
		// without a sacrifice or a chest.
		RUNNING.remove(GlobalPos.of(ritual.level().dimension(), ritual.totem()));
		if (!ritual.level().getBlockState(ritual.totem()).is(PalaBlocks.ENDIUM_TOTEM)) return;

		// Sacrifice the altar players.
		for (UUID id : ritual.altarPlayers()) {
			ServerPlayer p = ritual.level().getServer().getPlayerList().getPlayer(id);
			// Online players who are already dead are neither killed nor queued.
			if (p != null && p.isAlive()) {
				PalaPopup.send(p, "§5Le sacrifice est accompli.");
				p.kill(ritual.level());
			} else if (p == null) {
				// Player offline: queue their death for reconnection.
				PENDING_SACRIFICE.add(id);
			}
		}
		// The totem becomes a chest holding an endium nugget.
		ritual.level().setBlock(ritual.totem(), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
		if (ritual.level().getBlockEntity(ritual.totem()) instanceof ChestBlockEntity chest) {
			// The nugget goes into slot 13 of the new chest.
			chest.setItem(13, new ItemStack(PalaItems.ENDIUM_NUGGET));
		}
	}
}
