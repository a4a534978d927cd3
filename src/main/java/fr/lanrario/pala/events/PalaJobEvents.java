package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaMounts;
import fr.lanrario.pala.network.PalaPopup;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Métiers branchés sur les events vanillas :
 *  - Fermier : récolte (blocs mûrs, fruits d'autres mods)
 *  - Chasseur : dégâts infligés (1 XP / 0,5 coeur) + mobs spécifiques via config
 *  - Capture : capture avec l'épée de capture
 *  - XP Stealer : vol d'XP par les dégâts
 *  - Alchimiste : capture de la foudre dans une fiole
 *  - Couac : son de poule à chaque coup
 */
public final class PalaJobEvents {

    private PalaJobEvents() {}

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(PalaJobEvents::afterDeath);
        ServerLivingEntityEvents.AFTER_DAMAGE.register(PalaJobEvents::afterDamage);
        // capture avec l'épée de capture : annule la mort si la capture a réussi
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Returning false cancels the death. A successful capture has already discarded the
            // entity, so it leaves the world as a filled stone instead of dying.
            if (source.getEntity() instanceof ServerPlayer catcher && tryCapture(catcher, entity)) return false;
            return true;
        });
    }

    /** Vol d'XP via l'enchantement custom pala:xp_stealer (présent sur n'importe quelle arme) :
     *  à chaque coup, chance = 2/4/7/10 % pour 40/50/70/90 XP, volées À LA VICTIME joueur. */
    private static void xpStealer(ServerPlayer attacker, LivingEntity victim) {
        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.isEmpty()) return;
        var reg = attacker.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        var holder = reg.getOrThrow(ResourceKey.create(Registries.ENCHANTMENT,
                Identifier.fromNamespaceAndPath("pala", "xp_stealer")));
        int lvl = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
        // Only levels 1 to 4 read the tables below; index 0 is padding, so any other level leaves.
        if (lvl < 1 || lvl > 4) return;
        int[] chancePct = {0, 2, 4, 7, 10};
        int[] xp = {0, 40, 50, 70, 90};
        // Math.random() * 100 lies in [0, 100), so level 3 succeeds when it draws below 7, a 7 %
        // chance.
        if (Math.random() * 100.0 >= chancePct[lvl]) return;
        int steal = xp[lvl];
        if (victim instanceof ServerPlayer vp) {
            // Clamped to the victim's total so their XP never goes below zero, and the attacker
            // gains only what was taken. Non-player victims lose nothing, but the attacker still
            // gets the full amount.
            steal = Math.min(steal, vp.totalExperience);
            vp.giveExperiencePoints(-steal);
        }
        attacker.giveExperiencePoints(steal);
    }

    /** Seuil chasseur : on ne paie que les dégâts qui réduisent réellement la vie,
     *  et le total payé par mob est BORNÉ aux PV max (pas de divergence 10k dmg = 10k XP). */
    private static final double HUNTER_XP_PER_DAMAGE = 1.0; // 1 XP par point de dégât
    /**
     * Weak keys let an entry disappear once its mob is garbage-collected. WeakHashMap is not
     * thread-safe, hence the synchronized block below.
     */
    private static final Map<LivingEntity, Double> HUNTER_XP_GIVEN = new WeakHashMap<>();

    private static void afterDamage(LivingEntity entity, DamageSource source, float dealt, float taken, boolean blocked) {
        Entity attacker = source.getEntity();
        // couac : chaque coup de l'épée Couac fait un bruit d'oeuf de poule
        if (attacker instanceof ServerPlayer p && p.getMainHandItem().is(PalaItems.COUAC_SWORD)) {
            ServerLevel lvl = p.level();
            BlockPos bp = p.blockPosition();
            lvl.playSound(null, bp.getX(), bp.getY(), bp.getZ(), SoundEvents.CHICKEN_EGG, SoundSource.PLAYERS, 1f, 1f);
        }
        // XP stealer : chance à chaque coup de voler de l'XP
        if (attacker instanceof ServerPlayer atk) xpStealer(atk, entity);
        // chasseur : uniquement les mobs (pas PvP), dégâts RÉELLEMENT infligés (après
        // armure/absorption, via `taken`), bornés aux PV max restants du mob
        if (attacker instanceof ServerPlayer p && entity instanceof Mob && taken > 0) {
            synchronized (HUNTER_XP_GIVEN) {
                double given = HUNTER_XP_GIVEN.getOrDefault(entity, 0d);
                double room = Math.max(0, entity.getMaxHealth() - given);
                // Each hit pays at most 20 and never past max health. Example with 20 max HP: a
                // hit of 15 pays 15, the next hit of 15 pays 5, and later hits pay 0.
                double xpGain = Math.min(Math.min(taken, 20f), room); // `taken` déjà réduit par l'armure
                if (xpGain > 0) {
                    HUNTER_XP_GIVEN.put(entity, given + xpGain);
                    PalaJobs.addXp(p, "chasseur", xpGain * HUNTER_XP_PER_DAMAGE);
                }
            }
        }
        // capture avec l'épée de capture (ignorée si le mob est déjà retiré)
        if (attacker instanceof ServerPlayer p) tryCapture(p, entity);

        // pioche infernale : un coup sur le wither le repousse
        if (attacker instanceof ServerPlayer p && p.getMainHandItem().is(PalaItems.INFERNAL_KNOCKER)
                && entity.getType() == EntityTypes.WITHER) {
            // Pushes horizontally away from the player with strength 3 and a fixed upward 0.5.
            Vec3 push = entity.position().subtract(p.position()).normalize().scale(3);
            entity.push(push.x, 0.5, push.z);
        }
        // alchimiste : foudre sur un joueur casque fer/or + bouteille -> fiole de foudre
        if (entity instanceof ServerPlayer p && source.is(DamageTypes.LIGHTNING_BOLT)) {
            ItemStack helm = p.getItemBySlot(EquipmentSlot.HEAD);
            boolean ironOrGold = helm.is(Items.IRON_HELMET) || helm.is(Items.GOLDEN_HELMET);
            ItemStack bottle = p.getMainHandItem();
            if (ironOrGold && bottle.is(Items.GLASS_BOTTLE)) {
                // The bottle is used up first. If the inventory is full, the vial drops at the
                // player's feet.
                bottle.shrink(1);
                ItemStack vial = new ItemStack(PalaItems.LIGHTNING_POTION, 1);
                if (!p.getInventory().add(vial))
                    p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), vial));
                // l'alchimiste gagne de l'XP au passage
                if (PalaJobs.levelOf(p, "alchimiste") >= 1) PalaJobs.addXp(p, "alchimiste", 30);
                PalaPopup.send(p, "§6[Alchimiste] §7Eclair capture dans la fiole !");
            }
        }
    }

    private static void afterDeath(LivingEntity entity, DamageSource source) {
        // Kill credit is preferred over the damage source. A projectile is then resolved to its
        // player owner.
        Entity e = entity.getKillCredit();
        if (e == null) e = source.getEntity();
        Entity attacker = e;
        if (attacker instanceof Projectile proj && proj.getOwner() instanceof ServerPlayer p) attacker = p;
        if (attacker instanceof ServerPlayer p) {
            // faction : un joueur en a tué un autre = +1 kill
            if (entity instanceof ServerPlayer victim)
                PalaFactions.get().onPvpKill(p.getUUID().toString(), victim.getUUID().toString());
            // chasseur : mob -> XP selon config (niveau requis pour gagner de l'XP)
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
            double[] row = PalaConfig.get().hunterKills.get(id);
            // A mob type missing from the config gives no hunter XP. A PvP kill has already been
            // recorded above.
            if (row == null) return;
            if (PalaJobs.levelOf(p, "chasseur") >= (int) row[1]) PalaJobs.addXp(p, "chasseur", row[0]);
        }
    }

    /** Tente la capture d'un mob avec l'épée de capture. @return true si traité (bloque la mort). */
    private static boolean tryCapture(ServerPlayer p, LivingEntity entity) {
        // A mob already removed, for example captured earlier in the same hit, is never captured
        // twice.
        if (entity.isRemoved() || !p.getMainHandItem().is(PalaItems.CAPTURE_SWORD)) return false;
        // montures : gérées par PalaMounts (null = non concerné)
        Boolean mounted = PalaMounts.tryCaptureWild(p, entity);
        // A non-null answer from mounts is final, and no stone is used.
        if (mounted != null) return mounted;
        String type = capturableId(entity, p.level());
        if (type == null) return false;
        // 1ere pierre vide -> pierre pleine du mob
        Inventory inv = p.getInventory();
        // Only the first empty stone found is used, one per capture.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(PalaItems.CAPTURE_STONE_EMPTY)) {
                s.shrink(1);
                ItemStack full = new ItemStack(PalaItems.CAPTURE_STONE_FULL, 1);
                net.minecraft.world.item.component.CustomData.update(
                        net.minecraft.core.component.DataComponents.CUSTOM_DATA, full,
                        t -> t.putString("pala:capture", type));
                // With no room in the inventory, the full stone drops at the player's feet.
                if (!inv.add(full))
                    p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), full));
                entity.discard(); // retirée du monde
                // durabilité de l'épée de capture
                p.getMainHandItem().hurtAndBreak(1, p, EquipmentSlot.MAINHAND);
                PalaPopup.send(p, "§aCreature capturee : " + type);
                return true;
            }
        }
        // Without an empty stone, nothing happens and the damage or death goes on normally.
        return false;
    }

    private static final Set<String> CAPTURABLES = Set.of(
            "minecraft:pig", "minecraft:cow", "minecraft:sheep", "minecraft:slime",
            "minecraft:zombie", "minecraft:creeper", "minecraft:rabbit", "minecraft:horse",
            "minecraft:chicken", "minecraft:turtle", "minecraft:panda", "minecraft:dolphin",
            "minecraft:parrot", "minecraft:goat");

    /** Id capturable : mobs de CAPTURABLES + wither hors overworld. */
    private static String capturableId(LivingEntity entity, net.minecraft.world.level.Level level) {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        if (CAPTURABLES.contains(id)) return id;
        // The wither can be captured only outside the overworld.
        if (id.equals("minecraft:wither") && !level.dimension().equals(net.minecraft.world.level.Level.OVERWORLD))
            return id;
        return null;
    }

    /** Récolte d'un bloc par un joueur. */
    public static void onHarvest(ServerPlayer p, BlockState state) {
        Block b = state.getBlock();
        String id;
        // Crops pay only at full age. Melon and pumpkin blocks have no age, so they always pay.
        if (b == Blocks.WHEAT || b == Blocks.POTATOES || b == Blocks.CARROTS) {
            if (!isMature(state)) return;
            id = BuiltInRegistries.BLOCK.getKey(b).toString();
        } else if (b == Blocks.MELON || b == Blocks.PUMPKIN) {
            id = BuiltInRegistries.BLOCK.getKey(b).toString();
        } else return;
        grant(p, "fermier", PalaConfig.get().farmerHarvest.get(id));
    }

    /** Fruits d'autres mods. */
    public static void onModdedHarvest(ServerPlayer p, String blockId, double xp, int minLevel) {
        // Pays only when the player's farmer level reaches minLevel.
        if (PalaJobs.levelOf(p, "fermier") >= minLevel) PalaJobs.addXp(p, "fermier", xp);
    }

    private static void grant(ServerPlayer p, String job, double[] row) {
        if (row == null) return;
        // row[0] is the XP and row[1] is the minimum level, truncated to int. A null row, meaning
        // an unconfigured id, gives nothing.
        if (PalaJobs.levelOf(p, job) >= (int) row[1]) PalaJobs.addXp(p, job, row[0]);
    }

    private static boolean isMature(BlockState state) {
        for (var prop : state.getProperties())
            if (prop instanceof net.minecraft.world.level.block.state.properties.IntegerProperty ip
                    && ip.getName().equals("age")) {
                // The highest allowed age, for example 7 for wheat, counts as mature.
                int max = 0; for (int v : ip.getPossibleValues()) max = Math.max(max, v);
                return state.getValue(ip) >= max;
            }
        // A block with no integer "age" property is never mature.
        return false;
    }
}
