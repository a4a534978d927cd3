/*
 * Runs one scheduled world boss on a Fabric server: a vanilla mob serves as the body, while its
 * real health is a static counter advanced by server event hooks. register() installs hooks for
 * entity loading, a per-second tick, death and damage. second() handles timed spawning, boss bar
 * membership, idle departure, targeting and attack rolls. cast() applies an attack to the players
 * chosen by targets(). spawn() fills the shared static state and refuses to run while a boss is
 * set; victory() converts per-player damage into faction elo, and every end path clears the state
 * through cleanup().
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Boss mondial : un seul à la fois, 6500 PV gérés à part, apparaît à 1h et 18h au point
 * configuré et repart seul au bout de 10 min sans coup reçu. Barre de vie pour les joueurs
 * proches. Vaincu -> elo aux factions selon les dégâts (700 réparti).
 *
 * Chaque boss a un corps Minecraft (type vanilla), des attaques, et éventuellement une
 * attaque de seuil. Les joueurs frappés reçoivent un popup (PalaPopup) et peuvent être
 * repoussés selon l'attaque.
 */
public final class PalaWorldBoss {

    /**
     * Real health pool, tracked in hp while vanilla health is refilled after each hit; it is also
     * the base for threshold steps and bar progress.
     */
    private static final double MAX_HP = 6500;
    /**
     * Multiplies each attack's listed damage before it is applied, so a 40-damage attack deals 40
     * × 0.25 = 10 health points.
     */
    private static final double SCALE = 0.25;
    /**
     * Idle timeout of 10 × 60 000 = 600 000 ms, compared against lastHit in second().
     */
    private static final long IDLE_MS = 10 * 60_000L;

    /**
     * minR and maxR are inclusive distances in blocks from the boss that select targets; area hits
     * every target, otherwise one random target is hit; effect may be null; back is horizontal
     * knockback strength and up is the vertical velocity set.
     */
    private record Atk(String name, double minR, double maxR, boolean area, float damage,
                       net.minecraft.core.Holder<MobEffect> effect, int effectTicks, int amp, double back, double up) {}

    /**
     * cooldown counts calls to second() between regular attack rolls; thresholdStep is a fraction
     * of MAX_HP and is 0 for kinds whose threshold attack is null.
     */
    private record Kind(String name, EntityType<? extends net.minecraft.world.entity.Mob> body, int cooldown,
                        double thresholdStep, Atk threshold, List<Atk> attacks) {}

    // Corps Minecraft + attaques de chaque boss.
    private static final List<Kind> KINDS = List.of(
            new Kind("Beep Boop", EntityTypes.IRON_GOLEM, 4, 0.15,
                    new Atk("Séisme", 0, 50, true, 40, MobEffects.BLINDNESS, 100, 0, 0, 0),
                    List.of(new Atk("Mécabras", 0, 5, false, 20, MobEffects.SLOWNESS, 60, 9, 1.0, 0.3),
                            new Atk("Tic-Tac", 5, 25, false, 5, null, 0, 0, 0, 0))),
            new Kind("Tobalt", EntityTypes.RAVAGER, 5, 0,
                    null,
                    List.of(new Atk("Koudboul", 0, 5, false, 40, null, 0, 0, 3, 0.5),
                            new Atk("Éruption", 0, 25, true, 30, MobEffects.SLOWNESS, 40, 9, 0, 0),
                            new Atk("Bélier", 0, 25, false, 100, null, 0, 0, 2, 0.4))),
            new Kind("Azhur", EntityTypes.HUSK, 4, 0.20,
                    new Atk("Déchaînement", 0, 15, true, 30, MobEffects.BLINDNESS, 100, 0, 3, 0.6),
                    List.of(new Atk("Jetsable", 0, 7, false, 40, null, 0, 0, 1.0, 0.3),
                            new Atk("Sunami", 0, 25, true, 40, null, 0, 0, 0, 0))),
            new Kind("Morsula", EntityTypes.POLAR_BEAR, 4, 0,
                    null,
                    List.of(new Atk("Stupéfreeze", 0, 15, true, 40, MobEffects.SLOWNESS, 100, 9, 0, 0),
                            new Atk("Charge", 0, 15, false, 100, null, 0, 0, 0.5, 1.5),
                            new Atk("Picaglagla", 0, 40, true, 40, null, 0, 0, 0, 0))),
            new Kind("Arachna", EntityTypes.SPIDER, 5, 0,
                    null,
                    List.of(new Atk("Exploweb", 0, 25, true, 10, MobEffects.WITHER, 100, 0, 0, 0),
                            new Atk("Morsure", 0, 13, false, 60, MobEffects.POISON, 200, 1, 0, 0),
                            new Atk("Captoile", 7, 25, false, 0, MobEffects.POISON, 100, 0, 0, 0))));

    /**
     * Null means no boss is active, which is what second() checks to choose between the spawn
     * schedule and boss behaviour.
     */
    private static net.minecraft.world.entity.Mob boss;
    private static Kind kind;
    /**
     * Real remaining health, lowered by the damage hook and set to 0 just before victory().
     */
    private static double hp;
    /**
     * hp level at which the threshold attack fires next; for Beep Boop (step 0.15) it is 5525,
     * then 4550, 3575 and so on.
     */
    private static double nextThreshold;
    /**
     * Wall-clock milliseconds of the last damage taken, or of the spawn.
     */
    private static long lastHit;
    /**
     * Incremented once per active second; regular attacks roll when it is a multiple of the kind's
     * cooldown.
     */
    private static int tick;
    /**
     * Created by spawn(); nearby players are added by second() and all of them are removed in
     * cleanup().
     */
    private static ServerBossEvent bar;
    /** dégâts accumulés par joueur (pour répartir l'elo). */
    private static final Map<UUID, Double> DAMAGE = new HashMap<>();
    /**
     * Date-plus-hour key of the last scheduled spawn attempt; it is set before spawn() runs, so a
     * failed spawn is not retried during that minute.
     */
    private static String lastSlot = "";

    private PalaWorldBoss() {}

    /**
     * Reports hp rounded to whole numbers, e.g. "Tobalt : 3250 / 6500 PV" when a boss is active.
     */
    public static String status() {
        return boss == null ? "§7Aucun boss mondial en activité (apparitions à 1h et 18h)."
                : String.format("§c%s : %.0f / %.0f PV", kind.name(), hp, MAX_HP);
    }

    /** Installe les hooks : nettoyage des boss orphelins, tick par seconde, anti-mort tant que PV restants, victoire à 0. */
    public static void register() {
        // une entité marquée boss qui n'est pas le boss actif est supprimée au chargement
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // A tagged entity that is not the active boss, such as one saved with its chunk while
            // the static state was reset, is discarded as soon as it loads.
            if (entity.entityTags().contains("pala_world_boss") && entity != boss) {
                entity.discard();
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Calls second() every 20 server ticks, about once per second at the normal tick rate.
            if (server.getTickCount() % 20 == 0) {
                second(server);
            }
        });
        // le boss ne meurt que via nos PV
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // While hp is positive, vanilla death is cancelled and health refilled; once hp is 0,
            // which victory() relies on before calling kill, the death proceeds.
            if (boss != null && entity == boss && hp > 0) {
                boss.setHealth(boss.getMaxHealth());
                return false;
            }
            return true;
        });
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            // Only positive damage actually taken by the active boss counts.
            if (boss == null || entity != boss || taken <= 0) {
                return;
            }
            hp -= taken;
            lastHit = System.currentTimeMillis();
            // getEntity() is the responsible attacker, so a player's projectiles are credited to
            // them, while the thorns below require the player to be the direct entity, i.e. a
            // melee hit.
            Entity from = source.getEntity();
            if (from instanceof ServerPlayer player) {
                DAMAGE.merge(player.getUUID(), (double) taken, Double::sum);
                // les épines de Tobalt rendent aux mêlés
                if (kind.name().equals("Tobalt") && source.getDirectEntity() == player) {
                    player.hurtServer(player.level(), player.level().damageSources().thorns(boss), 2.0f);
                }
            }
            boss.setHealth(boss.getMaxHealth()); // PV gérés par notre compteur hp
            if (bar != null) {
                // Progress is the remaining share of MAX_HP, e.g. hp 1625 gives 0.25, clamped so
                // it does not go below 0.
                bar.setProgress((float) Math.max(0, hp / MAX_HP));
            }
            if (hp <= 0) {
                hp = 0;
                // The server is taken from the boss's own level.
                victory(((ServerLevel) boss.level()).getServer());
            }
        });
    }

    private static net.minecraft.server.level.ServerLevel spawnLevel(net.minecraft.server.MinecraftServer server,
                                                                      String[] p) {
        // p[0] and p[1] form the dimension identifier; the lookup yields null when no level is
        // loaded for that key, which spawn() checks.
        return server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.Identifier.fromNamespaceAndPath(p[0], p[1])));
    }

    // chaque seconde : apparitions programmées + comportement du boss
    private static void second(MinecraftServer server) {
        if (boss == null) {
            LocalTime now = LocalTime.now();
            // Date plus hour identifies the slot, so each scheduled hour is claimed once per day.
            String slot = LocalDate.now() + "-" + now.getHour();
            // Matches during minute 0 of hours 1 and 18 in the server's local time; second() runs
            // about 60 times in that minute, and lastSlot limits it to one attempt.
            if ((now.getHour() == 1 || now.getHour() == 18) && now.getMinute() == 0 && !slot.equals(lastSlot)) {
                lastSlot = slot;
                spawn(server);
            }
            return;
        }
        // A boss killed or removed by other means ends the fight without any elo reward.
        if (!boss.isAlive() || boss.isRemoved()) {
            cleanup();
            return;
        }
        ServerLevel level = (ServerLevel) boss.level();
        // Players within 64 blocks (squared distance 4096) join the bar; leaving that range does
        // not remove them before cleanup().
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(boss) < 64 * 64) {
                bar.addPlayer(p);
            }
        }
        // repart seul faute d'adversaires (10 min sans hit)
        if (System.currentTimeMillis() - lastHit > IDLE_MS) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("§7[Boss] " + kind.name() + " s'en va, faute d'adversaires."), false);
            boss.discard();
            cleanup();
            return;
        }
        // The nearest player within 40 blocks who is neither a spectator nor in creative becomes
        // the target; with none, the target is cleared to null.
        ServerPlayer t = level.getNearestPlayer(boss.getX(), boss.getY(), boss.getZ(), 40.0,
                e -> !e.isSpectator() && e instanceof ServerPlayer pl && !pl.isCreative()) instanceof ServerPlayer sp
                ? sp : null;
        boss.setTarget(t);
        // attaque de seuil
        if (kind.threshold() != null && hp <= nextThreshold) {
            nextThreshold -= kind.thresholdStep() * MAX_HP;
            cast(level, kind.threshold());
        }
        tick++;
        // With cooldown 5, attacks roll on ticks 5, 10, 15 and so on.
        if (tick % kind.cooldown() == 0) {
            // Only attacks with at least one player in their distance ring are candidates, and one
            // is picked uniformly.
            List<Atk> usable = new ArrayList<>();
            for (Atk a : kind.attacks()) {
                // cast() rebuilds the target list itself, so this pass only filters candidates.
                if (targets(level, a).isEmpty()) {
                    continue;
                }
                // Picaglagla : n'est lancée que si elle peut vraiment taper plus d'un joueur
                if (a.name().equals("Picaglagla") && targets(level, a).size() < 2) {
                    continue;
                }
                usable.add(a);
            }
            if (!usable.isEmpty()) {
                cast(level, usable.get(level.getRandom().nextInt(usable.size())));
            }
        }
    }

    /**
     * Collects non-spectator, non-creative players of the boss's level whose straight-line
     * distance lies in [minR, maxR]; for Tic-Tac (5 to 25), a player 3 blocks away is excluded.
     */
    private static List<ServerPlayer> targets(ServerLevel level, Atk a) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            double d = Math.sqrt(p.distanceToSqr(boss));
            if (!p.isSpectator() && !p.isCreative() && d >= a.minR() && d <= a.maxR()) {
                list.add(p);
            }
        }
        return list;
    }

    private static void cast(ServerLevel level, Atk a) {
        List<ServerPlayer> all = targets(level, a);
        if (all.isEmpty()) {
            return;
        }
        // An area attack hits the whole list; otherwise one player is drawn at random from it.
        List<ServerPlayer> hit = a.area() ? all : List.of(all.get(level.getRandom().nextInt(all.size())));
        for (ServerPlayer p : hit) {
            if (a.damage() > 0) {
                // Tic-Tac uses a magic damage source; every other attack counts as a mob attack by
                // the boss.
                net.minecraft.world.damagesource.DamageSource src = a.name().equals("Tic-Tac")
                        ? level.damageSources().magic()
                        : level.damageSources().mobAttack(boss);
                p.hurtServer(level, src, (float) (a.damage() * SCALE));
            }
            if (a.effect() != null) {
                p.addEffect(new MobEffectInstance(a.effect(), a.effectTicks(), a.amp()));
            }
            if (a.name().equals("Séisme")) { // inflige aussi un effet de faiblesse
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            }
            // gel spécial
            if (a.name().equals("Stupéfreeze")) {
                // Keeps the longer of the current freeze and 7 × 20 = 140 ticks.
                p.setTicksFrozen(Math.max(p.getTicksFrozen(), 7 * 20));
            }
            if (a.name().equals("Captoile")) {
                // toile + 3 araignées de grotte
                for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.betweenClosed(
                        p.blockPosition().offset(-1, 0, -1), p.blockPosition().offset(1, 1, 1))) {
                    if (level.getBlockState(bp).isAir()) {
                        level.setBlockAndUpdate(bp, net.minecraft.world.level.block.Blocks.COBWEB.defaultBlockState());
                    }
                }
                for (int i = 0; i < 3; i++) {
                    // Three cave spiders appear 2 blocks toward positive x from the player.
                    EntityTypes.CAVE_SPIDER.spawn(level, p.blockPosition().offset(2, 0, 0),
                            net.minecraft.world.entity.EntitySpawnReason.EVENT);
                }
            }
            if (a.back() > 0 || a.up() > 0) {
                // Direction from boss to player with y zeroed before normalizing, so back pushes
                // horizontally and up replaces the vertical velocity outright.
                Vec3 dir = p.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
                Vec3 push = dir.scale(a.back());
                p.setDeltaMovement(push.x, a.up(), push.z);
                // The flag and the explicit motion packet make the client apply the new velocity
                // right away.
                p.syncVelocity = true;
                p.connection.send(new ClientboundSetEntityMotionPacket(p));
            }
            // Each hit player gets a popup naming the boss and the attack.
            PalaPopup.send(p, "§c" + kind.name() + " : " + a.name() + " !");
        }
    }

    /** Fait apparaître le boss au point configuré. true si réussi. */
    public static boolean spawn(MinecraftServer server) {
        // The expected format is namespace:path:x:y:z split on ':'; a null setting yields an empty
        // array, which the length check then rejects.
        String[] p = PalaConfig.get().worldBossSpawn == null
                ? new String[0] : PalaConfig.get().worldBossSpawn.split(":");
        // un seul boss à la fois : un nouveau n'apparaît que si l'ancien n'existe plus
        if (boss != null || p.length < 5) {
            return false;
        }
        ServerLevel level = spawnLevel(server, p);
        if (level == null) {
            return false;
        }
        // One of the five kinds is chosen uniformly at random.
        Kind k = KINDS.get(level.getRandom().nextInt(KINDS.size()));
        BlockPos pos;
        try {
            // A coordinate that is not an integer aborts the spawn without touching any state.
            pos = new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        } catch (NumberFormatException e) {
            return false;
        }
        net.minecraft.world.entity.Mob mob = k.body().spawn(level, pos,
                EntitySpawnReason.EVENT);
        if (mob == null) {
            return false;
        }
        // Persistence keeps the body from despawning naturally; the tag below is what the load
        // hook checks.
        mob.setPersistenceRequired();
        mob.setCustomName(Component.literal("§c§l" + k.name()));
        mob.setCustomNameVisible(true);
        mob.addTag("pala_world_boss");
        var scaleAttr = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
        if (scaleAttr != null) {
            // A base scale of 2.0 doubles the body's size.
            scaleAttr.setBaseValue(2.0);
        }
        var hpAttr = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        if (hpAttr != null) { // PV vanilla élevés : les vrais PV sont dans hp
            hpAttr.setBaseValue(1024);
            mob.setHealth(1024);
        }
        var dmgAttr = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        if (dmgAttr != null) { // dégâts de corps-à-corps fixés
            dmgAttr.setBaseValue(6);
        }
        boss = mob;
        kind = k;
        hp = MAX_HP;
        // For Beep Boop the first trigger is 6500 × (1 − 0.15) = 5525; with step 0 it equals
        // MAX_HP, but those kinds have no threshold attack.
        nextThreshold = MAX_HP * (1 - k.thresholdStep());
        // The idle timer starts at spawn, giving players 10 minutes to land a first hit.
        lastHit = System.currentTimeMillis();
        DAMAGE.clear();
        // Each fight gets a fresh bar with a random id; it has no players until second() adds
        // them.
        bar = new ServerBossEvent(UUID.randomUUID(), Component.literal(k.name()),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("§c[Boss] " + k.name() + " est apparu ! (/warzone)"), false);
        return true;
    }

    // victoire : elo réparti selon les dégâts par faction
    private static void victory(MinecraftServer server) {
        // Damage is summed per faction; players without a faction are left out of both their
        // faction share and the total.
        Map<String, Double> byFaction = new HashMap<>();
        double total = 0;
        for (var e : DAMAGE.entrySet()) {
            PalaFactions.Faction f = PalaFactions.get().byMember(e.getKey().toString());
            if (f != null) {
                byFaction.merge(f.name, e.getValue(), Double::sum);
                total += e.getValue();
            }
        }
        StringBuilder text = new StringBuilder("§6[Boss] " + kind.name() + " est vaincu !");
        for (var e : byFaction.entrySet()) {
            // Each faction gets 700 × its damage / total, rounded; with 3000 and 1500 damage that
            // gives 467 and 233, and rounding can make the sum differ slightly from 700.
            int elo = (int) Math.round(700.0 * e.getValue() / total);
            PalaFactions.Faction f = PalaFactions.get().byName(e.getKey());
            if (f != null && elo > 0) {
                f.elo += elo;
                text.append(" ").append(f.name).append(" +").append(elo).append(" elo");
            }
        }
        // Marks the faction data as changed after elo is added.
        PalaFactions.get().markDirty();
        server.getPlayerList().broadcastSystemMessage(Component.literal(text.toString()), false);
        // hp is already 0, so the death hook lets this kill through.
        boss.kill((ServerLevel) boss.level());
        cleanup();
    }

    /**
     * Resets bar, boss, kind and the damage map; hp and nextThreshold are set again by the next
     * spawn(), while tick and lastSlot carry over.
     */
    private static void cleanup() {
        if (bar != null) {
            bar.removeAllPlayers();
        }
        bar = null;
        boss = null;
        kind = null;
        DAMAGE.clear();
    }
}
