/*
 * Runs the server-side effects of right-clicking with mod items: item use in the air, use on a
 * block and use on an entity, all hooked into Fabric event callbacks by register, which must run
 * during mod initialisation for any of this to happen. Each handler compares the held item by
 * identity and runs one branch, which usually applies a cooldown, costs durability or consumes one
 * item, then applies the effect. STICK_JUMPERS is the only mutable state; stickJump writes it and
 * the ALLOW_DAMAGE listener reads and clears it, so a jump stick grants a one-time fall-damage
 * pardon. Block scans (dynamite, spawner finder, chunk analyser) are static helpers that report
 * through PalaPopup messages.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.item.SoulStoneItem;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in static
 * fields.
 */
public final class PalaItemUseEvents {
	private PalaItemUseEvents() {}

	/**
	 * Registers four listeners. The damage listener returns false to cancel damage; it only acts
	 * on fall damage to an entity that has a STICK_JUMPERS entry, and it removes that entry on the
	 * first fall, so each jump pardons at most one fall. Example: jump at tick 1000 stores 1200; a
	 * landing at 1050 gives 1200 < 1050 false and is cancelled, while a landing at 1300 hurts
	 * normally. Other damage types leave the entry in place.
	 */
	public static void register() {
		UseItemCallback.EVENT.register(PalaItemUseEvents::onUseItem);
		UseBlockCallback.EVENT.register(PalaItemUseEvents::onUseBlock);
		UseEntityCallback.EVENT.register(PalaItemUseEvents::onUseEntity);
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((e, source, amt) -> {
			Long until = STICK_JUMPERS.get(e.getUUID());
			if (until != null && source.is(DamageTypeTags.IS_FALL)) {
				STICK_JUMPERS.remove(e.getUUID());
				return until < e.level().getGameTime();
			}
			return true;
		});
	}

	/**
	 * Maps each of the four mod seeds to its first-stage crop block and returns null for any other
	 * item, including a null item. onUseBlock uses it both to plant and to decide whether the
	 * player holds a seed.
	 */
	public static Block palaCropFor(Item item) {
		if (item == PalaItems.FIKUTSI_SEEDS) return PalaBlocks.FIKUTSI_STAGE0;
		if (item == PalaItems.KIWANO_SEEDS) return PalaBlocks.KIWANO_STAGE0;
		if (item == PalaItems.OKAMI_SEEDS) return PalaBlocks.OKAMI_STAGE0;
		if (item == PalaItems.ORANGE_BLUE_SEEDS) return PalaBlocks.ORANGE_BLUE_STAGE0;
		return null;
	}

	/**
	 * Entity UUID to game-tick deadline for the fall-damage pardon. Entries are only removed when
	 * that entity takes fall damage.
	 */
	private static final java.util.Map<java.util.UUID, Long> STICK_JUMPERS = new ConcurrentHashMap<>();

	/**
	 * Keeps horizontal velocity and replaces vertical velocity with up times the player's jump
	 * factor. The motion packet is needed because player movement is simulated on the client,
	 * which would otherwise ignore the server-side change. The pardon lasts 200 ticks, which is 10
	 * s at 20 ticks per second.
	 */
	private static void stickJump(ServerPlayer sp, ServerLevel sl, double up) {
		Vec3 v = sp.getDeltaMovement();
		up *= fr.lanrario.pala.core.PalaSpells.jumpFactor(sp);
		sp.setDeltaMovement(v.x, up, v.z);
		sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
		STICK_JUMPERS.put(sp.getUUID(), sl.getGameTime() + 200);
	}

	private static void damageShockwave(ServerPlayer sp, ServerLevel sl) {
		// Wave sweeping along the look direction: everything inside this cone
		// takes damage and is knocked away, like pushing a wall forward.
		Vec3 look = sp.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
		// The box reaches 5 blocks out from the player's hitbox; the exact radius and cone tests
		// below narrow it down.
		for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
				sp.getBoundingBox().inflate(5),
				x -> x != sp && x.isAlive() && !x.isSpectator())) {
			Vec3 to = e.position().subtract(sp.position()).multiply(1, 0, 1);
			double dist = to.length();
			// Horizontal distance only, because y is zeroed. The box corners lie beyond 5 blocks,
			// and an entity standing on the same column has no direction to normalise, so both
			// cases are skipped.
			if (dist > 5 || to.lengthSqr() < 1.0e-4) continue;
			// A dot product of at least 0.5 keeps entities within 60 degrees either side of the
			// look direction; one standing directly to the side scores 0 and is skipped.
			if (to.normalize().dot(look) < 0.5) continue;
			// One point of magic damage, credited to the player.
			e.hurtServer(sl, sl.damageSources().indirectMagic(sp, sp), 1.0f);
			Vec3 push = to.normalize().scale(1.2);
			// Knockback pushes 1.2 horizontally away from the player and always lifts 0.82,
			// whatever the entity's current motion.
			e.setDeltaMovement(push.x, 0.82, push.z);
			// As in stickJump, a hit player's client only sees the new velocity through this
			// packet.
			if (e instanceof ServerPlayer hit) hit.connection.send(new ClientboundSetEntityMotionPacket(hit));
		}
		// Particles are centred 2 blocks ahead along the flattened look direction, at chest
		// height.
		Vec3 front = sp.position().add(look.scale(2.0));
		sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
				front.x, sp.getY() + 1.0, front.z, 6, 1.5, 0.3, 1.5, 0.0);
	}

	/**
	 * Checks the soul stone first on both sides, for any Mob, and returns SUCCESS there so vanilla
	 * interaction doesn't run; only the server captures or warns. The endium nametag branch is
	 * server-only, skips players, and needs a stack renamed at an anvil.
	 */
	private static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand,
	                                             Entity target, net.minecraft.world.phys.EntityHitResult hit) {
		if (target instanceof Mob mob && (player.getItemInHand(hand).is(PalaItems.SOUL_STONE)
				|| player.getItemInHand(hand).is(PalaItems.SOUL_STONE_FULL))) {
			if (player instanceof ServerPlayer sp) {
				if (sp.getItemInHand(hand).is(PalaItems.SOUL_STONE))
					SoulStoneItem.capture(sp, hand, mob);
				else
					PalaPopup.send(sp, "§cCette pierre contient deja une ame.");
			}
			return InteractionResult.SUCCESS;
		}
		if (level.isClientSide() || !(player instanceof ServerPlayer sp)
				|| !(target instanceof LivingEntity living) || target instanceof ServerPlayer) {
			return InteractionResult.PASS;
		}
		ItemStack stack = sp.getItemInHand(hand);
		if (!stack.is(PalaItems.ENDIUM_NAMETAG)) return InteractionResult.PASS;
		Component name = stack.getCustomName();
		if (name == null) {
			PalaPopup.send(sp, "§cRenommez l'etiquette en enclume d'abord.");
			return InteractionResult.PASS;
		}
		// The player's tagged list is looked up by their UUID string inside their own data and
		// created on first use.
		PalaStorage store = PalaStorage.get();
		List<String> tagged = store.data(sp.getUUID()).endiumTags
				.computeIfAbsent(sp.getUUID().toString(), k -> new ArrayList<>());
		String id = target.getUUID().toString();
		// Re-tagging an entity already in the list renames it without touching the list. A new one
		// evicts the oldest entries until the list holds fewer than 3, so each player keeps at
		// most 3 named entities.
		if (!tagged.contains(id)) {
			while (tagged.size() >= 3) {
				String old = tagged.remove(0);
				// Clearing an evicted name searches every level, but getEntity only finds loaded
				// entities, so an unloaded one keeps its name.
				for (ServerLevel sl : sp.level().getServer().getAllLevels()) {
					Entity e = sl.getEntity(UUID.fromString(old));
					if (e instanceof LivingEntity old2) old2.setCustomName(null);
				}
			}
			tagged.add(id);
			// Only list changes are saved here; the names themselves live on the entities.
			store.markDirty();
		}
		living.setCustomName(name);
		living.setCustomNameVisible(true);
		// One tag is consumed for each naming, including a rename of an entity that is already
		// tracked.
		stack.shrink(1);
		return InteractionResult.SUCCESS;
	}

	/**
	 * ambient=false and visible=false, so these effects show no particles. Amplifier 0 means level
	 * I.
	 */
	private static void effect(Player p, Holder<MobEffect> effect, int ticks, int amp) {
		p.addEffect(new MobEffectInstance(effect, ticks, amp, false, false));
	}

	/**
	 * Shared cost of using a stick: the cooldown comes from the config by key, defaulting to 30 s,
	 * and is converted to ticks (30 → 600). One durability is spent and a sound plays at the
	 * player's block. Callers test isOnCooldown before calling.
	 */
	private static void stickBaseline(ServerPlayer sp, ServerLevel sl, InteractionHand hand, String key) {
		ItemStack stack = sp.getItemInHand(hand);
		int secs = PalaConfig.get().stickCooldowns.getOrDefault(key, 30);
		sp.getCooldowns().addCooldown(stack, secs * 20);
		stack.hurtAndBreak(1, sp, hand);
		BlockPos p = sp.blockPosition();
		sl.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.NEUTRAL, 1.0f, 1.0f);
	}

	/**
	 * Server-only chain of item identity checks. Many branches return PASS after applying their
	 * effect, which lets later listeners and normal item use still run; a few return SUCCESS to
	 * stop processing.
	 */
	private static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
		if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
		ServerLevel sl = sp.level();
		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty()) return InteractionResult.PASS;
		Item item = stack.getItem();
		if (item == PalaItems.HEAL_STICK) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			stickBaseline(sp, sl, hand, "heal_stick");
			// 6 health points, three hearts.
			sp.heal(6);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.HYPER_JUMP_STICK) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			stickBaseline(sp, sl, hand, "hyper_jump_stick");
			// Upward velocity before the jump factor: 2.3 for the hyper stick against 0.92 for the
			// plain jump stick.
			stickJump(sp, sl, 2.3);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.JUMP_STICK) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			stickBaseline(sp, sl, hand, "jump_stick");
			stickJump(sp, sl, 0.92);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.DAMAGE_STICK) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			stickBaseline(sp, sl, hand, "damage_stick");
			damageShockwave(sp, sl);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.SPEED_STICK) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			stickBaseline(sp, sl, hand, "speed_stick");
			// Amplifier 2 means Speed III for 60 ticks (3 s).
			effect(sp, MobEffects.SPEED, 60, 2);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.STICK_OF_GOD) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			stickBaseline(sp, sl, hand, "stick_of_god");
			effect(sp, MobEffects.SPEED, 60, 4);
			effect(sp, MobEffects.STRENGTH, 80, 2);
			effect(sp, MobEffects.SATURATION, 240, 1);
			effect(sp, MobEffects.REGENERATION, 60, 0);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.STRENGHT_STICK) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			// Same as the other sticks, but with the wither shoot sound.
			int secs = PalaConfig.get().stickCooldowns.getOrDefault("strenght_stick", 30);
			sp.getCooldowns().addCooldown(stack, secs * 20);
			stack.hurtAndBreak(1, sp, hand);
			BlockPos p = sp.blockPosition();
			sl.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.NEUTRAL, 1.0f, 1.0f);
			effect(sp, MobEffects.STRENGTH, 60, 2);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.XP_BERRIES) {
			// Spawns orbs worth 38 points at the player; the compressed berry below gives 342.
			ExperienceOrb.award(sp.level(), sp.position(), 38);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.COMPRESSED_XP_BERRY) {
			ExperienceOrb.award(sp.level(), sp.position(), 342);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.CANDY_GREEN) {
			// Each coloured candy gives 50000 XP to one fixed job key.
			PalaJobs.addXp(sp, "fermier", 50000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.CANDY_YELLOW) {
			PalaJobs.addXp(sp, "mineur", 50000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.CANDY_BLUE) {
			PalaJobs.addXp(sp, "chasseur", 50000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.CANDY_PINK) {
			PalaJobs.addXp(sp, "alchimiste", 50000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.CANDY) {
			List<String> jobs = PalaJobs.JOBS;
			// Picks one job uniformly at random for half the usual amount. PalaJobs.JOBS must be
			// non-empty here and in the JOB_CANDY branch.
			PalaJobs.addXp(sp, jobs.get(sp.getRandom().nextInt(jobs.size())), 25000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.JOB_CANDY) {
			String lowest = PalaJobs.JOBS.get(0);
			for (String j : PalaJobs.JOBS)
				if (PalaJobs.xpOf(sp, j) < PalaJobs.xpOf(sp, lowest)) lowest = j;
			PalaJobs.addXp(sp, lowest, 50000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.CANDY_RAINBOW) {
			// Rainbow: XP for every job at once.
			for (String j : PalaJobs.JOBS)
				PalaJobs.addXp(sp, j, 50000.0);
			stack.shrink(1);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.HANG_GLIDER) {
			// Reapplied on each use: 5 ticks of Slow Falling and a single tick of Resistance at
			// amplifier 5.
			effect(sp, MobEffects.SLOW_FALLING, 5, 0);
			effect(sp, MobEffects.RESISTANCE, 1, 5);
			return InteractionResult.PASS;
		}
		if (item == PalaItems.STATS_STONE) {
			int n = sl.getServer().getPlayerCount();
			// The plural "s" is added only when n > 1, so 0 and 1 read as singular.
			PalaPopup.send(sp, "§6[Stats] §7" + n + " joueur" + (n > 1 ? "s" : "")
					+ " connecte" + (n > 1 ? "s" : "") + ".");
			return InteractionResult.SUCCESS;
		}
		if (item == PalaItems.FLASK) {
			// drinkFlask decides whether anything happened; only a true result stops further
			// processing.
			if (PalaJobs.drinkFlask(sp, stack)) return InteractionResult.SUCCESS;
			return InteractionResult.PASS;
		}
		if (item == PalaItems.SPAWNER_FINDER) {
			// The level check comes before the cooldown check, so an under-levelled player gets
			// the message even while the item is on cooldown.
			if (PalaJobs.levelOf(sp, "chasseur") < 10) {
				PalaPopup.send(sp, "§cChasseur niveau 10 requis.");
				return InteractionResult.PASS;
			}
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			scanSpawners(sp, sl, sp.blockPosition());
			// 100 ticks is a 5 s cooldown, set only after a scan has run.
			sp.getCooldowns().addCooldown(stack, 100);
			stack.hurtAndBreak(1, sp, hand);
			return InteractionResult.SUCCESS;
		}
		if (item == PalaItems.CAPTURE_STONE_FULL) {
			// The captured entity type id is stored as a string under "pala:capture" in the
			// stack's custom data; a missing key reads as an empty string.
			String typeId = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
					net.minecraft.world.item.component.CustomData.EMPTY)
					.copyTag().getString("pala:capture").orElse("");
			if (typeId.isEmpty()) {
				PalaPopup.send(sp, "§cPierre vide (aucune ame).");
				return InteractionResult.PASS;
			}
			Vec3 eyeStart = sp.getEyePosition();
			Vec3 look = sp.getLookAngle();
			// The ray runs 32 blocks along the look direction, stops at block outlines and passes
			// through fluids.
			Vec3 eyeEnd = eyeStart.add(look.x * 32, look.y * 32, look.z * 32);
			net.minecraft.world.phys.BlockHitResult lh = sl.clip(new net.minecraft.world.level.ClipContext(
					eyeStart, eyeEnd, net.minecraft.world.level.ClipContext.Block.OUTLINE,
					net.minecraft.world.level.ClipContext.Fluid.NONE, sp));
			if (lh.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return InteractionResult.PASS;
			net.minecraft.world.entity.EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
					.getValue(net.minecraft.resources.Identifier.parse(typeId));
			if (type == null) return InteractionResult.PASS;
			// The mob spawns one block above the hit block, whatever face was hit.
			BlockPos spawnPos = lh.getBlockPos().above();
			Entity spawned = type.spawn(sl, spawnPos,
					net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
			if (spawned == null) return InteractionResult.PASS;
			// The full stone is swapped for an empty one only once the spawn succeeded.
			stack.shrink(1);
			sp.addItem(new ItemStack(PalaItems.CAPTURE_STONE_EMPTY, 1));
			return InteractionResult.SUCCESS;
		}
		if (item == PalaItems.DYNAMITE || item == PalaItems.NINJA_DYNAMITE || item == PalaItems.BIG_DYNAMITE) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			Vec3 eyeStart = sp.getEyePosition();
			Vec3 look = sp.getLookAngle();
			Vec3 eyeEnd = eyeStart.add(look.x * 32, look.y * 32, look.z * 32);
			net.minecraft.world.phys.BlockHitResult lh = sl.clip(new net.minecraft.world.level.ClipContext(
					eyeStart, eyeEnd, net.minecraft.world.level.ClipContext.Block.OUTLINE,
					net.minecraft.world.level.ClipContext.Fluid.NONE, sp));
			if (lh.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return InteractionResult.PASS;
			BlockPos target = lh.getBlockPos();
			// The ray ignores fluids, so this checks whether the hit block itself holds fluid,
			// such as a waterlogged block.
			if (!sl.getFluidState(target).isEmpty()) {
				PalaPopup.send(sp, "§cLa dynamite ne fonctionne pas dans l'eau.");
				return InteractionResult.PASS;
			}
			// Big dynamite uses radius 2.5 and the others 1.5. Ninja dynamite only mutes the
			// sound; the particle and damage stay.
			float radius = item == PalaItems.BIG_DYNAMITE ? 2.5f : 1.5f;
			boolean silent = item == PalaItems.NINJA_DYNAMITE;
			explodeDynamite(sp, sl, target, radius, silent);
			// 20 ticks, a 1 s cooldown, then one stick is consumed.
			sp.getCooldowns().addCooldown(stack, 20);
			stack.shrink(1);
			return InteractionResult.SUCCESS;
		}
		if (item == PalaItems.MAGMA_AMULET) {
			// Needs a paladium/endium chestplate in the offhand, without a fire
			// amulet yet, and with a free amulet slot.
			ItemStack off = sp.getOffhandItem();
			boolean plate = off.is(PalaItems.PALADIUM_CHESTPLATE)
					|| off.is(PalaItems.PALADIUM_GREEN_CHESTPLATE)
					|| off.is(PalaItems.ENDIUM_CHESTPLATE);
			if (!plate) {
				PalaPopup.send(sp, "§cTenez un plastron paladium/endium en seconde main.");
				return InteractionResult.PASS;
			}
			// An empty "amulet" value means no amulet has been set yet.
			String has = off.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
					net.minecraft.world.item.component.CustomData.EMPTY)
					.copyTag().getStringOr("amulet", "");
			if (!has.isEmpty()) {
				PalaPopup.send(sp, "§cCe plastron porte déjà une amulette de feu.");
				return InteractionResult.PASS;
			}
			if (!fr.lanrario.pala.item.HunterAmuletItem.hasFreeSlot(sp, off)) {
				PalaPopup.send(sp, "§cPlus de place pour une amulette (enchantement Overwhelmed : +1 place par niveau).");
				return InteractionResult.PASS;
			}
			// Writes the tag into the offhand chestplate's own custom data, then consumes the
			// amulet.
			net.minecraft.world.item.component.CustomData.update(
					net.minecraft.core.component.DataComponents.CUSTOM_DATA, off,
					t -> t.putString("amulet", "magma_amulet"));
			stack.shrink(1);
			PalaPopup.send(sp, "§6[Amulette] §7Resistance au feu incrustee.");
			return InteractionResult.SUCCESS;
		}
		if (item == PalaItems.GRAPPIN) {
			if (sp.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
			Vec3 eyeStart = sp.getEyePosition();
			Vec3 look = sp.getLookAngle();
			Vec3 eyeEnd = eyeStart.add(look.x * 32, look.y * 32, look.z * 32);
			net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(
					eyeStart, eyeEnd, net.minecraft.world.level.ClipContext.Block.OUTLINE,
					net.minecraft.world.level.ClipContext.Fluid.NONE, sp);
			net.minecraft.world.phys.BlockHitResult lh = sl.clip(ctx);
			if (lh.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return InteractionResult.PASS;
			// The destination is the block on the aimed face's side. Either it or the block above
			// it must be air, and the block above must not be solid, or the head would be inside it.
			BlockPos target = lh.getBlockPos().relative(lh.getDirection());
			BlockState above = sl.getBlockState(target.above());
			if ((sl.getBlockState(target).isAir() || above.isAir()) && !above.isSolid()) {
				// Feet land at the centre of the target column, at its bottom edge. Example:
				// target (10, 64, -3) gives (10.5, 64, -2.5).
				Vec3 dest = new Vec3(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
				sp.getCooldowns().addCooldown(stack, 20); // 1 s cooldown per grapple
				stack.hurtAndBreak(1, sp, hand);
				// Vec3.ZERO clears momentum on arrival, and the player's current yaw and pitch are
				// kept.
				sp.teleport(new TeleportTransition(sl, dest, Vec3.ZERO, sp.getYRot(), sp.getXRot(), TeleportTransition.DO_NOTHING));
				sl.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.NEUTRAL, 1.0f, 1.0f);
				return InteractionResult.SUCCESS;
			}
			PalaPopup.send(sp, "§cPas de place pour s'accrocher.");
			return InteractionResult.PASS;
		}
		return InteractionResult.PASS;
	}

	/**
	 * Branches run in a fixed order: area hoes, crop planting, harvesting, bucket, chunk analyser,
	 * sleeping bag. An earlier match returns before later ones are checked.
	 */
	private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
		ServerLevel sl = sp.level();
		BlockPos pos = hit.getBlockPos();
		BlockState state = sl.getBlockState(pos);
		Block block = state.getBlock();
		ItemStack stack = player.getItemInHand(hand);
		Item item = stack.isEmpty() ? null : stack.getItem();

		// Enchanted hoes till a square around the block, Farmer-level gated.
		int hoeSize = 0;
		int neededLevel = 0;
		// Side of the tilled square and the Farmer level each hoe needs.
		if (item == PalaItems.AMETHYST_HOE) { hoeSize = 2; neededLevel = 2; }
		else if (item == PalaItems.TITANE_HOE) { hoeSize = 4; neededLevel = 5; }
		else if (item == PalaItems.PALADIUM_HOE) { hoeSize = 6; neededLevel = 12; }
		else if (item == PalaItems.PALADIUM_GREEN_HOE) { hoeSize = 8; neededLevel = 16; }
		else if (item == PalaItems.ENDIUM_HOE) { hoeSize = 12; neededLevel = 20; }
		if (hoeSize > 0) {
			if (fr.lanrario.pala.core.PalaJobs.levelOf(sp, "fermier") < neededLevel) {
				PalaPopup.send(sp, "§cFermier niveau " + neededLevel + " requis pour cette houe.");
				// FAIL rather than PASS, so the click is stopped instead of passing to normal hoe
				// use.
				return InteractionResult.FAIL;
			}
			int tilled = 0;
			// dx and dz run from 1 - hoeSize to 0, so the clicked block is the +x/+z corner of the
			// square. Example: size 2 covers offsets -1 and 0 on each axis, 4 blocks; endium
			// covers 144.
			for (int dx = 1 - hoeSize; dx <= 0; dx++) {
				for (int dz = 1 - hoeSize; dz <= 0; dz++) {
					// When the hoe breaks, every remaining inner loop exits at once.
					if (stack.isEmpty()) break;
					BlockPos p = pos.offset(dx, 0, dz);
					BlockState s = sl.getBlockState(p);
					Block b = s.getBlock();
					// Tills only grass, dirt, coarse dirt and path blocks that have air above and
					// that the faction check allows. Each tilled block costs one durability.
					if ((b == Blocks.GRASS_BLOCK || b == Blocks.DIRT || b == Blocks.COARSE_DIRT
							|| b == Blocks.DIRT_PATH) && sl.getBlockState(p.above()).isAir()
							&& fr.lanrario.pala.events.PalaFactionProtect.canAct(sp, sl, p)) {
						sl.setBlock(p, Blocks.FARMLAND.defaultBlockState(), 11);
						stack.hurtAndBreak(1, sp, hand);
						tilled++;
					}
				}
			}
			if (tilled > 0) {
				sl.playSound(null, pos.getX(), pos.getY(), pos.getZ(), SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1, 1);
				return InteractionResult.SUCCESS;
			}
			// Nothing tilled gives PASS, so normal hoe use may still act on the clicked block.
			return InteractionResult.PASS;
		}

		// Plant a Pala crop on farmland.
		if (block == Blocks.FARMLAND) {
			Block crop = palaCropFor(item);
			// palaCropFor(null) is null, so an empty hand never plants, and a planted crop needs
			// air above the farmland.
			if (crop != null && sl.getBlockState(pos.above()).isAir()) {
				sl.setBlock(pos.above(), crop.defaultBlockState(), Block.UPDATE_ALL, 512);
				if (!sp.isCreative()) stack.shrink(1);
				return InteractionResult.SUCCESS;
			}
		}
		// Right-clicking a mature crop with the main hand, while not holding
		// a seed, harvests it.
		Block cropBlock = block;
		// Vanilla seeds count too: any block item whose block is a CropBlock.
		boolean holdingSeed = palaCropFor(item) != null
				|| (item instanceof net.minecraft.world.item.BlockItem bi
					&& bi.getBlock() instanceof net.minecraft.world.level.block.CropBlock);
		// Offhand clicks never harvest.
		if (fr.lanrario.pala.events.PalaCropDrops.isMature(cropBlock) && !holdingSeed
				&& hand == InteractionHand.MAIN_HAND) {
			// The block is removed without vanilla drops; PalaCropDrops.drop supplies them from
			// cropBlock, which was read before the block was destroyed.
			sl.destroyBlock(pos, false, sp, 512);
			fr.lanrario.pala.events.PalaCropDrops.drop(sl, pos, cropBlock);
			return InteractionResult.SUCCESS;
		}
		// If the clicked block holds no fluid, the block in front of the clicked face is tested
		// instead.
		BlockPos fluidPos = sl.getFluidState(pos).isEmpty() ? pos.relative(hit.getDirection()) : pos;
		// Only water or lava source blocks the player may act on are removed. It costs one
		// durability and produces no item.
		if (item == PalaItems.EXTRAPOLATED_BUCKET
				&& (sl.getFluidState(fluidPos).is(FluidTags.LAVA) || sl.getFluidState(fluidPos).is(FluidTags.WATER))
				&& sl.getFluidState(fluidPos).isSource()
				&& fr.lanrario.pala.events.PalaFactionProtect.canAct(sp, sl, fluidPos)) {
			BlockState fluidBlock = sl.getBlockState(fluidPos);
			stack.hurtAndBreak(1, sp, hand);
			// A waterlogged block only loses its water; anything else becomes air.
			sl.setBlock(fluidPos, fluidBlock.hasProperty(BlockStateProperties.WATERLOGGED)
					? fluidBlock.setValue(BlockStateProperties.WATERLOGGED, false)
					: Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, 512);
			return InteractionResult.SUCCESS;
		}
		// Works on any clicked block and costs one durability each time.
		if (item == PalaItems.CHUNK_ANALYSER) {
			analyseChunk(sp, sl, pos);
			stack.hurtAndBreak(1, sp, hand);
			return InteractionResult.SUCCESS;
		}
		if (block == PalaBlocks.SLEEPING_BAG) {
			// Respawn is set to the block above the bag in the current dimension, with the
			// player's yaw and zero pitch.
			net.minecraft.world.level.storage.LevelData.RespawnData respawn =
					net.minecraft.world.level.storage.LevelData.RespawnData.of(
							sl.dimension(), pos.above(), sp.getYRot(), 0.0f);
			sp.setRespawnPosition(
					new net.minecraft.server.level.ServerPlayer.RespawnConfig(respawn, false), false);
			PalaPopup.send(sp, "§6[Sac] §7Point de reapparition defini.");
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	/**
	 * Destroys blocks within a sphere of the given radius around center, then deals falloff
	 * damage. The loop bound is ceil(radius): 1.5 gives 2, 2.5 gives 3.
	 */
	static void explodeDynamite(ServerPlayer player, ServerLevel sl, BlockPos center, float radius, boolean silent) {
		int r = (int) Math.ceil(radius);
		for (int x = -r; x <= r; x++) {
			for (int y = -r; y <= r; y++) {
				for (int z = -r; z <= r; z++) {
					// Compares squared integer offsets to radius squared. Radius 1.5 (2.25) keeps
					// sums up to 2, 19 blocks; radius 2.5 (6.25) keeps sums up to 6, 81 blocks.
					if (x * x + y * y + z * z > radius * radius) continue;
					BlockPos p = center.offset(x, y, z);
					BlockState st = sl.getBlockState(p);
					// Blocks holding any fluid, waterlogged ones included, are left alone.
					if (st.isAir() || !sl.getFluidState(p).isEmpty()) continue;
					// Skip unbreakable blocks, obsidian and anvils/enchanting table.
					Block b = st.getBlock();
					// A negative destroy speed marks unbreakable blocks such as bedrock.
					if (st.getDestroySpeed(sl, p) < 0
							|| b == Blocks.OBSIDIAN || b == Blocks.CRYING_OBSIDIAN || b == Blocks.ANVIL
							|| b == Blocks.CHIPPED_ANVIL || b == Blocks.DAMAGED_ANVIL
							|| b == Blocks.ENCHANTING_TABLE) continue;
					if (!fr.lanrario.pala.events.PalaFactionProtect.canAct(player, sl, p)) continue;
					// Drops are kept and the break is credited to the player.
					sl.destroyBlock(p, true, player, 512);
				}
			}
		}
		// Damage nearby entities (players included), scaled by distance.
		for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class,
				new net.minecraft.world.phys.AABB(center).inflate(radius))) {
			// Distance runs from the entity's block position, so it moves in whole-block steps.
			double dist = Math.sqrt(le.blockPosition().distSqr(center));
			// Base damage is 24 for big dynamite (radius above 2) and 12 otherwise, falling
			// linearly to zero at radius + 1. Example: small at distance 1 gives 12 × 0.6 = 7.2;
			// big at distance 2 gives about 10.3.
			float dmg = (float) ((radius > 2.0f ? 24 : 12) * (1.0 - dist / (radius + 1.0)));
			// The box corners can lie beyond radius + 1, where the result is zero or negative and
			// no damage is dealt. The direct source is null; the player is the cause.
			if (dmg > 0) le.hurtServer(sl, le.damageSources().explosion(null, player), dmg);
		}
		if (!silent)
			sl.playSound(null, center.getX(), center.getY(), center.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1, 1);
		sl.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
				center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5, 1, 0, 0, 0, 0);
	}

	/**
	 * Scans every block of the 3×3 chunks around origin's chunk over the full world height and
	 * reports the count and the spawner nearest to origin.
	 */
	static void scanSpawners(ServerPlayer player, ServerLevel sl, BlockPos origin) {
		List<BlockPos> found = new ArrayList<>();
		// Arithmetic shift floors toward negative infinity, so x = -5 gives chunk -1.
		int cx = origin.getX() >> 4;
		int cz = origin.getZ() >> 4;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				// Addition binds tighter than the shift, so this is (cx + dx) × 16, the chunk's
				// lowest block x. Chunk -1 starts at -16.
				int chunkX = cx + dx << 4;
				int chunkZ = cz + dz << 4;
				for (int lx = 0; lx < 16; lx++)
					for (int lz = 0; lz < 16; lz++)
						for (int y = sl.getMinY(); y < sl.getMaxY(); y++) {
							BlockPos p = new BlockPos(chunkX + lx, y, chunkZ + lz);
							if (sl.getBlockState(p).is(Blocks.SPAWNER)) found.add(p.immutable());
						}
			}
		}
		if (found.isEmpty()) {
			PalaPopup.send(player, "§6[Finder] §7Aucun spawner dans les 9 chunks.");
			return;
		}
		BlockPos nearest = found.get(0);
		double nd = nearest.distSqr(origin);
		// Squared distance includes y; on a tie the spawner found first stays.
		for (BlockPos b : found) {
			double d = b.distSqr(origin);
			if (d < nd) { nd = d; nearest = b; }
		}
		PalaPopup.send(player, "§6[Finder] §7" + found.size() + " spawner(s), plus proche en "
				+ nearest.getX() + ", " + nearest.getY() + ", " + nearest.getZ() + ".");
	}

	/**
	 * Counts every non-air block in the clicked block's chunk by registry id and shows the total
	 * and the 10 most common ids.
	 */
	static void analyseChunk(ServerPlayer player, ServerLevel sl, BlockPos pos) {
		java.util.Map<String, Integer> counts = new java.util.HashMap<>();
		int total = 0;
		int startX = (pos.getX() >> 4) << 4;
		int startZ = (pos.getZ() >> 4) << 4;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++)
				for (int y = sl.getMinY(); y < sl.getMaxY(); y++) {
					BlockState s = sl.getBlockState(cursor.set(startX + x, y, startZ + z));
					if (s.isAir()) continue;
					total++;
					String id = BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString();
					counts.merge(id, 1, Integer::sum);
				}
		List<java.util.Map.Entry<String, Integer>> top = new ArrayList<>(counts.entrySet());
		// Sorted by count, highest first. Ties keep HashMap order, which has no defined sequence.
		top.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
		StringBuilder msg = new StringBuilder("§6[Analyseur] §7chunk " + (startX >> 4) + "," + (startZ >> 4)
				+ " : " + total + " blocs");
		int shown = 0;
		for (java.util.Map.Entry<String, Integer> e : top) {
			// The post-increment lets entries 0 to 9 through, then stops at the eleventh.
			if (shown++ >= 10) break;
			msg.append("\n§7- ").append(e.getKey()).append(" x").append(e.getValue());
		}
		PalaPopup.send(player, msg.toString());
	}

	/**
	 * Spawns the stack at the block's centre. The 10-tick pickup delay stops it being picked up at
	 * once.
	 */
	static void drop(ServerLevel sl, BlockPos pos, Item item, int count) {
		ItemEntity ent = new ItemEntity(sl, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
				new ItemStack(item, count));
		ent.setPickUpDelay(10);
		sl.addFreshEntity(ent);
	}
}
