/*
 * Runs a rotating boss event, one job at a time, through a persisted three-phase state machine. In
 * OFFERING, players hand in a job-specific item until a target count is reached. WAITING then
 * delays the spawn, and FIGHT tracks a custom zombie until it dies or three hours pass. A
 * once-per-second tick handler drives the phase timers and the boss's attacks, while the damage
 * and death events record per-player damage and trigger the victory. All progress lives in one
 * static State object that is loaded at server start and saved after each offer, spawn-point
 * update or phase change, either through the database layer when it is active or to a JSON file.
 */
package fr.lanrario.pala.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbSettings;
import fr.lanrario.pala.network.PalaPopup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Boss de métier : un boss par métier, à tour de rôle. Les offrandes des joueurs le font
 * apparaître au spawn défini ; il attaque les joueurs proches et rapporte de l'XP de métier
 * (offrandes et dégâts infligés) à sa mort.
 */
public final class PalaJobBoss {

    /**
     * Pretty-printed Gson, used only for the config-file fallback when the database is not active.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms; once this much time has passed since the spawn, the boss
     * leaves undefeated.
     */
    private static final long FIGHT_MS = 3L * 60 * 60 * 1000; // 3h pour vaincre

    /**
     * Serialized field by field; Gson builds it with the implicit no-arg constructor, so fields
     * missing from stored JSON keep these defaults. All times are epoch milliseconds, and both
     * maps are keyed by player UUID strings.
     */
    public static final class State {
        public String phase = "OFFERING"; // OFFERING | WAITING | FIGHT
        public String job = "mineur";
        public int offered = 0;
        /**
         * Items offered by each player, worth 2 job XP each on victory; cleared on victory and on
         * timeout.
         */
        public Map<String, Integer> offers = new HashMap<>();
        /**
         * Health points each player took from the boss; cleared when a boss spawns and on victory.
         */
        public Map<String, Double> damage = new HashMap<>();
        /**
         * Empty means no boss is tracked, and findBoss then returns null at once.
         */
        public String bossUuid = "";
        /**
         * What nextAt means depends on phase: in OFFERING it is the cooldown end, in WAITING the
         * spawn time, and in FIGHT the timeout.
         */
        public long nextAt = 0;           // début des offrandes / apparition / fin du combat
        public long lastHit = 0;          // dernier coup subi
        /**
         * The dimension identifier already holds a colon, so a set value splits into five parts,
         * e.g. "minecraft:overworld:10:64:-5".
         */
        public String spawn = "";         // dimension:x:y:z du point d'apparition défini par un joueur

        public double health = 2000.0;         // points de vie du boss
        public double damageScale = 0.6;       // multiplicateur des dégâts qu'il inflige
        public int offerTarget = 500;          // offrandes demandées pour le faire apparaître
        public int waitMinutes = 10;           // délai entre les offrandes complètes et son apparition
        public int cooldownHours = 8;          // délai entre deux boss de métier
    }

    /**
     * Replaced wholesale by load or by the database layer, so every reader goes through this field
     * rather than keeping a reference.
     */
    private static State state = new State();
    /**
     * Not persisted; it counts only the seconds in which a live boss was found and the fight had
     * not timed out.
     */
    private static int attackTick = 0;

    private static final String DB_FILE = "pala-boss.json";

    private PalaJobBoss() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(DB_FILE);
    }

    /**
     * With the database active, it writes there and skips the file; a file write error is only
     * logged, so the state stays in memory.
     */
    private static void save() {
        if (PalaDb.active()) {
            PalaDbSettings.writeClass(DB_FILE, state);
            return;
        }
        try {
            Files.writeString(file(), GSON.toJson(state));
        } catch (Exception e) { Pala.LOGGER.warn("[LanraRio] {} non sauvegardé : {}", DB_FILE, e.toString()); }
    }

    private static void load() {
        if (PalaDb.active()) {
            // Gives the database layer a getter, a setter and a factory, so it can read or replace
            // the static state itself.
            PalaDbSettings.registerClass(DB_FILE, State.class, () -> state, value -> state = value, State::new);
            State stored = PalaDbSettings.readClass(DB_FILE, State.class);
            if (stored != null) {
                state = stored;
            }
            // Writes back what was just read, or the defaults when nothing was stored.
            save();
            return;
        }
        try {
            if (Files.exists(file())) {
                State loaded = GSON.fromJson(Files.readString(file()), State.class);
                if (loaded != null) state = loaded;
            }
        } catch (Exception e) { Pala.LOGGER.warn("[LanraRio] {} illisible : {}", DB_FILE, e.toString()); }
        // Also runs after a parse failure, so an unreadable file is rewritten with the default
        // state.
        save();
    }

    /**
     * Any job without its own case, including the default "mineur", asks for iron ingots.
     */
    private static Item offering(String job) {
        return switch (job) {
            case "fermier" -> Items.WHEAT;
            case "chasseur" -> Items.ROTTEN_FLESH;
            case "alchimiste" -> Items.NETHER_WART;
            default -> Items.IRON_INGOT;
        };
    }

    // ---------- Cycle ----------

    public static void register() {
        // State holds the built-in defaults until the server has started and the load has run.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> load());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At 20 ticks per second this runs once per second, while all timers compare
            // wall-clock time, so lag slows the attack rhythm but not the deadlines.
            if (server.getTickCount() % 20 == 0) second(server);
        });

        // Only damage credited to a player counts toward XP and resets the idle-heal timer; other
        // damage still goes through the health scaling below.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            if (!isBoss(entity)) return;
            Entity attacker = source.getEntity();
            if (attacker instanceof ServerPlayer player && taken > 0) {
                state.damage.merge(player.getUUID().toString(), (double) taken, Double::sum);
                state.lastHit = System.currentTimeMillis();
            }
            // The game caps max health at 1024. Above it, part of each hit is healed back, so the
            // boss lasts as long as its configured health: with 2000, a hit of 10 removes 5.12.
            if (state.health > entity.getMaxHealth()) entity.heal(taken * (1 - entity.getMaxHealth() / (float) state.health));
        });

        // The victory is granted only while the phase is still FIGHT and the dead entity's UUID
        // matches the stored one.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (isBoss(entity) && entity.level() instanceof ServerLevel level) {
                victory(level.getServer());
            }
        });
    }

    private static boolean isBoss(Entity entity) {
        // After a timeout the UUID is kept but the phase leaves FIGHT, so the old entity no longer
        // counts as the boss.
        return "FIGHT".equals(state.phase) && entity.getUUID().toString().equals(state.bossUuid);
    }

    public static String status() {
        Item item = offering(state.job);
        // Whole minutes rounded down and clamped at zero, e.g. 119,999 ms left shows 1 min.
        long left = Math.max(0, state.nextAt - System.currentTimeMillis()) / 60000;
        return switch (state.phase) {
            case "WAITING" -> "\u00a76Boss " + state.job + " : apparition dans " + left + " min.";
            case "FIGHT" -> "\u00a7cBoss " + state.job + " en combat ! ("
                    + (state.spawn.isEmpty() ? "spawn non défini" : "au spawn du boss") + ")";
            // In OFFERING, the cooldown message is shown until nextAt, and after it the offering
            // progress.
            default -> System.currentTimeMillis() < state.nextAt
                    ? "\u00a77Prochaine récolte du boss " + state.job + " dans " + left + " min."
                    : "\u00a76Boss " + state.job + " : offrandes " + state.offered + " / " + state.offerTarget
                    + " \u00d7 " + new ItemStack(item).getHoverName().getString()
                    + " \u00a77(/boss offer avec l'objet en main)";
        };
    }

    public static void offer(ServerPlayer player) {
        // Offers are refused during the post-boss cooldown as well as in the other phases.
        if (!"OFFERING".equals(state.phase) || System.currentTimeMillis() < state.nextAt) {
            PalaPopup.send(player, "\u00a7cPas de récolte en cours. " + status());
            return;
        }
        ItemStack hand = player.getMainHandItem();
        Item item = offering(state.job);
        if (!hand.is(item)) {
            PalaPopup.send(player, "\u00a7cLe boss " + state.job + " demande : " + new ItemStack(item).getHoverName().getString());
            return;
        }
        // Capped to what is still missing, so the extra items stay in hand: target 500, offered
        // 480 and 64 in hand take 20 and leave 44.
        int count = Math.min(hand.getCount(), state.offerTarget - state.offered);
        hand.shrink(count);
        state.offered += count;
        state.offers.merge(player.getUUID().toString(), count, Integer::sum);
        PalaPopup.send(player, "\u00a7aOffrande : " + count + " (" + state.offered + " / " + state.offerTarget + ")");
        if (state.offered >= state.offerTarget) {
            state.phase = "WAITING";
            // The cast to long comes before the multiplication, so large minute values cannot
            // overflow int; 10 min gives 600,000 ms.
            state.nextAt = System.currentTimeMillis() + (long) state.waitMinutes * 60_000;
            broadcast(player.level().getServer(), "\u00a76Les offrandes sont complètes : le boss " + state.job + " apparaît dans " + state.waitMinutes + " min !");
        }
        save();
    }

    public static void setSpawn(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        // Stores the block the player stands in; spawn parses this back into five colon-separated
        // parts.
        state.spawn = player.level().dimension().identifier() + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
        save();
        PalaPopup.send(player, "\u00a7aSpawn du boss métier défini ici.");
    }

    /**
     * Works from OFFERING or WAITING and skips any missing offerings; it fails when no spawn point
     * is set. Offers already made still pay XP on victory.
     */
    public static boolean forceSpawn(MinecraftServer server) {
        if ("FIGHT".equals(state.phase)) return false;
        return spawn(server);
    }

    // ---------- Apparition ----------

    private static boolean spawn(MinecraftServer server) {
        String[] p = state.spawn.split(":");
        // An unset spawn splits into a single empty part, so spawning fails and the caller keeps
        // its phase.
        if (p.length < 5) return false;
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(p[0], p[1]));
        ServerLevel level = server.getLevel(dim);
        if (level == null) return false;
        BlockPos pos = new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        // Every boss is a zombie; only its name, stats and gear depend on the job.
        Mob boss = EntityTypes.ZOMBIE.spawn(level, pos, EntitySpawnReason.EVENT);
        if (boss == null) return false;

        boss.setCustomName(Component.literal("\u00a7cBoss " + state.job));
        boss.setCustomNameVisible(true);
        boss.setPersistenceRequired();
        boss.getAttribute(Attributes.MAX_HEALTH).setBaseValue(state.health);
        boss.setHealth((float) state.health);
        boss.getAttribute(Attributes.SCALE).setBaseValue(2.5);
        boss.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        boss.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(40.0);
        Item weapon = switch (state.job) {
            case "fermier" -> Items.DIAMOND_HOE;
            case "chasseur" -> Items.BOW;
            case "alchimiste" -> Items.BLAZE_ROD;
            default -> Items.DIAMOND_PICKAXE;
        };
        boss.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        boss.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));

        // The fight state is written only after the entity exists, so a failed spawn leaves
        // WAITING untouched for a retry.
        state.phase = "FIGHT";
        state.bossUuid = boss.getUUID().toString();
        state.nextAt = System.currentTimeMillis() + FIGHT_MS;
        state.lastHit = System.currentTimeMillis();
        // Damage from an earlier boss that timed out is dropped here, so it never counts for this
        // one.
        state.damage.clear();
        save();
        broadcast(server, "\u00a7cLe boss " + state.job + " est apparu ! /boss");
        return true;
    }

    private static Mob findBoss(MinecraftServer server) {
        if (state.bossUuid.isEmpty()) return null;
        UUID id = UUID.fromString(state.bossUuid);
        // Every dimension is searched, since the spawn point may be in any of them. Only loaded
        // entities are found, so while the boss is unloaded the caller returns early and the
        // timeout is not checked.
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e instanceof Mob mob && mob.isAlive()) return mob;
        }
        return null;
    }

    private static void second(MinecraftServer server) {
        long now = System.currentTimeMillis();
        if ("WAITING".equals(state.phase) && now >= state.nextAt) {
            // A failed spawn, e.g. no spawn point set, is retried every 60 s while the phase stays
            // WAITING.
            if (!spawn(server)) state.nextAt = now + 60_000;
            return;
        }
        if (!"FIGHT".equals(state.phase)) return;
        Mob boss = findBoss(server);
        if (boss == null) return;

        if (now >= state.nextAt) { // 3h écoulées : le boss repart invaincu
            boss.discard();
            // The job is not advanced here, so the same boss asks for offerings again after the
            // cooldown.
            state.phase = "OFFERING";
            state.offered = 0;
            state.offers.clear();
            state.nextAt = now + (long) state.cooldownHours * 3_600_000;
            save();
            broadcast(server, "\u00a77Le boss " + state.job + " est reparti, invaincu.");
            return;
        }
        // Hors combat (60 s sans coup encaissé), il se soigne.
        if (now - state.lastHit > 60_000) boss.heal(250);

        if (++attackTick % 3 != 0) return; // une attaque toutes les 3 s
        attack(boss);
    }

    // ---------- Attaques ----------

    private static List<ServerPlayer> playersNear(Mob boss, double range) {
        // The box grows by range on every axis, giving a cube around the hitbox; spectators and
        // creative players are never targeted.
        return ((ServerLevel) boss.level()).getEntitiesOfClass(ServerPlayer.class,
                boss.getBoundingBox().inflate(range), p -> !p.isSpectator() && !p.isCreative());
    }

    private static void hit(ServerPlayer player, Mob boss, double damage) {
        // Each base value is multiplied by damageScale; with the default 0.6, a 15 hit deals 9.
        player.hurtServer((ServerLevel) boss.level(), boss.damageSources().mobAttack(boss), (float) (damage * state.damageScale));
    }

    private static void attack(Mob boss) {
        List<ServerPlayer> players = playersNear(boss, 30.0);
        if (players.isEmpty()) return;
        ServerPlayer target = players.get(ThreadLocalRandom.current().nextInt(players.size()));
        boss.setTarget(target); // il avance seul vers le joueur ciblé
        ServerLevel level = (ServerLevel) boss.level();
        // Each roll value 0–2 is equally likely, and roll 0 uses the melee move only when within
        // 4.5 blocks. When not close, roll 0 falls through to the job's later branches.
        boolean close = target.distanceTo(boss) <= 4.5;
        int roll = ThreadLocalRandom.current().nextInt(3);

        switch (state.job) {
            // The burst deals min(6, 3 × players) hits of 6 in turn: one player takes 3, two take
            // 3 each, and with four the first two take 2 and the others 1.
            case "fermier" -> { // coups de zone, rafales et creakings
                if (close && roll == 0) for (ServerPlayer p : playersNear(boss, 3.5)) hit(p, boss, 15.0);
                else if (roll == 1) for (int i = 0; i < Math.min(6, players.size() * 3); i++) hit(players.get(i % players.size()), boss, 6.0);
                else { EntityTypes.CREAKING.spawn(level, target.blockPosition(), EntitySpawnReason.EVENT); EntityTypes.CREAKING.spawn(level, target.blockPosition(), EntitySpawnReason.EVENT); knock(boss, players, 1.0); }
            }
            case "chasseur" -> { // araignées et malédictions aléatoires
                if (close && roll == 0) { hit(target, boss, 15.0); return; }
                // One cave spider spawns at each player in range, not only at the target.
                if (roll == 2) for (ServerPlayer p : players) EntityTypes.CAVE_SPIDER.spawn(level, p.blockPosition(), EntitySpawnReason.EVENT);
                else {
                    hit(target, boss, 15.0);
                    // Durations are in ticks: 100 is 5 s of poison or wither, 160 is 8 s of Hunger
                    // II (amplifier 1), and 120 is 6 s of blindness.
                    MobEffectInstance[] curses = {new MobEffectInstance(MobEffects.POISON, 100, 0), new MobEffectInstance(MobEffects.WITHER, 100, 0),
                            new MobEffectInstance(MobEffects.HUNGER, 160, 1), new MobEffectInstance(MobEffects.BLINDNESS, 120, 0)};
                    target.addEffect(curses[ThreadLocalRandom.current().nextInt(curses.length)]);
                }
            }
            case "alchimiste" -> { // explosion de sorcellerie et éclairs
                if (close && roll == 0) hit(target, boss, 15.0);
                else if (roll == 1) {
                    for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, target.getBoundingBox().inflate(4.0))) hit(p, boss, 20.0);
                    level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY() + 1.0, target.getZ(), 40, 2.0, 1.0, 2.0, 0.0);
                } else {
                    for (ServerPlayer p : players) {
                        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
                        if (bolt != null) {
                            bolt.setPos(p.position());
                            // Visual-only bolts cause no fire or bolt damage; each player is hurt
                            // only through the hit call that follows.
                            bolt.setVisualOnly(true);
                            level.addFreshEntity(bolt);
                        }
                        hit(p, boss, 10.0);
                    }
                }
            }
            default -> { // coups repoussants, tir critique, écrasement de zone
                if (close && roll == 0) { hit(target, boss, 15.0); knock(boss, List.of(target), 1.2); }
                else if (roll == 1) {
                    hit(target, boss, 15.0);
                    Vec3 from = boss.getEyePosition(), to = target.getEyePosition();
                    // Eleven points from i / 10 = 0.0 to 1.0 draw a particle line from the boss's
                    // eyes to the target's.
                    for (int i = 0; i <= 10; i++) {
                        Vec3 at = from.lerp(to, i / 10.0);
                        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 3, 0.1, 0.1, 0.1, 0.0);
                    }
                } else {
                    for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, target.getBoundingBox().inflate(2.0))) hit(p, boss, 12.0);
                    knock(boss, players, 0.8);
                }
            }
        }
    }

    private static void knock(Mob boss, List<ServerPlayer> players, double strength) {
        for (ServerPlayer p : players) {
            // The Y component is zeroed before normalizing, so the push is horizontal, away from
            // the boss, with a fixed upward lift of 0.5.
            Vec3 push = p.position().subtract(boss.position()).multiply(1, 0, 1).normalize().scale(strength);
            p.setDeltaMovement(push.x, 0.5, push.z);
            // The server-side motion change is sent to the client explicitly, since the player's
            // own client moves it.
            p.connection.send(new ClientboundSetEntityMotionPacket(p));
        }
    }

    // ---------- Victoire ----------

    private static void victory(MinecraftServer server) {
        Map<String, Double> xp = new HashMap<>();
        // XP is offers × 2 plus the damage dealt, e.g. 100 items offered and 300 damage give 500
        // XP.
        state.offers.forEach((uuid, n) -> xp.merge(uuid, n * 2.0, Double::sum));
        state.damage.forEach((uuid, d) -> xp.merge(uuid, d, Double::sum));
        for (Map.Entry<String, Double> entry : xp.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(entry.getKey()));
            // Only online players are rewarded; the maps are cleared just below, so offline
            // players lose their share.
            if (player != null) {
                PalaJobs.addXp(player, state.job, entry.getValue());
                PalaPopup.send(player, String.format("\u00a76Boss vaincu : +%.0f XP %s", entry.getValue(), state.job));
            }
        }
        broadcast(server, "\u00a76Le boss " + state.job + " est vaincu !");
        List<String> jobs = PalaJobs.JOBS;
        // Moves to the next job in the list and wraps to the first; a job missing from the list
        // gives indexOf −1, which also leads to index 0.
        state.job = jobs.get((jobs.indexOf(state.job) + 1) % jobs.size());
        state.phase = "OFFERING";
        state.offered = 0;
        state.offers.clear();
        state.damage.clear();
        state.bossUuid = "";
        state.nextAt = System.currentTimeMillis() + (long) state.cooldownHours * 3_600_000;
        save();
    }

    private static void broadcast(MinecraftServer server, String message) {
        // Sends to players online at that moment only.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) PalaPopup.send(player, message);
    }

    static String id(Item item) {
        // Returns the registry key as namespace:path text, e.g. "minecraft:wheat".
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }
}
