/*
 * Keeps each player's unlocked spell tiers and cooldowns in PalaStorage, and casts eleven named
 * spells. Free points are the sum of all job levels minus cost × tier over unlocked spells. unlock
 * raises one tier after the level and point checks. cast checks the tier and cooldown, applies the
 * effect, then stores the cooldown end and marks storage dirty. Three concurrent maps hold timed
 * effects. They are read by jumpFactor and by the tick and death handlers that register installs;
 * without those handlers jump blocks are never lifted and oeuforie never triggers.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Système de sorts : les points reçus (somme des niveaux de tous les métiers)
 * se dépensent en sorts de 1 à 3 tiers, avec un cooldown par sort.
 * {@code /sort unlock|cast}.
 */
public final class PalaSpells {

    /**
     * cost is points per tier. level is compared against the total of all job levels, not one job.
     * tiers is the highest unlockable tier. description only appears in list.
     */
    private record Spell(int cost, int level, int cooldownSec, int tiers, String description) {
    }

    /**
     * Insertion order sets the order shown by list. Keys are lowercase to match the toLowerCase
     * lookups in unlock and cast.
     */
    private static final Map<String, Spell> SPELLS = new LinkedHashMap<>();

    static {
        SPELLS.put("batum", new Spell(1, 1, 600, 1, "fait apparaître un bateau"));
        SPELLS.put("observatus", new Spell(2, 10, 600, 3, "révèle les joueurs (16/32/128 blocs) 3 s"));
        SPELLS.put("repulsion", new Spell(2, 20, 600, 3, "repousse les entités (rayon 2/3/4, sur 3/4/5 blocs)"));
        SPELLS.put("gravity", new Spell(5, 25, 180, 3,
                "le joueur visé (20 blocs) a des jump sticks 25/35/50 % moins puissants pendant 30 s"));
        SPELLS.put("explosif", new Spell(5, 30, 300, 1, "explosion blessant les joueurs alentour"));
        SPELLS.put("omniscience", new Spell(2, 30, 1200, 1, "révèle l'inventaire du joueur visé"));
        SPELLS.put("ignis", new Spell(4, 35, 900, 1, "enflamme les entités à 7 blocs"));
        SPELLS.put("oeuforie", new Spell(3, 45, 300, 3,
                "30 s : un coup mortel vous change en « œuf » immobile 60 s avec 50/100/200 PV de bouclier"));
        SPELLS.put("aerum", new Spell(3, 50, 600, 1, "téléporte sur la plus haute couche solide au-dessus"));
        SPELLS.put("perception", new Spell(1, 60, 3600, 3, "compte les joueurs à 12/24/32 blocs (ils sont avertis)"));
        SPELLS.put("freeze", new Spell(4, 65, 600, 3, "gèle les joueurs à 10 blocs (2/4/6 s)"));
    }

    /** Effets actifs : uuid -> {expiration ms, réduction du jump stick 0.25-0.5}. */
    private static final Map<UUID, double[]> GRAVITY = new ConcurrentHashMap<>();

    /** Œufories : uuid -> {expiration ms, PV de bouclier}. */
    private static final Map<UUID, double[]> EGG = new ConcurrentHashMap<>();

    /** Sauts bloqués : uuid -> expiration ms. */
    private static final Map<UUID, Long> NO_JUMP = new ConcurrentHashMap<>();

    /**
     * A single fixed id means a new block replaces the existing modifier instead of stacking, and
     * the tick handler can remove it by id.
     */
    private static final Identifier NO_JUMP_ID = Identifier.fromNamespaceAndPath("pala", "no_jump");

    private PalaSpells() {
    }

    /** Sets the player's jump strength to zero until the given number of ticks has passed. */
    private static void blockJump(ServerPlayer p, int ticks) {
        AttributeInstance a = p.getAttribute(Attributes.JUMP_STRENGTH);
        if (a != null) {
            // ADD_MULTIPLIED_TOTAL with -1 multiplies the final jump strength by (1 - 1) = 0.
            a.addOrUpdateTransientModifier(new AttributeModifier(NO_JUMP_ID, -1,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Expiry is wall-clock milliseconds at 50 ms per tick, so 40 ticks gives now + 2000.
            // merge with max keeps the later expiry, so a short freeze cannot cut a longer egg
            // block.
            NO_JUMP.merge(p.getUUID(), System.currentTimeMillis() + ticks * 50L, Math::max);
        }
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long t = System.currentTimeMillis();
            // Expired entries are dropped whether or not the player is online; only an online
            // player has the modifier removed here.
            NO_JUMP.entrySet().removeIf(en -> {
                if (en.getValue() > t) {
                    return false;
                }
                ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
                if (p != null) {
                    AttributeInstance a = p.getAttribute(Attributes.JUMP_STRENGTH);
                    if (a != null) {
                        a.removeModifier(NO_JUMP_ID);
                    }
                }
                return true;
            });
        });
        // Returning false from ALLOW_DEATH cancels the death.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof ServerPlayer p)) {
                return true;
            }
            // The charge is removed before the expiry check, so it is used up by the first death
            // attempt even when expired.
            double[] e = EGG.remove(p.getUUID());
            if (e == null || e[0] < System.currentTimeMillis()) {
                return true;
            }
            // Health is set to 1 so the cancelled death leaves the player alive.
            p.setHealth(1);
            // Each absorption level adds 4 health points, and amplifier n is level n + 1. For 50
            // shield: ceil(12.5) - 1 = 12 → 52 HP. For 100: 24 → 100 HP. For 200: 49 is capped to
            // 31 → 128 HP.
            int amp = Math.min(31, (int) Math.ceil(e[1] / 4) - 1);
            p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 20 * 60, amp));
            // 20 * 60 ticks is 60 s; amplifier 9 slows the player enough to keep the egg in place.
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 60, 9));
            blockJump(p, 20 * 60);
            PalaPopup.send(p, "§5Oeuforie : vous voilà œuf pendant 60 s !");
            return false;
        });
    }

    /** Facteur de saut d'un joueur (appliqué par les jump sticks). */
    public static double jumpFactor(ServerPlayer player) {
        // An expired entry is not removed here, only ignored. For example, a tier 3 gravity gives
        // 1 - 0.5 = 0.5.
        double[] g = GRAVITY.get(player.getUUID());
        return g != null && g[0] >= System.currentTimeMillis() ? 1 - g[1] : 1;
    }

    /**
     * This total is both the "niveau" shown in list and the source of spell points.
     */
    private static int received(ServerPlayer player) {
        int sum = 0;
        for (String job : PalaJobs.JOBS) {
            sum += PalaJobs.levelOf(player, job);
        }
        return sum;
    }

    /**
     * Gson can load a null map, so it is created on demand. The live stored map is returned, so
     * puts on it change saved data.
     */
    private static Map<String, Integer> tiers(ServerPlayer player) {
        PalaStorage.PlayerData data = PalaStorage.get().data(player.getUUID());
        if (data.spells == null) {
            data.spells = new HashMap<>();
        }
        return data.spells;
    }

    /**
     * Unknown spell names in storage are skipped. For example, repulsion at tier 2 costs 2 × 2 = 4
     * points.
     */
    private static int spent(ServerPlayer player) {
        int sum = 0;
        for (Map.Entry<String, Integer> e : tiers(player).entrySet()) {
            Spell s = SPELLS.get(e.getKey());
            if (s != null) {
                sum += s.cost() * e.getValue();
            }
        }
        return sum;
    }

    /**
     * Unlocked spells show in green, locked ones in grey.
     */
    public static String list(ServerPlayer player) {
        int got = received(player);
        StringBuilder t = new StringBuilder(
                "§5[Sorts] §7niveau " + got + ", " + (got - spent(player)) + " point(s) libre(s)");
        SPELLS.forEach((name, s) -> {
            int tier = tiers(player).getOrDefault(name, 0);
            t.append("\n").append(tier > 0 ? "§a" : "§8").append(name)
                    .append(" §7(tier ").append(tier).append("/").append(s.tiers())
                    .append(", coût ").append(s.cost())
                    .append(", niv. ").append(s.level()).append(") : ").append(s.description());
        });
        return t.append("\n§7/sort unlock <nom> | /sort cast <nom>").toString();
    }

    public static void unlock(ServerPlayer player, String name) {
        // Lookup is case-insensitive; the message keeps the name as typed.
        Spell s = SPELLS.get(name.toLowerCase());
        if (s == null) {
            PalaPopup.send(player, "§cSort inconnu (/sort).");
            return;
        }
        int tier = tiers(player).getOrDefault(name.toLowerCase(), 0);
        if (tier >= s.tiers()) {
            PalaPopup.send(player, "§7Sort déjà au tier maximum.");
            return;
        }
        // Checked against the job-level total, so a spell needing level 25 opens once the jobs add
        // up to 25.
        if (received(player) < s.level()) {
            PalaPopup.send(player, "§cNiveau de sort " + s.level() + " requis.");
            return;
        }
        // Example: received 25, spent 20, gravity costs 5 → 5 is not below 5, so the unlock goes
        // ahead.
        if (received(player) - spent(player) < s.cost()) {
            PalaPopup.send(player, "§cPoints de sort insuffisants (" + s.cost() + " requis).");
            return;
        }
        // Writes into the live storage map; markDirty lets the next saveIfDirty persist it.
        tiers(player).put(name.toLowerCase(), tier + 1);
        PalaStorage.get().markDirty();
        PalaPopup.send(player, "§5Sort " + name + " : tier " + (tier + 1) + ".");
    }

    public static void cast(ServerPlayer player, String name) {
        String key = name.toLowerCase();
        Spell s = SPELLS.get(key);
        int tier = tiers(player).getOrDefault(key, 0);
        // An unknown name and a locked spell get the same message.
        if (s == null || tier == 0) {
            PalaPopup.send(player, "§cSort inconnu ou non débloqué (/sort).");
            return;
        }
        PalaStorage.PlayerData data = PalaStorage.get().data(player.getUUID());
        if (data.spellCooldowns == null) {
            data.spellCooldowns = new HashMap<>();
        }
        long now = System.currentTimeMillis();
        // A spell never cast has no entry and counts as ready.
        long ready = data.spellCooldowns.getOrDefault(key, 0L);
        if (ready > now) {
            // Integer division truncates, so 1999 ms left shows as "1 s".
            PalaPopup.send(player, "§c" + name + " : encore " + ((ready - now) / 1000) + " s.");
            return;
        }

        ServerLevel level = player.level();
        // Only players in the caster's level count, excluding the caster and spectators.
        List<ServerPlayer> others = level.players().stream()
                .filter(p -> p != player && !p.isSpectator()).toList();

        // Branches that return early (no target found) skip the cooldown below, so a failed cast
        // costs nothing.
        switch (key) {
            case "batum" -> {
                // The boat spawns in the block next to the player in the direction they face.
                EntityTypes.OAK_BOAT.spawn(level,
                        player.blockPosition().relative(player.getDirection()),
                        EntitySpawnReason.EVENT);
            }
            case "observatus" -> {
                // distanceTo is a 3D distance; GLOWING lasts 60 ticks (3 s).
                int r = tier == 1 ? 16 : tier == 2 ? 32 : 128;
                others.stream().filter(p -> p.distanceTo(player) <= r)
                        .forEach(p -> p.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0)));
            }
            case "repulsion" -> {
                // Radius 2/3/4 around the caster's box, covering every entity type except the
                // caster.
                int r = 1 + tier;
                for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(r))) {
                    Vec3 push = e.position().subtract(player.position()).multiply(1, 0, 1)
                            .normalize().scale(0.5 * (tier + 2));
                    e.setDeltaMovement(push.x, 0.4, push.z);
                    e.syncVelocity = true;
                    if (e instanceof ServerPlayer p) {
                        // A pushed player also gets the new motion sent straight to their own
                        // client.
                        p.connection.send(new ClientboundSetEntityMotionPacket(p));
                    }
                }
            }
            case "explosif" -> {
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY(),
                        player.getZ(), 1, 0, 0, 0, 0);
                // Hits players within 5 blocks for 6 damage, with the caster as both source and
                // attacker.
                others.stream().filter(p -> p.distanceTo(player) <= 5)
                        .forEach(p -> p.hurtServer(level, level.damageSources().explosion(player, player), 6));
            }
            case "omniscience" -> {
                // Picks the nearest player within 6 blocks, not the one the caster looks at.
                ServerPlayer target = others.stream().filter(p -> p.distanceTo(player) <= 6)
                        .min((a, b) -> Double.compare(a.distanceTo(player), b.distanceTo(player))).orElse(null);
                if (target == null) {
                    PalaPopup.send(player, "§cAucun joueur à portée.");
                    return;
                }
                StringBuilder t = new StringBuilder("§5" + target.getName().getString() + " : §7");
                // Every non-empty slot is listed as count × name.
                for (int i = 0; i < target.getInventory().getContainerSize(); i++) {
                    ItemStack st = target.getInventory().getItem(i);
                    if (!st.isEmpty()) {
                        t.append(st.getCount()).append("× ").append(st.getHoverName().getString()).append(", ");
                    }
                }
                PalaPopup.send(player, t.toString());
            }
            case "gravity" -> {
                Vec3 eye = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                ServerPlayer target = null;
                // best starts at 20, which caps the range along the look ray; smaller values win,
                // so the nearest aimed player is chosen.
                double best = 20;
                for (ServerPlayer p : others) {
                    Vec3 to = p.getBoundingBox().getCenter().subtract(eye);
                    double along = to.dot(look);
                    // along is the distance ahead along the look vector. The second test is the
                    // sideways gap from the ray to the target's box centre. Example: 10 ahead and
                    // 0.5 off-axis is accepted.
                    if (along > 0 && along < best && to.subtract(look.scale(along)).length() < 1.2) {
                        best = along;
                        target = p;
                    }
                }
                if (target == null) {
                    PalaPopup.send(player, "§cAucun joueur visé.");
                    return;
                }
                // Replaces any earlier gravity on that target; factor 0.25/0.35/0.5 for 30 s.
                GRAVITY.put(target.getUUID(), new double[]{now + 30000L, tier == 1 ? 0.25 : tier == 2 ? 0.35 : 0.5});
                PalaPopup.send(target, "§5Gravity : vos jump sticks sont affaiblis pendant 30 s.");
            }
            case "oeuforie" -> {
                // Opens a 30 s window; the death handler in register consumes it.
                EGG.put(player.getUUID(), new double[]{now + 30000L, tier == 1 ? 50 : tier == 2 ? 100 : 200});
            }
            case "ignis" -> {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(7), e -> e != player)) {
                    // The box is a cube inflated by 7, not a sphere.
                    e.igniteForSeconds(5);
                }
            }
            case "aerum" -> {
                BlockPos top = null;
                // Scans down from the top of the logical height. The loop stops above feet + 1, so
                // a player at y = 64 checks down to 66. A solid block at 80 with air at 81 and 82
                // gives top = 81.
                for (int y = level.getMinY() + level.dimensionType().logicalHeight() - 1;
                     y > player.blockPosition().getY() + 1; y--) {
                    BlockPos at = new BlockPos(player.blockPosition().getX(), y, player.blockPosition().getZ());
                    if (level.getBlockState(at).isSolid() && level.getBlockState(at.above()).isAir()
                            && level.getBlockState(at.above(2)).isAir()) {
                        top = at.above();
                        break;
                    }
                }
                if (top == null) {
                    PalaPopup.send(player, "§cAucune couche solide au-dessus.");
                    return;
                }
                // Adding 0.5 centres the player on the block.
                player.teleportTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5);
            }
            case "perception" -> {
                // Distance is horizontal only (x and z), so height does not matter here.
                int r = tier == 1 ? 12 : tier == 2 ? 24 : 32;
                List<ServerPlayer> near = others.stream()
                        .filter(p -> Math.hypot(p.getX() - player.getX(), p.getZ() - player.getZ()) <= r).toList();
                // Each counted player is warned.
                near.forEach(p -> PalaPopup.send(p, "§5Quelqu'un utilise Perception près de vous."));
                PalaPopup.send(player, "§5Perception : " + near.size() + " joueur(s) à " + r + " blocs.");
            }
            case "freeze" -> {
                // 40 ticks per tier gives 2/4/6 s.
                int ticks = 40 * tier;
                others.stream().filter(p -> p.distanceTo(player) <= 10).forEach(p -> {
                    p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ticks, 9));
                    blockJump(p, ticks);
                    // Math.max keeps any longer freeze already running.
                    p.setTicksFrozen(Math.max(p.getTicksFrozen(), ticks + 140));
                });
            }
            default -> {
                return;
            }
        }
        // Only successful branches reach here. For example, gravity's 180 s cooldown is stored as
        // now + 180000.
        data.spellCooldowns.put(key, now + s.cooldownSec() * 1000L);
        PalaStorage.get().markDirty();
        PalaPopup.send(player, "§5Sort " + name + " lancé.");
    }
}
