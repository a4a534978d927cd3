/*
 * Runs a king-of-the-hill event that advances once per second on the server tick. start resets the
 * shared static state, and second() tracks who holds the zone, which is parsed again each second
 * from the config string. A capture credits the holder's faction bank and elo, then stops the
 * event. While it runs, a death blocks that player from taking control for ten minutes and drops
 * them as holder. Events start from the weekly schedule, matched to the minute against the local
 * clock, or from a direct call to start; status reads the same state.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** King of the Hill : une zone (rayon 3) à tenir 2 min sans mourir ; la
 *  faction du vainqueur gagne de l'argent en banque et de l'elo.
 *  Lancement auto aux horaires configurés ou à la main. */
public final class PalaKoth {
    /**
     * Used by inside as both the horizontal circle radius and the allowed height difference.
     */
    private static final int RADIUS = 3;
    private static final int CAPTURE_SECONDS = 120;
    /**
     * Compared with elapsed, which counts seconds.
     */
    private static final int MAX_SECONDS = 30 * 60; // 30 min sans vainqueur → stop
    private static final long DEATH_BAN_MS = 10 * 60 * 1000L;

    /**
     * Static state shared by the tick handler, the death handler, start, stop and status.
     */
    private static boolean running;
    /**
     * Seconds since start.
     */
    private static int elapsed;
    /**
     * The player currently holding the zone, or null when it is free.
     */
    private static UUID holder;
    /**
     * Consecutive seconds the current holder has held the zone.
     */
    private static int held;
    /**
     * The schedule key that last fired. The check runs about sixty times per scheduled minute, so
     * this prevents a restart on each of them.
     */
    private static String lastAutoStart = "";
    /**
     * Maps a player's UUID to the millisecond time until which they cannot take control; emptied
     * by start.
     */
    private static final java.util.Map<UUID, Long> BANNED = new java.util.concurrent.ConcurrentHashMap<>();

    private PalaKoth() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs every 20 ticks, so one counted "second" stretches when the server runs below 20
            // ticks per second.
            if (server.getTickCount() % 20 != 0) return;
            autoStart(server);
            if (running) second(server);
        });
        net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Deaths outside a running event add no ban.
            if (running && entity instanceof ServerPlayer dead) {
                BANNED.put(dead.getUUID(), System.currentTimeMillis() + DEATH_BAN_MS);
                // The holder's death frees the zone and resets the count.
                if (dead.getUUID().equals(holder)) { holder = null; held = 0; }
            }
        });
    }

    public static String status() {
        if (!running) return PalaConfig.get().kothZone.isEmpty()
                ? "§7Aucun KOTH (zone non définie)." : "§7Pas de KOTH en cours. Prochains : "
                + String.join(", ", PalaConfig.get().kothSchedule);
        return "§6KOTH en cours depuis " + (elapsed / 60) + " min"
                + (holder == null ? " : zone libre." : " : " + held + " / " + CAPTURE_SECONDS + " s tenues.");
    }

    public static void setZone(ServerPlayer player) {
        var pos = player.blockPosition();
        // Stored as "namespace:path:x:y:z". The dimension identifier has its own colon, e.g.
        // "minecraft:overworld:10:64:-5", which is why zone() needs five parts.
        PalaConfig.get().kothZone = player.level().dimension().identifier()
                + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
        PalaConfig.save();
        PalaPopup.send(player, "§aZone du KOTH définie ici (rayon " + RADIUS + ").");
    }

    public static boolean start(MinecraftServer server) {
        // Refuses to start while running or when the zone string does not resolve.
        if (running || zone(server) == null) return false;
        running = true;
        elapsed = 0;
        holder = null;
        held = 0;
        BANNED.clear();
        broadcast(server, "§6Le KOTH commence ! Tenez la zone " + (CAPTURE_SECONDS / 60)
                + " minutes. §7/koth");
        return true;
    }

    public static void stop(MinecraftServer server, String reason) {
        if (!running) return;
        running = false;
        broadcast(server, reason);
    }

    private static void autoStart(MinecraftServer server) {
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        // Builds keys like "TUESDAY 21:30", the format defaultSchedule produces.
        String key = now.getDayOfWeek() + " " + String.format("%02d:%02d", now.getHour(), now.getMinute());
        if (key.equals(lastAutoStart)) return;
        if (PalaConfig.get().kothSchedule.contains(key)) {
            lastAutoStart = key;
            // The key is recorded even if start returns false because an event is already running.
            start(server);
        }
    }

    private static void second(MinecraftServer server) {
        // Incremented before the check, so the event ends on second 1801.
        elapsed++;
        Zone zone = zone(server);
        // Clearing or breaking the zone in the config ends the event on the next second.
        if (zone == null || elapsed > MAX_SECONDS) {
            stop(server, "§7Le KOTH se termine sans vainqueur.");
            return;
        }
        long now = System.currentTimeMillis();
        // A holder who logged off resolves to null and loses control like one who left the zone.
        ServerPlayer current = holder == null ? null : server.getPlayerList().getPlayer(holder);
        if (current != null && !inside(current, zone)) {
            PalaPopup.send(current, "§cVous avez quitté la zone : compteur remis à zéro.");
            current = null;
        }
        if (current == null) {
            holder = null;
            held = 0;
            // Le premier joueur en zone, non banni et membre d'une faction, prend le contrôle.
            for (ServerPlayer p : zone.level.players()) {
                Long banned = BANNED.get(p.getUUID());
                // A ban holds while its expiry is at or after now.
                if (!inside(p, zone) || (banned != null && banned >= now)) continue;
                if (PalaFactions.get().byMember(p.getUUID().toString()) == null) continue;
                current = p;
                holder = p.getUUID();
                broadcast(server, "§e" + p.getScoreboardName() + " prend le contrôle du KOTH !");
                break;
            }
            // No eligible player means no counting this second.
            if (current == null) return;
        }
        // The second in which control is taken already counts as 1.
        held++;
        // Progress announcements at 30, 60 and 90 s; at 120 the win message replaces them.
        if (held % 30 == 0 && held < CAPTURE_SECONDS) {
            broadcast(server, "§e" + current.getScoreboardName() + " tient le KOTH : "
                    + held + " / " + CAPTURE_SECONDS + " s");
        }
        if (held >= CAPTURE_SECONDS) {
            PalaFactions factions = PalaFactions.get();
            // Checked again at win time; a holder who left their faction is dropped and the zone
            // is searched again the next second.
            PalaFactions.Faction winner = factions.byMember(current.getUUID().toString());
            if (winner != null) {
                winner.bank += PalaConfig.get().kothRewardMoney;
                winner.elo += PalaConfig.get().kothRewardElo;
                factions.markDirty();
                stop(server, "§6La faction " + winner.name + " remporte le KOTH grâce à "
                        + current.getScoreboardName() + String.format(" ! (+%.0f $ en banque, +%d elo)",
                        PalaConfig.get().kothRewardMoney, PalaConfig.get().kothRewardElo));
            } else {
                holder = null;
                held = 0;
            }
        }
    }

    private record Zone(net.minecraft.server.level.ServerLevel level, BlockPos center) {}

    private static Zone zone(MinecraftServer server) {
        String raw = PalaConfig.get().kothZone;
        int last = raw.lastIndexOf(':');
        // An empty string or one with no colon cannot hold a zone.
        if (raw.isEmpty() || last < 0) return null;
        String[] parts = raw.split(":");
        if (parts.length < 5) return null;
        try {
            var dim = net.minecraft.resources.Identifier.fromNamespaceAndPath(parts[0], parts[1]);
            var level = server.getLevel(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION, dim));
            if (level == null) return null;
            return new Zone(level, new BlockPos(Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3]), Integer.parseInt(parts[4])));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A vertical cylinder. Example: dx = 2 and dz = 2 give 8 ≤ 9, so inside; dx = 3 and dz = 1
     * give 10, so outside. Spectators never count.
     */
    private static boolean inside(ServerPlayer player, Zone zone) {
        if (player.level() != zone.level() || player.isSpectator()) return false;
        BlockPos pos = player.blockPosition();
        int dx = pos.getX() - zone.center().getX();
        int dz = pos.getZ() - zone.center().getZ();
        return dx * dx + dz * dz <= RADIUS * RADIUS && Math.abs(pos.getY() - zone.center().getY()) <= RADIUS;
    }

    private static void broadcast(MinecraftServer server, String message) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) PalaPopup.send(p, message);
    }

    /**
     * Uses DayOfWeek names, so the entries match autoStart's keys. The list is mutable.
     */
    public static List<String> defaultSchedule() {
        List<String> list = new ArrayList<>();
        list.add(java.time.DayOfWeek.TUESDAY + " 21:30");
        list.add(java.time.DayOfWeek.SATURDAY + " 21:30");
        return list;
    }
}
