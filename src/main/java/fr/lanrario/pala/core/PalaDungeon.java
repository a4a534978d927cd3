/*
 * Runs a single shared wave dungeon for up to four players in an arena stored as a
 * "dimension:x:y:z" string. register() hooks the server events: the once-per-second tick drives
 * second(), which counts down, rewards the cleared tier and spawns the next wave through
 * spawnWave() and spawn(). join() stores each player's return point and starts the run. leave()
 * grades the player, sets a cooldown, sends them back and calls end() once the group is empty. All
 * state is static and shared: the group, the tracked mob UUIDs, damage totals, K.O. flags, the
 * current tier, theme and difficulty.
 */
package fr.lanrario.pala.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbSettings;
import fr.lanrario.pala.network.PalaPopup;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Donjon : vagues de mobs qui durcissent par palier, jusqu'au palier 50
 * (récompense : pièce d'armure antique du thème). 4 joueurs max, joignable jusqu'au palier 1.
 * Ennemis balisés "pala_dungeon".
 */
public final class PalaDungeon {
    private PalaDungeon() {}

    /**
     * Only the capacity check in join(player) reads this value.
     */
    private static final int MAX_PLAYERS = 4;
    private static final int MAX_PALIER = 50;
    /**
     * 5 × 60 000 = 300 000 ms, so five minutes before the same player can join again.
     */
    private static final long COOLDOWN_MS = 5 * 60_000L;

    // Arène : dimension:x:y:z.
    private static String arena = "";

    /**
     * UUIDs of the current group. An entry stays until leave(), end() or the offline purge in
     * second() removes it.
     */
    private static final Set<UUID> PLAYERS = new HashSet<>();
    /**
     * Position each player joined from, kept until leave() sends them back there. RETURN_DIM holds
     * the matching dimension under the same key.
     */
    private static final Map<UUID, net.minecraft.world.phys.Vec3> RETURNS = new HashMap<>();
    private static final Map<UUID, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> RETURN_DIM = new HashMap<>();
    /**
     * Absolute expiry times in epoch milliseconds, compared with System.currentTimeMillis() in
     * join(player).
     */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();
    /**
     * UUIDs of the wave's living enemies. An empty set after the countdown is what marks a tier as
     * cleared in second().
     */
    private static final Set<UUID> MOBS = new HashSet<>();
    private static int palier = 0;
    /**
     * Counted down once per call of second(), so 10 means about ten seconds of 20 ticks each.
     */
    private static int countdown = 0;
    private static boolean active = false;

    private static final String DB_FILE = "pala-dungeon.json";

    /**
     * Path of the JSON file used when PalaDb is not active, resolved inside the Fabric config
     * directory.
     */
    private static java.nio.file.Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(DB_FILE);
    }

    /**
     * Holder for the arena string in database mode. The public no-arg constructor is also passed
     * to registerClass as a factory.
     */
    public static final class ArenaDoc {
        public String arena = "";

        public ArenaDoc() {}

        ArenaDoc(String arena) {
            this.arena = arena;
        }
    }

    public static void register() {
        // Purge au chargement les mobs du donjon qui ne sont plus suivis dans MOBS.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // Tagged mobs that left MOBS, for example after second() dropped them once their chunk
            // unloaded, are discarded when they load again. This keeps stale enemies out of the
            // arena.
            if (entity.entityTags().contains("pala_dungeon") && !MOBS.contains(entity.getUUID())) entity.discard();
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (PalaDb.active()) {
                // Registers how to snapshot the current arena and how to apply a stored one,
                // mapping a null arena to "". It then reads the stored value once at startup.
                PalaDbSettings.registerClass(DB_FILE, ArenaDoc.class, () -> new ArenaDoc(arena),
                        d -> arena = d.arena != null ? d.arena : "", ArenaDoc::new);
                ArenaDoc d = PalaDbSettings.readClass(DB_FILE, ArenaDoc.class);
                if (d != null && d.arena != null) arena = d.arena;
                return;
            }
            try {
                if (Files.exists(file())) {
                    // Gson's get returns null for a missing "arena" key. The resulting exception
                    // is swallowed, so arena keeps its previous value.
                    JsonObject o = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
                    arena = o.get("arena").getAsString();
                }
            } catch (Exception ignored) {
            }
        });
        // K.O. en donjon : mort annulée, le joueur est soigné et expulsé (inventaire conservé).
        net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof net.minecraft.server.level.ServerPlayer p && PLAYERS.contains(p.getUUID())) {
                // Returning false cancels the death. The player is healed to full first so they do
                // not stay at zero health.
                p.setHealth(p.getMaxHealth());
                // Marked before leave() so that grade() applies the 10-point K.O. penalty.
                KO.add(p.getUUID());
                fr.lanrario.pala.network.PalaPopup.send(p, "§cK.O. ! Vous quittez le donjon (inventaire conservé).");
                leave(p);
                return false;
            }
            return true;
        });
        // Dégâts infligés aux ennemis du donjon (pour la note joueur).
        net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DAMAGE.register((e, src, base, taken, blocked) -> {
            // Only damage actually taken counts, and only when it is dealt to a tagged enemy by a
            // group member. Totals add up per player in DAMAGE for grade().
            if (taken > 0 && e.entityTags().contains("pala_dungeon") && src.getEntity() instanceof net.minecraft.server.level.ServerPlayer p
                    && PLAYERS.contains(p.getUUID())) DAMAGE.merge(p.getUUID(), (double) taken, Double::sum);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs the dungeon logic once every 20 ticks. countdown and the 10-second timing rely
            // on this.
            if (server.getTickCount() % 20 != 0) return;
            if (active) second(server);
        });
    }

    /** /pala donjon setarena : définit l'arène sur la position courante. */
    public static void setArena(ServerPlayer player) {
        BlockPos p = player.blockPosition();
        // The dimension identifier contributes its own "namespace:path", so the saved string
        // splits into five parts, e.g. "minecraft:overworld:10:64:-5".
        arena = player.level().dimension().identifier() + ":" + p.getX() + ":" + p.getY() + ":" + p.getZ();
        if (PalaDb.active()) {
            PalaDbSettings.writeClass(DB_FILE, new ArenaDoc(arena));
            PalaPopup.send(player, "§aArène du donjon définie ici (rayon 12).");
            return;
        }
        try {
            // The JSON is built by concatenation, and the "arena" key matches what the
            // SERVER_STARTED loader reads back.
            Files.writeString(file(), "{\"arena\": \"" + arena + "\"}");
        } catch (Exception ignored) {
        }
        PalaPopup.send(player, "§aArène du donjon définie ici (rayon 12).");
    }

    private record Place(ServerLevel level, BlockPos pos) {}

    private static Place arena(MinecraftServer server) {
        // With "minecraft:overworld:10:64:-5", p[0] and p[1] rebuild the dimension key and p[2] to
        // p[4] give the block position. An empty or shorter string yields null, which join()
        // reports as "not set".
        String[] p = arena.split(":");
        if (p.length < 5) return null;
        ServerLevel level = server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, Identifier.fromNamespaceAndPath(p[0], p[1])));
        return level == null ? null : new Place(level, new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4])));
    }

    /** Donjons à thèmes : le thème fixe les ennemis, la difficulté est choisie à la création du groupe. */
    public static final java.util.List<String> THEMES = java.util.List.of("nimbria", "manelios", "talikus", "vitalys");
    private static String theme = "nimbria";
    private static int difficulty = 1; // de 1 à 4
    private static final java.util.Map<java.util.UUID, Double> DAMAGE = new java.util.HashMap<>();

    /**
     * Multiplier shared by enemy health, enemy damage, money and job XP. For example, difficulty 3
     * doubles all of them.
     */
    private static double factor() {
        return switch (difficulty) {
            case 2 -> 1.5;
            case 3 -> 2.0;
            case 4 -> 3.0;
            default -> 1.0;
        };
    }

    /** Fixe la difficulté (1 à 4) si aucun groupe n'est en cours, puis rejoint avec le thème voulu. */
    public static void join(ServerPlayer player, String wanted, int diff) {
        // The difficulty is fixed only by whoever opens an idle dungeon, clamped to 1..4 (7
        // becomes 4, 0 becomes 1). Later joiners cannot change it.
        if (PLAYERS.isEmpty() && !active) difficulty = Math.max(1, Math.min(4, diff));
        join(player, wanted);
    }

    private static String grade(java.util.UUID id, boolean ko) {
        // Example with tier 25 and two players who dealt 300 and 100: shares are 0.75 and 0.25,
        // scaled by group size to 1.5 and 0.5. Scores are 30 + 60 = 90 (S) and 30 + 20 = 50 (B),
        // or 40 (C) after a K.O. The cap of 1.5 limits the damage part to 60 points.
        double total = DAMAGE.values().stream().mapToDouble(Double::doubleValue).sum();
        double share = total <= 0 ? 0 : DAMAGE.getOrDefault(id, 0.0) / total;
        // Rang du palier (60 %) + part des dégâts (40 %), malus K.O.
        double score = 60.0 * palier / MAX_PALIER + 40.0 * Math.min(1.5, share * Math.max(1, PLAYERS.size()))
                - (ko ? 10 : 0);
        return score >= 85 ? "S" : score >= 70 ? "A" : score >= 50 ? "B" : score >= 30 ? "C" : "D";
    }

    /**
     * The job credited with XP in reward(). Each theme maps to one job, and nimbria falls to the
     * default.
     */
    private static String job() {
        return switch (theme) {
            case "manelios" -> "alchimiste";
            case "talikus" -> "fermier";
            case "vitalys" -> "chasseur";
            default -> "mineur";
        };
    }

    private static String themeName() {
        // Capitalises the first letter for messages, e.g. "vitalys" becomes "Vitalys".
        return theme.substring(0, 1).toUpperCase() + theme.substring(1);
    }

    /** Choisit le thème si aucun groupe n'est en cours ; refuse un thème différent de celui du groupe. */
    public static void join(ServerPlayer player, String wanted) {
        // The theme changes only for a known name while the dungeon is idle. An unknown name on an
        // idle dungeon keeps the current theme and still joins.
        if (wanted != null && THEMES.contains(wanted.toLowerCase()) && PLAYERS.isEmpty() && !active) {
            theme = wanted.toLowerCase();
        } else if (wanted != null && !PLAYERS.isEmpty() && !theme.equals(wanted.toLowerCase())) {
            PalaPopup.send(player, "§cLe groupe en cours fait le donjon " + themeName() + ".");
            return;
        }
        join(player);
    }

    public static void join(ServerPlayer player) {
        Place place = arena(player.level().getServer());
        if (place == null) {
            PalaPopup.send(player, "§cL'arène du donjon n'est pas définie (/pala donjon setarena).");
            return;
        }
        if (PLAYERS.contains(player.getUUID())) {
            PalaPopup.send(player, "§7Vous êtes déjà dans le donjon.");
            return;
        }
        // Checks run in this order: arena, membership, cooldown, then capacity and tier. A player
        // on cooldown is refused even when the group has room.
        Long cd = COOLDOWN.get(player.getUUID());
        if (cd != null && cd > System.currentTimeMillis()) {
            PalaPopup.send(player, "§cDonjon disponible dans " + (cd - System.currentTimeMillis()) / 1000 + " s.");
            return;
        }
        // Joining is allowed during the opening countdown (tier 0) and during tier 1.
        if (PLAYERS.size() >= MAX_PLAYERS || (active && palier > 1)) {
            PalaPopup.send(player, "§cUn groupe est déjà en cours (4 joueurs max, rejoindre avant le palier 2).");
            return;
        }
        // The return point is saved before teleporting, so leave() can send the player back to
        // where they were.
        RETURNS.put(player.getUUID(), player.position());
        RETURN_DIM.put(player.getUUID(), player.level().dimension());
        PLAYERS.add(player.getUUID());
        player.teleportTo(place.level(), place.pos().getX() + 0.5, place.pos().getY(), place.pos().getZ() + 0.5,
                java.util.Set.of(), player.getYRot(), player.getXRot(), false);
        // The first joiner starts the run: tier 0 with a 10-second countdown before wave 1. MOBS
        // is cleared so no earlier enemies count toward the new run.
        if (!active) {
            active = true;
            palier = 0;
            countdown = 10;
            MOBS.clear();
        }
        broadcast(player.level().getServer(), "§6" + player.getScoreboardName() + " entre dans le donjon (" + PLAYERS.size() + "/4).");
    }

    /**
     * Players whose death was cancelled in the dungeon. leave() consumes the flag for the grade
     * penalty.
     */
    private static final Set<UUID> KO = new HashSet<>();

    public static void leave(ServerPlayer player) {
        if (!PLAYERS.contains(player.getUUID())) return;
        // The grade is computed before this player is removed, so the group size and damage total
        // still include them. KO.remove returns whether the flag was set.
        String g = grade(player.getUUID(), KO.remove(player.getUUID()));
        PLAYERS.remove(player.getUUID());
        DAMAGE.remove(player.getUUID());
        fr.lanrario.pala.network.PalaPopup.send(player, "§6Note du donjon : §e" + g + " §7(palier " + palier + ", difficulté " + difficulty + ")");
        COOLDOWN.put(player.getUUID(), System.currentTimeMillis() + COOLDOWN_MS);
        net.minecraft.world.phys.Vec3 back = RETURNS.remove(player.getUUID());
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim = RETURN_DIM.remove(player.getUUID());
        // The player is only teleported back when both the position and a still-loaded dimension
        // are known. Otherwise they stay in the arena.
        ServerLevel level = dim == null ? null : player.level().getServer().getLevel(dim);
        if (back != null && level != null) {
            player.teleportTo(level, back.x, back.y, back.z, java.util.Set.of(), player.getYRot(), player.getXRot(), false);
        }
        // The last player to leave closes the run, which discards the remaining enemies and resets
        // theme and difficulty.
        if (PLAYERS.isEmpty()) end(player.level().getServer(), "§7Donjon terminé au palier " + palier + ".");
    }

    private static void end(MinecraftServer server, String message) {
        // Set first so the tick stops calling second() even while the players below are still
        // leaving.
        active = false;
        // Notes d'abord : leave() lit les dégâts, les K.O. et la difficulté, remis à zéro ensuite.
        // This iterates over a copy because leave() removes entries from PLAYERS. The last leave()
        // calls end() again with an empty set, which then only clears.
        for (UUID id : new ArrayList<>(PLAYERS)) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                PalaPopup.send(p, message);
                leave(p);
            } else {
                PLAYERS.remove(id);
            }
        }
        DAMAGE.clear();
        KO.clear();
        for (ServerLevel level : server.getAllLevels()) {
            // Enemy UUIDs are looked up in every level. Those not currently loaded are not found
            // here and are handled by the ENTITY_LOAD purge instead.
            for (UUID id : MOBS) {
                if (level.getEntity(id) != null) level.getEntity(id).discard();
            }
        }
        MOBS.clear();
        // Resets the theme and difficulty so the next group starts from the defaults. The tier
        // keeps its last value until the next join() resets it.
        theme = "nimbria";
        difficulty = 1;
    }

    private static void second(MinecraftServer server) {
        // Players who went offline are dropped without a grade or cooldown, and their damage and
        // K.O. entries are discarded.
        PLAYERS.removeIf(id -> {
            boolean gone = server.getPlayerList().getPlayer(id) == null;
            if (gone) {
                DAMAGE.remove(id);
                KO.remove(id);
            }
            return gone;
        });
        if (PLAYERS.isEmpty()) {
            end(server, "");
            return;
        }
        Place place = arena(server);
        if (place == null) return;
        // Forgets enemies that are dead, not a Mob, or not found in the arena level. For example,
        // a mob in an unloaded chunk is forgotten here and later purged when it loads.
        MOBS.removeIf(id -> {
            Entity found = place.level().getEntity(id);
            return !(found instanceof Mob mob) || !mob.isAlive();
        });
        if (countdown > 0) {
            if (--countdown == 0) {
                // Rewards are paid for the tier just cleared, never at the opening countdown when
                // the tier is 0.
                if (palier > 0) reward(server);
                // After tier 50 is cleared and paid, the run ends with the antique piece instead
                // of starting wave 51.
                if (palier >= MAX_PALIER) {
                    antiqueReward(server);
                    end(server, "§6Donjon terminé : palier 50 atteint, bravo !");
                    return;
                }
                palier++;
                spawnWave(place);
                broadcastPlayers(server, "§6Palier " + palier + (palier % 5 == 0 ? " §c(boss)" : ""));
            }
            return;
        }
        // Reached only when no countdown is running. Clearing the wave starts a 5-second pause,
        // after which the block above pays out and spawns the next tier.
        if (MOBS.isEmpty()) {
            broadcastPlayers(server, "§aPalier " + palier + " réussi !");
            countdown = 5;
        }
    }

    private static void spawnWave(Place place) {
        // Example: tier 10 with 3 players gives 3 + 5 + 4 = 12 mobs, while tier 30 with 4 players
        // gives 24, capped at 20. Boss mobs come on top of this count.
        int count = Math.min(20, 3 + palier / 2 + (PLAYERS.size() - 1) * 2);
        String color = palier < 10 ? "§e" : palier < 20 ? "§6" : palier < 30 ? "§c" : "§8";
        for (int i = 0; i < count; i++) {
            // Roll 0..99 selects the type by theme band. In the default theme at tier 5, roll 20
            // skips the vindicator (needs tier 8) and the spider (needs tier 6), then becomes a
            // witch (tier ≥ 3, roll < 35).
            int roll = ThreadLocalRandom.current().nextInt(100);
            EntityType<? extends Mob> type = switch (theme) {
                case "manelios" -> roll < 40 ? EntityTypes.WITCH
                        : palier >= 8 && roll < 50 ? EntityTypes.EVOKER
                        : roll < 75 ? EntityTypes.ZOMBIE : EntityTypes.SKELETON;
                case "talikus" -> roll < 50 ? EntityTypes.HUSK
                        : palier >= 8 && roll < 60 ? EntityTypes.VINDICATOR
                        : roll < 80 ? EntityTypes.ZOMBIE : EntityTypes.SKELETON;
                case "vitalys" -> roll < 40 ? EntityTypes.SPIDER
                        : roll < 55 ? EntityTypes.CAVE_SPIDER
                        : palier >= 8 && roll < 65 ? EntityTypes.PILLAGER : EntityTypes.SKELETON;
                default -> palier >= 8 && roll < 10 ? EntityTypes.VINDICATOR
                        : palier >= 6 && roll < 25 ? EntityTypes.SPIDER
                        : palier >= 3 && roll < 35 ? EntityTypes.WITCH
                        : roll < 65 ? EntityTypes.ZOMBIE : EntityTypes.SKELETON;
            };
            spawn(place, type, color + themeName(), 1.0);
        }
        // Every 10th tier adds one 2.5× guardian. Other multiples of 5 add two 2× wither
        // skeletons, matching the "(boss)" tag in second().
        if (palier % 10 == 0) {
            Mob golem = spawn(place, theme.equals("talikus") ? EntityTypes.RAVAGER : EntityTypes.IRON_GOLEM, "§cGardien de " + themeName(), 2.5);
            // Only an iron golem matches this check. The ravager used for talikus skips it.
            if (golem instanceof net.minecraft.world.entity.animal.golem.IronGolem ig) {
                ig.setPlayerCreated(false);
            }
        } else if (palier % 5 == 0) {
            spawn(place, EntityTypes.WITHER_SKELETON, "§cJumeau de " + themeName(), 2.0);
            spawn(place, EntityTypes.WITHER_SKELETON, "§cJumeau de " + themeName(), 2.0);
        }
    }

    private static Mob spawn(Place place, EntityType<? extends Mob> type, String name, double bossFactor) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Offsets run from -8 to 8 inclusive on X and Z at the arena's own Y.
        BlockPos at = place.pos().offset(r.nextInt(-8, 9), 0, r.nextInt(-8, 9));
        Mob mob = type.spawn(place.level(), at, EntitySpawnReason.EVENT);
        // When the spawn fails, the mob is neither buffed nor tracked in MOBS, so it cannot block
        // the tier from clearing.
        if (mob == null) return null;
        // Example: a zombie with 20 base health at tier 10 on difficulty 3 gets 20 × 1.8 × 1 × 2 =
        // 72. A twin at tier 15 on difficulty 1 gets 20 × 2.2 × 2 = 88.
        double hp = mob.getMaxHealth() * (1 + 0.08 * palier) * bossFactor * factor();
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(hp);
        mob.setHealth((float) hp);
        // Only mobs that have an attack damage attribute get the boost of (1 + 0.05 × tier) times
        // the difficulty factor.
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            mob.getAttribute(Attributes.ATTACK_DAMAGE)
                    .setBaseValue(mob.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue() * (1 + 0.05 * palier) * factor());
        }
        mob.setCustomName(net.minecraft.network.chat.Component.literal(name));
        mob.setPersistenceRequired();
        // This tag is what the ENTITY_LOAD purge and the AFTER_DAMAGE damage tally look for.
        mob.addTag("pala_dungeon");
        if (type == EntityTypes.ZOMBIE || type == EntityTypes.SKELETON) {
            mob.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_HELMET));
        }
        // Bosses glow for 20 × 600 ticks, which is ten minutes.
        if (bossFactor > 1.0) mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.GLOWING, 20 * 600, 0));
        MOBS.add(mob.getUUID());
        return mob;
    }

    private static void reward(MinecraftServer server) {
        PalaStorage storage = PalaStorage.get();
        for (UUID id : PLAYERS) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            // Example: clearing tier 5 on difficulty 2 gives 75 money, 150 job XP and 25 vanilla
            // experience from orbs, plus one loot roll because 5 is a multiple of 5.
            storage.data(id).money += 10.0 * palier * factor();
            PalaJobs.addXp(p, job(), 20.0 * palier * factor());
            net.minecraft.world.entity.ExperienceOrb.award(p.level(), p.position(), 5 * palier);
            String msg = "§a+" + Math.round(10.0 * palier * factor()) + " $, +" + Math.round(20.0 * palier * factor()) + " XP " + job();
            if (palier % 5 == 0) {
                ItemStack loot = loot();
                // Built before placing, because placing empties the stack.
                msg += ", butin : " + loot.getCount() + " × " + loot.getHoverName().getString();
                p.getInventory().placeItemBackInInventory(loot, net.minecraft.util.Prediction.SERVER_ONLY);
            }
            PalaPopup.send(p, msg);
        }
        // Money is changed directly on the stored data, so the storage is flagged once after all
        // players are paid.
        storage.markDirty();
    }

    // Fin de donjon (palier 50) : pièce d'armure antique du thème.
    private static void antiqueReward(MinecraftServer server) {
        net.minecraft.world.item.Item piece = switch (theme) {
            case "manelios" -> PalaItems.ANTIQUE_LEGGINGS;
            case "talikus" -> PalaItems.ANTIQUE_CHESTPLATE;
            case "vitalys" -> PalaItems.ANTIQUE_HELMET;
            default -> PalaItems.ANTIQUE_BOOTS;
        };
        // Offline members are skipped and get no piece.
        for (UUID id : PLAYERS) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.getInventory().placeItemBackInInventory(new ItemStack(piece), net.minecraft.util.Prediction.SERVER_ONLY);
            PalaPopup.send(p, "§6Récompense du dernier palier : " + new ItemStack(piece).getHoverName().getString() + " !");
        }
    }

    private static ItemStack loot() {
        // The pool holds 8 entries, 10 from tier 30 and 13 from tier 40. One is picked uniformly
        // and copied so the pool's stacks stay separate from the reward.
        List<ItemStack> pool = new ArrayList<>(List.of(
                new ItemStack(PalaItems.PALADIUM_INGOT, 8),
                new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK.asItem(), 2),
                new ItemStack(PalaItems.PALADIUM_GREEN_INGOT, 4),
                new ItemStack(PalaBlocks.AMETHYST_ORE_BLOCK.asItem(), 4),
                new ItemStack(PalaBlocks.TITANE_ORE_BLOCK.asItem(), 3),
                new ItemStack(net.minecraft.world.item.Items.EXPERIENCE_BOTTLE, 16),
                new ItemStack(PalaItems.PALADIUM_SWORD),
                new ItemStack(PalaItems.PALADIUM_PICKAXE)));
        if (palier >= 30) {
            pool.add(new ItemStack(PalaItems.JOB_CANDY));
            pool.add(new ItemStack(PalaBlocks.LUCKY_BLOCK_PALADIUM.asItem(), 2));
        }
        if (palier >= 40) {
            pool.add(new ItemStack(net.minecraft.world.item.Items.NETHER_STAR));
            pool.add(new ItemStack(PalaItems.ENDIUM_NUGGET));
            pool.add(new ItemStack(PalaItems.LEGENDARY_STONE_RANDOM));
        }
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size())).copy();
    }

    public static String status() {
        // Counts players and enemies still tracked, so offline players and lost mobs drop out
        // after the next second().
        return active ? "§6Donjon en cours : palier " + palier + ", " + PLAYERS.size() + " joueur(s), " + MOBS.size() + " ennemi(s)." : "§7Aucun donjon en cours. /donjon join";
    }

    private static void broadcastPlayers(MinecraftServer server, String message) {
        // Reaches only online group members, unlike broadcast(), which sends to every connected
        // player.
        for (UUID id : PLAYERS) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) PalaPopup.send(p, message);
        }
    }

    private static void broadcast(MinecraftServer server, String message) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) PalaPopup.send(p, message);
    }
}
