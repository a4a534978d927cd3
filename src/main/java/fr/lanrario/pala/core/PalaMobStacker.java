package fr.lanrario.pala.core;

import com.mojang.serialization.Codec;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.mixin.PalaLivingLootInvoker;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Bucketable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Stack de mobs : des mobs identiques et compatibles fusionnent en une entité unique dont le
 * compteur vit dans la pièce jointe {@link #COUNT} — un seul mob tourne, rien n'est simulé
 * plusieurs fois. Le plus gros stack absorbe les autres (équipement préservé lâché, entité
 * retirée).
 */
public final class PalaMobStacker {
    private PalaMobStacker() {}

    private static final int SCAN_TICKS = 20;

    /** Compteur de stack. Absent = 1. */
    public static final AttachmentType<Integer> COUNT =
            AttachmentRegistry.create(
                    Identifier.fromNamespaceAndPath("pala", "mob_stack"),
                    b -> b.persistent(Codec.INT));

    /**
     * Texte du nom affiché écrit par le stack. Un nom posé autrement (nametag, enclume) ne
     * correspond pas et n'est jamais écrasé.
     */
    public static final AttachmentType<String> LABEL =
            AttachmentRegistry.create(
                    Identifier.fromNamespaceAndPath("pala", "stack_label"),
                    b -> b.persistent(Codec.STRING));

    /** Vue des attachements d'une entité. */
    public static AttachmentTarget at(Entity entity) {
        return (AttachmentTarget) entity;
    }

    /** Taille du stack (min. 1). */
    public static int count(Entity entity) {
        Integer n = at(entity).getAttached(COUNT);
        // A stored zero or negative value reads as 1, so callers subtracting one never reach zero.
        return n == null ? 1 : Math.max(1, n);
    }

    public static boolean hasOwnLabel(Entity entity) {
        Component name = entity.getCustomName();
        return name != null && Objects.equals(at(entity).getAttached(LABEL), name.getString());
    }

    /** Peut-il fusionner avec une autre entité ? {@code mobStackEnabled} est vérifié par les appelants. */
    public static boolean stackable(Mob mob, PalaConfig cfg) {
        // Boss, villageois et mobs en seau ne fusionnent jamais.
        if (mob instanceof EnderDragon || mob instanceof WitherBoss
                || mob instanceof AbstractVillager || mob instanceof Bucketable) {
            return false;
        }
        if (mob.isNoAi() || mob.isBaby() || mob.isPassenger() || mob.isVehicle()
                || mob.isLeashed() || mob.isInvulnerable() || mob.isDeadOrDying()
                || mob.isSaddled()) {
            return false;
        }
        // Les tags seraient perdus à l'absorption.
        if (!mob.entityTags().isEmpty()) {
            return false;
        }
        // Un nom qui ne vient pas du stack (nametag, enclume) exclut le mob.
        if (mob.hasCustomName() && !hasOwnLabel(mob)) {
            return false;
        }
        if (mob instanceof TamableAnimal t && t.isTame()) return false;
        // Tamed camels are not blocked by this rule and are left to the other checks.
        if (mob instanceof AbstractHorse h && h.isTamed() && !(h instanceof Camel)) return false;
        if (mob instanceof OwnableEntity o && o.getOwnerReference() != null) return false;
        if (mob instanceof IronGolem g && g.isPlayerCreated()) return false;
        if (mob instanceof Raider raider && raider.hasActiveRaid()) return false;
        if (mob instanceof PatrollingMonster patrol && patrol.isPatrolLeader()) return false;
        if (mob instanceof InventoryCarrier carrier && !carrier.getInventory().isEmpty()) {
            return false;
        }
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        // A null exclusion list excludes nothing; ids use the "namespace:path" form of the
        // registry key.
        return cfg.mobStackExcluded == null || !cfg.mobStackExcluded.contains(id);
    }

    /** Les mobs à cube ne fusionnent qu'à taille égale. */
    private static boolean sameVariant(Mob a, Mob b) {
        if (a instanceof AbstractCubeMob ca && b instanceof AbstractCubeMob cb) {
            return ca.getSize() == cb.getSize();
        }
        return true;
    }

    /** Fixe la taille du stack ; à 1 ou moins, compteur et label sont effacés. */
    public static void setCount(Mob mob, int n) {
        // Zero and negative counts are handled the same as 1.
        if (n <= 1) {
            at(mob).removeAttached(COUNT);
            if (hasOwnLabel(mob)) {
                // Efface seulement le nom posé par le stack, jamais un nom vanilla.
                mob.setCustomName(null);
                mob.setCustomNameVisible(false);
            }
            at(mob).removeAttached(LABEL);
            return;
        }
        at(mob).setAttached(COUNT, n);
        updateLabel(mob, n);
    }

    /**
     * Affiche le stack par un nom personnalisé (« Zombie ×12 »), visible sous l'entité comme
     * avec un nametag. On n'écrit que si la vue change : réécrire l'identique à chaque scan
     * resynchroniserait tous les clients pour rien.
     */
    private static void updateLabel(Mob mob, int n) {
        Component label = Component.empty().append(mob.getType().getDescription())
                .append(Component.literal(" ×" + n).withStyle(ChatFormatting.GOLD));
        String text = label.getString();
        // Both the shown name and the stored label must match; otherwise the name and label are
        // written again.
        if (mob.getCustomName() != null && text.equals(mob.getCustomName().getString())
                && text.equals(at(mob).getAttached(LABEL))) {
            return;
        }
        mob.setCustomName(label);
        mob.setCustomNameVisible(true);
        at(mob).setAttached(LABEL, text);
    }

    // ---- Scan périodique ----

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PalaMobStacker::tick);

        // Avant la mort du porteur, son label de stack est effacé ; le reste du stack est
        // traité dans AFTER_DEATH.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // The count stays attached here, so afterDeath still sees the full stack. Returning
            // true never cancels the death.
            if (entity instanceof Mob mob && count(mob) > 1 && hasOwnLabel(mob)) {
                mob.setCustomName(null);
                mob.setCustomNameVisible(false);
            }
            return true;
        });
        ServerLivingEntityEvents.AFTER_DEATH.register(PalaMobStacker::afterDeath);

        // Nourrir un animal d'un stack d'au moins 2 : l'interaction vanilla s'applique au
        // porteur puis, s'il entre en amour, le stack fait naître des bébés.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide() || !(world instanceof ServerLevel level)
                    || !(player instanceof ServerPlayer sp)
                    || !(entity instanceof Animal animal)
                    || count(animal) < 2
                    || !PalaConfig.get().mobStackEnabled) {
                return InteractionResult.PASS;
            }
            ItemStack held = sp.getItemInHand(hand);
            if (held.isEmpty() || !animal.isFood(held) || animal.isInLove()) {
                return InteractionResult.PASS;
            }
            Vec3 at = hit != null ? hit.getLocation().subtract(animal.position()) : Vec3.ZERO;
            // interact() applique l'interaction vanilla au porteur.
            InteractionResult result = animal.interact(sp, hand, at);
            // Love was ruled out before interact(), so love now means this feeding started it.
            if (animal.isInLove()) {
                breedStack(level, sp, animal, hand);
            }
            // interact() has already run on the carrier, so a consumed result is returned as is to
            // stop the usual interaction from running again.
            return result.consumesAction() ? result : InteractionResult.PASS;
        });

        // Conversion du porteur : le converti part seul, le reste du stack renaît à côté.
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, params) -> {
            if (count(previous) <= 1) {
                return;
            }
            if (hasOwnLabel(previous)) {
                converted.setCustomName(null);
                converted.setCustomNameVisible(false);
            }
            onSingleLeft(previous);
        });
    }

    /**
     * Le porteur quitte le stack seul : le reste du stack renaît dans un nouveau mob.
     */
    public static void onSingleLeft(Mob mob) {
        int n = count(mob);
        if (n <= 1 || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        at(mob).removeAttached(COUNT);
        spawnReplacement(level, mob, n - 1);
    }

    private static void tick(MinecraftServer server) {
        // The scan runs only on every twentieth server tick, so merges and label refreshes lag by
        // up to one second.
        if (server.getTickCount() % SCAN_TICKS != 0) {
            return;
        }
        PalaConfig cfg = PalaConfig.get();
        for (ServerLevel level : server.getAllLevels()) {
            // Mobs are collected first because scanning discards absorbed mobs and adds
            // replacements, which would otherwise change the entity collection while it is being
            // iterated.
            List<Mob> mobs = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Mob mob && mob.isAlive()) {
                    mobs.add(mob);
                }
            }
            for (Mob mob : mobs) {
                try {
                    scan(level, mob, cfg);
                } catch (RuntimeException ex) {
                    // Une entité qui jette ne doit pas interrompre tout le scan.
                    Pala.LOGGER.warn("[LanraRio] Mob stacker : {} ignoré ({})", mob, ex.toString());
                }
            }
        }
    }

    private static void scan(ServerLevel level, Mob mob, PalaConfig cfg) {
        // A mob absorbed earlier in the same pass is still in the list but is no longer alive, so
        // it is skipped here.
        if (!mob.isAlive()) return;
        int n = count(mob);
        // Nom posé sur un stack par un autre moyen : ce mob redevient seul et le reste
        // renaît à côté.
        if (n > 1 && mob.hasCustomName() && !hasOwnLabel(mob)) {
            // The count is removed before spawning the replacement, so this mob reads as a single
            // mob and the other n - 1 move to the new one.
            at(mob).removeAttached(COUNT);
            at(mob).removeAttached(LABEL);
            spawnReplacement(level, mob, n - 1);
            return;
        }
        if (n > 1) {
            updateLabel(mob, n); // réapplique après un rechargement du chunk
        }
        // A zero or negative max is read as 1, so nothing merges.
        int max = Math.max(1, cfg.mobStackMax);
        // Stacker désactivé, stack plein ou mob inéligible : rien à fusionner.
        if (!cfg.mobStackEnabled || n >= max || !stackable(mob, cfg)) {
            return;
        }
        // The search radius is never below 0.5 blocks.
        double r = Math.max(0.5, cfg.mobStackRadius);
        List<Mob> near = level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(r),
                o -> o != mob && o.getType() == mob.getType() && o.isAlive()
                        && sameVariant(mob, o) && stackable(o, cfg) && mob.hasLineOfSight(o));
        if (near.isEmpty()) {
            return;
        }
        // Le plus gros stack absorbe les autres.
        Mob survivor = mob;
        for (Mob o : near) {
            // The comparison is strict, so on a tie the scanned mob stays the survivor.
            if (count(o) > count(survivor)) survivor = o;
        }
        // The scanned mob joins the merge list, and the survivor is taken out wherever it was.
        List<Mob> others = new ArrayList<>(near);
        others.add(mob);
        others.remove(survivor);
        int total = count(survivor);
        for (Mob o : others) {
            // Once the survivor is full, the remaining mobs are left as they are.
            if (total >= max) break;
            int oc = count(o);
            // Only room up to max is taken; with max 20, a survivor of 15 and another stack of 8,
            // 5 move, the total becomes 20 and the other keeps 3.
            int moved = Math.min(oc, max - total);
            total += moved;
            if (moved == oc) absorb(level, o);
            else setCount(o, oc - moved); // le surplus reste dans ce mob
        }
        setCount(survivor, total);
    }

    /**
     * Reproduction côté stack : chaque couple du stack fait un bébé, dans la limite de
     * mobStackBreedMax et, hors créatif, des aliments en main (deux par couple).
     */
    private static void breedStack(ServerLevel level, ServerPlayer player,
            Animal animal, InteractionHand hand) {
        // A stack of 5 gives 5 / 2 = 2 pairs; the config cap is raised to at least 1.
        int pairs = Math.min(count(animal) / 2,
                Math.max(1, PalaConfig.get().mobStackBreedMax));
        ItemStack food = player.getItemInHand(hand);
        if (!player.hasInfiniteMaterials()) {
            int available = !food.isEmpty() && animal.isFood(food) ? food.getCount() : 0;
            // Hand count plus the item interact() already ate gives the food the player started
            // with; 3 left means 4 items, which feeds (3 + 1) / 2 = 2 pairs.
            pairs = Math.min(pairs, (available + 1) / 2);
            if (pairs <= 0) {
                return;
            }
            // interact() a déjà consommé 1 aliment.
            food.shrink(2 * pairs - 1);
        }
        for (int i = 0; i < pairs; i++) {
            animal.spawnChildFromBreeding(level, animal);
        }
        int born = pairs;
        PalaPopup.send(player,
                "§a" + animal.getType().getDescription().getString() + " ×" + count(animal)
                        + " : §f" + born + " §abébé" + (born > 1 ? "s" : "") + " né" + (born > 1 ? "s" : "") + ".");
    }

    /** Absorbe : équipement préservé lâché, puis retrait. */
    private static void absorb(ServerLevel level, Mob mob) {
        mob.dropPreservedEquipment(level);
        at(mob).removeAttached(COUNT);
        at(mob).removeAttached(LABEL);
        mob.discard();
    }

    // ---- Mort du porteur ----

    /**
     * Mort du porteur d'un stack : sous kill_all, le reste meurt avec lui (butin et
     * expérience) ; sinon le reste renaît dans un nouveau mob. Une mort dans le vide emporte
     * tout le stack.
     */
    private static void afterDeath(LivingEntity entity, DamageSource source) {
        if (!(entity instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        int n = count(mob);
        if (n <= 1) {
            return;
        }
        // The attachments are removed before the fell-out-of-world return, so the dead carrier
        // never keeps a count.
        at(mob).removeAttached(COUNT);
        at(mob).removeAttached(LABEL);
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return;
        }
        if (PalaConfig.get().mobStackKillAll) {
            killRest(level, mob, source, n - 1);
        } else {
            spawnReplacement(level, mob, n - 1);
        }
    }

    /**
     * kill_all : lâche {@code rest} fois le butin (si le porteur en lâche) et l'expérience du
     * porteur.
     */
    private static void killRest(ServerLevel level, Mob mob, DamageSource source, int rest) {
        var loot = (PalaLivingLootInvoker) mob;
        // Loot counts as killed by a player only while the player-hurt memory is still running.
        boolean byPlayer = mob.getLastHurtByPlayerMemoryTime() > 0;
        boolean drops = loot.pala$shouldDropLoot(level);
        // Every remaining mob rolls loot and experience once; a stack of 5 gives 4 extra rolls.
        for (int i = 0; i < rest; i++) {
            if (drops) {
                loot.pala$dropFromLootTable(level, source, byPlayer);
            }
            loot.pala$dropExperience(level, source.getEntity());
        }
    }

    /**
     * Fait apparaître à la place de {@code from} un mob adulte du même type (taille incluse
     * pour les mobs à cube) portant un stack de {@code n}.
     */
    private static void spawnReplacement(ServerLevel level, Mob from, int n) {
        Entity created = from.getType().create(level, EntitySpawnReason.SPAWNER);
        if (!(created instanceof Mob mob)) {
            if (created != null) {
                created.discard();
            }
            return;
        }
        mob.snapTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), 0f);
        mob.setYHeadRot(from.getYRot());
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                EntitySpawnReason.SPAWNER, null);
        // Le nouveau mob ne garde ni passager ni monture créés par finalizeSpawn.
        for (Entity passenger : new java.util.ArrayList<>(mob.getPassengers())) {
            passenger.stopRiding();
            passenger.discard();
        }
        Entity vehicle = mob.getVehicle();
        if (vehicle != null) {
            mob.stopRiding();
            vehicle.discard();
        }
        // Un stack ne contient que des adultes.
        if (mob.isBaby()) {
            mob.setBaby(false);
        }
        if (mob instanceof AbstractCubeMob cube && from instanceof AbstractCubeMob fromCube) {
            // The size is set before setHealth, so full health uses the max health for that size.
            cube.setSize(fromCube.getSize(), true);
        }
        if (from.isPersistenceRequired()) {
            mob.setPersistenceRequired();
        }
        mob.setHealth(mob.getMaxHealth());
        setCount(mob, n);
        // Count and label are set before the mob is added to the level.
        level.addFreshEntity(mob);
    }
}
