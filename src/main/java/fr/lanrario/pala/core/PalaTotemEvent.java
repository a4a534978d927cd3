/*
 * Runs a timed capture event around a column of HEIGHT totem blocks and a deposit point, both kept
 * in Settings and stored through PalaDb or a JSON file in the config directory. register hooks
 * block breaking (canTake gates who may break, and a successful break makes the player a carrier),
 * deaths (the block goes back), and a once-per-second tick that drives autoStart and second.
 * second scores carriers standing at the deposit and counts deliveries; stop clears the column and
 * turns POINTS into elo shares. All run state is static and shared, and start resets it.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.network.PalaPopup;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/**
 * The Totem event. A totem made of 5 stacked special blocks. At the
 * scheduled times it turns on: players of a faction break the blocks
 * from the top and carry them, within 2 minutes, to a fixed deposit
 * point. Staying 20 seconds in the deposit zone delivers the block for
 * 500 pts, plus 1 pt for the carrier's faction for every second spent
 * in the zone. On death or if the 2 min run out, the block goes back
 * to the totem. The event ends once 5 blocks are delivered or after
 * 45 minutes; the elo total is then split between factions by points.
 */
public final class PalaTotemEvent {
    private PalaTotemEvent() {}

    /**
     * Persisted configuration; the field initialisers serve as defaults when nothing is stored
     * yet.
     */
    public static final class Settings {
        public String base = ""; // "dim:x:y:z" of the bottom block
        public String depot = ""; // "dim:x:y:z" of the return point
        /**
         * Entries must match the key built in autoStart: an upper-case DayOfWeek name and
         * zero-padded 24-hour time, such as "FRIDAY 09:05".
         */
        public List<String> schedule = new ArrayList<>(List.of("WEDNESDAY 21:00")); // DAY HH:mm
        /**
         * Split between factions in proportion to their points when stop runs.
         */
        public int eloTotal = 2000;
    }

    private static final int HEIGHT = 5;
    /**
     * Two minutes, measured against System.currentTimeMillis rather than ticks.
     */
    private static final long CARRY_MS = 120_000L;
    private static final int DEPOT_SECONDS = 20;
    /**
     * Counted by second(), one step per 20 ticks.
     */
    private static final int MAX_SECONDS = 2700; // 45 min

    private static Settings settings = new Settings();
    private static boolean running;
    private static int elapsed;
    private static int delivered;
    /**
     * Holds the last schedule key already acted on; the per-second check sees the same minute
     * about 60 times.
     */
    private static String lastAutoStart = "";
    /**
     * At most one carried block per player UUID; POINTS is keyed by faction name.
     */
    private static final Map<UUID, Carrier> CARRIERS = new HashMap<>();
    private static final Map<String, Integer> POINTS = new HashMap<>();

    /**
     * depotTime is a one-element array so second() can bump the counter in place inside the
     * record.
     */
    private record Carrier(long deadline, int[] depotTime) {}

    private static final String DB_FILE = "pala-totem.json";
    private static final com.google.gson.Gson GSON =
        new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    private static java.nio.file.Path file() {
        return net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir()
            .resolve(DB_FILE);
    }

    private static void save() {
        // With PalaDb active, settings go to PalaDbSettings and no file is written.
        if (fr.lanrario.pala.db.PalaDb.active()) {
            fr.lanrario.pala.db.PalaDbSettings.writeClass(DB_FILE, settings);
            return;
        }
        // Write failures are dropped; the in-memory settings stay in effect.
        try { java.nio.file.Files.writeString(file(), GSON.toJson(settings)); }
        catch (Exception ignored) {}
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (fr.lanrario.pala.db.PalaDb.active()) {
                fr.lanrario.pala.db.PalaDbSettings.registerClass(DB_FILE, Settings.class,
                    () -> settings, s -> settings = s, Settings::new);
                Settings loaded = fr.lanrario.pala.db.PalaDbSettings.readClass(DB_FILE, Settings.class);
                if (loaded != null) settings = loaded;
                // Writes the loaded settings straight back, so the stored copy holds every current
                // field.
                save();
                return;
            }
            try {
                if (java.nio.file.Files.exists(file())) {
                    Settings loaded = GSON.fromJson(
                        java.nio.file.Files.readString(file()), Settings.class);
                    if (loaded != null) settings = loaded;
                }
            } catch (Exception e) {
                // Keep the stored file untouched when it cannot be read.
                fr.lanrario.pala.Pala.LOGGER.warn("[LanraRio] {} illisible, fichier conservé : {}", DB_FILE, e.toString());
                return;
            }
            // Also reached when no file exists, which creates it with defaults.
            save();
        });

        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> {
            // Other blocks, or non-server players, are left to break normally by returning true.
            if (!state.is(PalaBlocks.EVENT_TOTEM) || !(player instanceof ServerPlayer sp)) return true;
            // A false result cancels the break.
            return canTake(sp, (ServerLevel) level, pos);
        });
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            if (!state.is(PalaBlocks.EVENT_TOTEM) || !(player instanceof ServerPlayer sp)) return;
            if (!running) return;
            // The new carrier gets a deadline two minutes ahead and a deposit counter of 0.
            CARRIERS.put(sp.getUUID(), new Carrier(System.currentTimeMillis() + CARRY_MS, new int[1]));
            PalaPopup.send(sp, "§6Bloc du totem pris ! Restez " + DEPOT_SECONDS
                + " s dans la zone de dépôt (2 min max).");
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // remove is non-null only for a dead player who was carrying, so only that case puts a
            // block back.
            if (entity instanceof ServerPlayer sp && CARRIERS.remove(sp.getUUID()) != null) {
                restore(sp.level().getServer());
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every 20 ticks, roughly once a second; autoStart is checked even while idle.
            if (server.getTickCount() % 20 != 0) return;
            autoStart(server);
            if (running) second(server);
        });
    }

    private static boolean canTake(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!running) {
            PalaPopup.send(player, "§7Le totem n'est cassable que pendant l'événement.");
            return false;
        }
        // A faction is required because points are credited by faction.
        if (PalaFactions.get().byMember(player.getUUID().toString()) == null) {
            PalaPopup.send(player, "§cIl faut une faction pour participer au Totem.");
            return false;
        }
        if (CARRIERS.containsKey(player.getUUID())) {
            PalaPopup.send(player, "§cVous portez déjà un bloc du totem.");
            return false;
        }
        // A totem block directly above means pos is not the top, so the column has to be broken
        // from its summit.
        if (level.getBlockState(pos.above()).is(PalaBlocks.EVENT_TOTEM)) {
            PalaPopup.send(player, "§cCassez le totem depuis le sommet.");
            return false;
        }
        return true;
    }

    private record Place(ServerLevel level, BlockPos pos) {}

    private static Place place(MinecraftServer server, String raw) {
        // The dimension identifier carries its own colon, so a valid string splits into namespace,
        // path, x, y and z. For example, "minecraft:overworld:10:64:-5" has five parts; an empty
        // or shorter string gives null.
        String[] p = raw.split(":");
        if (p.length < 5) return null;
        try {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath(p[0], p[1])));
            return level == null ? null : new Place(level,
                new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4])));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void setBase(ServerPlayer player) {
        settings.base = encode(player);
        save();
        PalaPopup.send(player, "§aBase du totem définie ici (" + HEIGHT + " blocs vers le haut).");
    }

    public static void setDepot(ServerPlayer player) {
        settings.depot = encode(player);
        save();
        PalaPopup.send(player, "§aZone de dépôt du totem définie ici (rayon 3).");
    }

    private static String encode(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        // identifier() prints namespace:path, giving the five parts place() expects.
        return player.level().dimension().identifier() + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
    }

    public static boolean start(MinecraftServer server) {
        Place base = place(server, settings.base);
        // Both base and deposit must resolve and no run may be active; otherwise nothing changes
        // and false is returned.
        if (running || base == null || place(server, settings.depot) == null) return false;
        for (int i = 0; i < HEIGHT; i++) {
            // Fills HEIGHT positions upward from the base, replacing whatever stood there.
            base.level().setBlockAndUpdate(base.pos().above(i), PalaBlocks.EVENT_TOTEM.defaultBlockState());
        }
        running = true; elapsed = 0; delivered = 0;
        CARRIERS.clear(); POINTS.clear();
        broadcast(server, "§6L'événement Totem commence ! Cassez le totem et ramenez les blocs au dépôt.");
        return true;
    }

    public static void stop(MinecraftServer server) {
        // Calling stop while idle does nothing, so no message or elo is produced.
        if (!running) return;
        running = false;
        CARRIERS.clear();
        Place base = place(server, settings.base);
        if (base != null) {
            for (int i = 0; i < HEIGHT; i++) {
                // Only totem blocks are cleared; other blocks in the column are left in place.
                if (base.level().getBlockState(base.pos().above(i)).is(PalaBlocks.EVENT_TOTEM)) {
                    base.level().setBlockAndUpdate(base.pos().above(i), Blocks.AIR.defaultBlockState());
                }
            }
        }
        int total = POINTS.values().stream().mapToInt(Integer::intValue).sum();
        StringBuilder out = new StringBuilder("§6Fin du Totem.");
        if (total > 0) {
            PalaFactions factions = PalaFactions.get();
            for (Map.Entry<String, Integer> entry : POINTS.entrySet()) {
                PalaFactions.Faction faction = factions.byName(entry.getKey());
                // Each faction's elo is rounded on its own: with eloTotal 2000 and points 1500 and
                // 500, they get +1500 and +500. A faction name that no longer resolves still
                // appears in the message but receives no elo.
                int elo = Math.round((float) settings.eloTotal * entry.getValue() / total);
                if (faction != null) faction.elo += elo;
                out.append(" §e").append(entry.getKey()).append(" : ")
                    .append(entry.getValue()).append(" pts (+").append(elo).append(" elo).");
            }
            factions.markDirty();
        }
        broadcast(server, out.toString());
    }

    public static String status() {
        if (!running) return "§7Pas de Totem en cours. " + "Prochains : " + String.join(", ", settings.schedule);
        return "§6Totem en cours : " + delivered + " / " + HEIGHT + " blocs déposés. Points : " + POINTS;
    }

    private static void restore(MinecraftServer server) {
        // Puts one block back at the first air position from the base upward; if none is found,
        // nothing is placed.
        Place base = place(server, settings.base);
        if (base == null) return;
        for (int i = 0; i < HEIGHT; i++) {
            BlockPos at = base.pos().above(i);
            if (base.level().getBlockState(at).isAir()) {
                base.level().setBlockAndUpdate(at, PalaBlocks.EVENT_TOTEM.defaultBlockState());
                return;
            }
        }
    }

    private static void autoStart(MinecraftServer server) {
        LocalDateTime now = LocalDateTime.now();
        // getDayOfWeek prints the enum name, giving keys like "WEDNESDAY 21:00".
        String key = now.getDayOfWeek() + " " + String.format("%02d:%02d", now.getHour(), now.getMinute());
        if (key.equals(lastAutoStart) || !settings.schedule.contains(key)) return;
        // The key is recorded even if start then returns false, so that minute is not retried.
        lastAutoStart = key;
        start(server);
    }

    private static void second(MinecraftServer server) {
        // Incrementing first means stop fires on second 2701.
        if (++elapsed > MAX_SECONDS) { stop(server); return; }
        Place depot = place(server, settings.depot);
        long now = System.currentTimeMillis();
        // Loops over a copy because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(CARRIERS.keySet())) {
            Carrier carrier = CARRIERS.get(id);
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // A carrier who is offline or past the deadline returns the block; only online players
            // get the message.
            if (player == null || now > carrier.deadline()) {
                CARRIERS.remove(id);
                restore(server);
                if (player != null) PalaPopup.send(player, "§cTemps écoulé : le bloc retourne sur le totem.");
                continue;
            }
            PalaFactions.Faction faction = PalaFactions.get().byMember(id.toString());
            boolean inside = depot != null && player.level() == depot.level()
                && player.blockPosition().distSqr(depot.pos()) <= 13;
            // Leaving the zone resets the counter, so the 20 seconds must be consecutive.
            if (!inside) { carrier.depotTime()[0] = 0; continue; }
            // Each second inside the zone earns 1 point before delivery, so a delivered block is
            // worth 20 + 500 = 520 points.
            if (faction != null) POINTS.merge(faction.name, 1, Integer::sum);
            if (++carrier.depotTime()[0] >= DEPOT_SECONDS) {
                CARRIERS.remove(id);
                delivered++;
                if (faction != null) POINTS.merge(faction.name, 500, Integer::sum);
                broadcast(server, "§e" + player.getScoreboardName() + " dépose un bloc du totem ! ("
                    + delivered + " / " + HEIGHT + ")");
            }
        }
        // Checked after the loop, so fifth delivery ends the event on that same second.
        if (delivered >= HEIGHT) stop(server);
    }

    private static void broadcast(MinecraftServer server, String message) {
        // Sent to every online player through PalaPopup.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) PalaPopup.send(player, message);
    }
}
