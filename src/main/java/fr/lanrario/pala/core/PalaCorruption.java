package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaEffects;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Corruption : une contamination transmissible. Les coups (mêlée ou projectiles)
 * d'un mob corrompu infligent l'effet de même nom ; il ronge la santé sans jamais
 * tuer, jusqu'à ce que l'on soit immunisé.
 * Les mobs corrompus lâchent le butin de la table {@code pala:entities/corrupted_mob}.
 */
public final class PalaCorruption {
	public static final String TAG = "pala_corrupted";
	public static final String NATURAL_TAG = "pala_natural_spawn";

	private static final double SPAWN_CHANCE = 0.04;
	/** Amplificateur max d'exposition (0 = I … 3 = IV). */
	private static final int MAX_LEVEL = 3;
	/** Durée de base 15 s ; chaque niveau ajoute 5 s. */
	private static final int EXPOSURE_TICKS = 15 * 20;
	private static final ResourceKey<LootTable> LOOT =
			ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("pala", "entities/corrupted_mob"));

	private PalaCorruption() {
	}

	/**
	 * L'effet de Corruption : 1 point de dégâts magiques toutes les 2,5 s, plus
	 * souvent à chaque niveau (au mieux chaque seconde), sans jamais descendre
	 * sous 1 PV. Un porteur immunisé ({@link #isImmune}) en est débarrassé.
	 */
	public static final class CorruptionEffect extends MobEffect {
		public CorruptionEffect() {
			super(MobEffectCategory.HARMFUL, 0x5B2A86);
		}

		@Override
		public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
			// The check interval shrinks by 10 ticks per level: amplifier 0 every 50 ticks (2.5
			// s), 1 every 40, 2 every 30, 3 every 20 (1 s). The 20-tick floor only matters above
			// amplifier 3.
			return duration % Math.max(20, 50 - 10 * amplifier) == 0;
		}

		@Override
		public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
			// Returning false here makes the game remove the effect.
			if (isImmune(entity)) {
				return false; // l'immunité retire aussi l'effet déjà actif
			}
			// Damage is only dealt above 1 health, so a 1-point tick never kills.
			if (entity.getHealth() > 1f) {
				entity.hurtServer(level, level.damageSources().magic(), 1f);
			}
			// True keeps the effect running even when no damage was dealt.
			return true; // jamais la mort, même à vide
		}
	}

	/** L'armure symbiotique complète arrête net l'infection. */
	public static boolean hasFullSymbiotic(LivingEntity entity) {
		return entity.getItemBySlot(EquipmentSlot.HEAD).is(PalaItems.SYMBIOTIC_HELMET)
				&& entity.getItemBySlot(EquipmentSlot.CHEST).is(PalaItems.SYMBIOTIC_CHESTPLATE)
				&& entity.getItemBySlot(EquipmentSlot.LEGS).is(PalaItems.SYMBIOTIC_LEGGINGS)
				&& entity.getItemBySlot(EquipmentSlot.FEET).is(PalaItems.SYMBIOTIC_BOOTS);
	}

	/** Immunisé : effet d'immunité, armure symbiotique complète, ou mob corrompu lui-même. */
	public static boolean isImmune(LivingEntity entity) {
		return entity.hasEffect(PalaEffects.CORRUPT_IMMUNE) || PalaCorruption.hasFullSymbiotic(entity) || isCorrupted(entity);
	}

	/**
	 * Une cible a bel et bien été touchée : inflige la Corruption ou, si elle
	 * l'avait déjà, la monte d'un niveau. Créatif et spectateur ne tombent
	 * jamais dedans.
	 */
	public static void expose(LivingEntity entity) {
		if (isImmune(entity)) {
			return;
		}
		// Checked after immunity, so creative and spectator players are never infected.
		if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
			return;
		}
		var existing = entity.getEffect(PalaEffects.CORRUPTION);
		// New infection starts at 0; each re-exposure raises the amplifier by one, capped at
		// MAX_LEVEL. Example: existing II (amplifier 1) becomes III (amplifier 2).
		// Read before addEffect, which updates the existing instance in place.
		int before = existing == null ? -1 : existing.getAmplifier();
		int level = existing == null ? 0 : Math.min(MAX_LEVEL, existing.getAmplifier() + 1);
		// Duration is 300 ticks plus 100 per level, so level 0 lasts 15 s and level 3 lasts 30 s.
		// Re-exposure at the cap only refreshes the duration.
		entity.addEffect(new MobEffectInstance(PalaEffects.CORRUPTION, EXPOSURE_TICKS + 100 * level, level));
		// The popup is sent only for a new infection or a real level increase. Refreshes at the
		// cap stay silent.
		if (entity instanceof ServerPlayer sp && (existing == null || level > before)) {
			PalaPopup.send(sp, "§5Corruption " + toRoman(level) + " §7: cherchez une immunité !");
		}
	}

	/** Niveau romain (0 → I … 3 → IV). */
	private static String toRoman(int level) {
		return switch (level) {
			case 0 -> "I";
			case 1 -> "II";
			case 2 -> "III";
			default -> "IV";
		};
	}

	public static boolean isCorrupted(Entity entity) {
		// Null-safe because damage sources and arrows may have no owner entity.
		return entity != null && entity.entityTags().contains(TAG);
	}

	private static boolean corruptible(Entity entity) {
		var type = entity.getType();
		return type == EntityTypes.ZOMBIE || type == EntityTypes.SKELETON || type == EntityTypes.SLIME;
	}

	/** Transforme un mob vanilla en sa version corrompue (tag, stats, nom). */
	public static void corrupt(Mob mob) {
        String name;
        double damage, health;
        var type = mob.getType();
		if (type == EntityTypes.SKELETON) {
            health = 40;
            damage = 7;
            name = "Squelette corrompu";
		} else if (type == EntityTypes.SLIME) {
            health = 30;
            damage = 9;
            name = "Slime corrompu";
			if (mob instanceof Slime slime) {
				// Resizing a slime rewrites its health and damage attributes, so it must come
				// before the setBase calls below.
				slime.setSize(2, true);
			}
		} else {
            health = 40;
            damage = 8;
            name = "Zombie corrompu";
		}
		// This tag is the only marker isCorrupted reads.
		mob.addTag(TAG);
		setBase(mob, Attributes.MAX_HEALTH, health);
		setBase(mob, Attributes.ATTACK_DAMAGE, damage);
		// Set after raising max health, since health cannot exceed the maximum in force.
		mob.setHealth((float) health);
		mob.setCustomName(Component.literal(name).withStyle(ChatFormatting.DARK_PURPLE));
	}

	private static void setBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
		AttributeInstance instance = entity.getAttribute(attribute);
		// Mobs without this attribute are left unchanged.
		if (instance != null) {
			instance.setBaseValue(value);
		}
	}

	private static void dropLoot(ServerLevel level, LivingEntity mob, DamageSource source) {
		LootTable table = level.getServer().reloadableRegistries().getLootTable(LOOT);
		LootParams.Builder builder = new LootParams.Builder(level)
				.withParameter(LootContextParams.THIS_ENTITY, mob)
				.withParameter(LootContextParams.ORIGIN, mob.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, source)
				.withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
				.withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
		// Added only for player kills, so player-only loot conditions fail for other deaths.
		if (source.getEntity() instanceof Player player) {
			builder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player);
		}
		for (ItemStack stack : table.getRandomItems(builder.create(LootContextParamSets.ENTITY))) {
			level.addFreshEntity(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(), stack));
		}
	}

	private static int summon(CommandSourceStack source, EntityType<? extends Mob> type) {
		ServerLevel level = source.getLevel();
		// Spawning can fail and return null, for example at an invalid position.
		Mob mob = type.spawn(level, BlockPos.containing(source.getPosition()), EntitySpawnReason.COMMAND);
		if (mob == null) {
			source.sendFailure(Component.literal("Invocation impossible ici."));
			return 0;
		}
		corrupt(mob);
		// True also broadcasts the message to other operators.
		source.sendSuccess(() -> Component.literal("Mob corrompu invoqué : " + mob.getUUID()), true);
		return 1;
	}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> {
			var summon = Commands.literal("summon");
			summon.then(Commands.literal("zombie").executes(c -> summon(c.getSource(), EntityTypes.ZOMBIE)));
			summon.then(Commands.literal("skeleton").executes(c -> summon(c.getSource(), EntityTypes.SKELETON)));
			summon.then(Commands.literal("slime").executes(c -> summon(c.getSource(), EntityTypes.SLIME)));
			dispatcher.register(Commands.literal("corruption")
					.requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
					.then(summon));
		});

		// Mobs naturels : le tag NATURAL_TAG est retiré au chargement ; la nuit,
		// une faible chance de les convertir en version corrompue.
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			// The tag is removed before the roll, so a mob gets exactly one 4 % chance, on its
			// first load only.
			if (entity.entityTags().contains(NATURAL_TAG)) {
				entity.removeTag(NATURAL_TAG);
				if (entity instanceof Mob mob
						&& corruptible(mob)
						&& !isCorrupted(mob)
						&& world.isDarkOutside()
						&& ThreadLocalRandom.current().nextDouble() < SPAWN_CHANCE) {
					corrupt(mob);
				}
			} else if (entity instanceof Slime slime && isCorrupted(slime)) {
				// stats ré-appliquées aux slimes corrompus à chaque chargement
				setBase(slime, Attributes.MAX_HEALTH, 30);
				setBase(slime, Attributes.ATTACK_DAMAGE, 9);
			} else if (entity instanceof AbstractArrow arrow && isCorrupted(arrow.getOwner())) {
				arrow.setBaseDamage(4.3d);
			}
		});

		// Une créature corrompue inflige l'infection à ce qu'elle blesse,
		// projectiles compris (la source désigne alors le tireur).
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
			// Fully blocked hits (nothing taken) do not infect. The source entity is the shooter
			// for projectiles.
			if (taken > 0 && isCorrupted(source.getEntity()) && !isCorrupted(entity)) {
				expose(entity);
			}
		});

		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (isCorrupted(entity) && entity.level() instanceof ServerLevel level) {
				dropLoot(level, entity, source);
			}
		});

		// Minerai corrompu cassé par le joueur : exposition directe.
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) -> {
			// Client-side breaks are ignored so exposure runs once, on the server.
			if (!world.isClientSide() && state.is(PalaBlocks.CORRUPTED_ORE)) {
				expose(player);
			}
		});
	}

	/** Purifite, du simple au divin. */
	public static Item[] purifiteChain() {
		// A fresh array on each call, ordered from lowest to highest tier. Callers may change it
		// freely.
		return new Item[]{
				PalaItems.PURIFITE_IMPERFECT, PalaItems.PURIFITE_MEDIUM, PalaItems.PURIFITE_NORMAL,
				PalaItems.PURIFITE_AWESOME, PalaItems.PURIFITE_PERFECT, PalaItems.PURIFITE_DIVINE};
	}
}
