/*
 * Runs a warzone around a configured point written as namespace:path:x:y:z. Every 20 server ticks,
 * second() updates one capture state (holder, progress from 0 to 100) from the factions whose
 * members stand on the ground within 8 blocks of the capture point. At full control it pays the
 * faction bank each minute and adds ELO every third minute, and it rewards members inside up to a
 * daily cap. Real-time day rules add Strength on some days and keep inventory on deaths within 100
 * blocks on others: a gamerule is toggled for one tick, and COPY_FROM restores the items on
 * respawn. All state is held in static fields.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Warzone : la faction seule présente sur la zone de capture la contrôle
 * progressivement. La faction qui la contrôle gagne de l'argent en banque, de
 * l'ELO, et ses membres sur place des récompenses bornées par jour réel.
 */
public final class PalaWarzone {
    private static final int RADIUS = 8; // rayon de la zone de capture
    /**
     * An empty string means no faction holds the zone.
     */
    private static String holder = "";
    private static int progress = 0; // 0..100
    /**
     * Incremented once per second only while a holder is at 100; multiples of 60 and 180 trigger
     * the payouts.
     */
    private static int seconds = 0;
    /**
     * Counts reward grants per player for the date in rewardDay, and is cleared when that date
     * changes.
     */
    private static final Map<UUID, Integer> REWARDS = new HashMap<>();
    private static String rewardDay = "";

    private PalaWarzone() {}

    public static String status() {
        return holder.isEmpty() ? "§7Zone de capture libre." : "§6Zone : " + holder + " " + progress + " %";
    }

    /**
     * p[0] is the namespace and p[1] the path of the dimension; getLevel returns null when no such
     * level is loaded.
     */
    private static ServerLevel level(MinecraftServer server, String[] p) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(p[0], p[1])));
    }

    /** Vrai si le chunk du joueur touche le disque horizontal de rayon 100 autour du centre de la warzone. */
    public static boolean chunkInWarzone(ServerPlayer player) {
        String[] p = PalaConfig.get().warzone == null ? new String[0] : PalaConfig.get().warzone.split(":");
        if (p.length < 5 || !player.level().dimension().identifier().toString().equals(p[0] + ":" + p[1])) return false;
        int cx = Integer.parseInt(p[2]);
        int cz = Integer.parseInt(p[4]);
        // Distance du point du chunk le plus proche du centre.
        int x0 = (player.blockPosition().getX() >> 4) << 4;
        int z0 = (player.blockPosition().getZ() >> 4) << 4;
        // Clamps the centre into the chunk's x range, e.g. x0 = 96 and cx = 0 clamp to 96, so dx =
        // 96.
        long dx = Math.max(x0, Math.min(cx, x0 + 15)) - cx;
        long dz = Math.max(z0, Math.min(cz, z0 + 15)) - cz;
        return dx * dx + dz * dz <= 100L * 100L;
    }

    public static boolean inWarzone(ServerPlayer player) {
        String[] p = PalaConfig.get().warzone == null ? new String[0] : PalaConfig.get().warzone.split(":");
        // distSqr includes height, so unlike chunkInWarzone the 100-block limit here is a sphere.
        return p.length >= 5
                && player.level().dimension().identifier().toString().equals(p[0] + ":" + p[1])
                && player.blockPosition().distSqr(new BlockPos(
                Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]))) <= 100.0 * 100.0;
    }

    // Jours et heures réels du serveur.
    private static boolean strengthDay() {
        // LocalDateTime.now() uses the server's default time zone.
        LocalDateTime now = LocalDateTime.now();
        return now.getDayOfWeek() == DayOfWeek.TUESDAY
                || (now.getDayOfWeek() == DayOfWeek.SATURDAY && now.getHour() >= 16 && now.getHour() < 18);
    }

    private static boolean keepInventoryDay() {
        LocalDateTime now = LocalDateTime.now();
        return now.getDayOfWeek() == DayOfWeek.WEDNESDAY
                || (now.getDayOfWeek() == DayOfWeek.SUNDAY && now.getHour() >= 14 && now.getHour() < 16);
    }

    private static final Map<UUID, Long> DEATH_UNTIL = new ConcurrentHashMap<>();
    /**
     * Players who died in the warzone on a keep-inventory day and are waiting for their respawn
     * copy.
     */
    private static final Set<UUID> KEPT = ConcurrentHashMap.newKeySet();

    /** Secondes restantes de l'attente de 3 min après une mort en warzone. */
    public static long deathWaitSeconds(ServerPlayer p) {
        long left = DEATH_UNTIL.getOrDefault(p.getUUID(), 0L) - System.currentTimeMillis();
        // Rounds up, so 1500 ms left reads as 2 s and the wait never shows 0 early.
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer p && inWarzone(p)) {
                DEATH_UNTIL.put(p.getUUID(), System.currentTimeMillis() + 180_000);
                if (keepInventoryDay()) {
                    KEPT.add(p.getUUID());
                }
            }
        });
        // Restores the inventory kept at a warzone death when the player respawns.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // alive is false for a respawn after death. remove returns true only if the UUID was
            // present, so the restore happens once per death.
            if (!alive && KEPT.remove(oldPlayer.getUUID())) {
                newPlayer.getInventory().replaceWith(oldPlayer.getInventory());
                newPlayer.experienceLevel = oldPlayer.experienceLevel;
                newPlayer.totalExperience = oldPlayer.totalExperience;
                newPlayer.experienceProgress = oldPlayer.experienceProgress;
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % 20 != 0) return;
            second(server);
            if (strengthDay()) {
                for (ServerPlayer pl : server.getPlayerList().getPlayers()) {
                    if (inWarzone(pl)) {
                        // 60 ticks is 3 s and amplifier 2 is Strength III; reapplying every second
                        // keeps it from lapsing while the player stays in range.
                        pl.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 60, 2, true, false));
                    }
                }
            }
        });
        // Les jours concernés, keepInventory est activé le temps de la mort en
        // warzone puis remis à false au tick suivant.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // ALLOW_DEATH runs before the death is processed, so the gamerule is already on when
            // drops are decided; returning true lets the death go ahead.
            if (entity instanceof ServerPlayer pl && keepInventoryDay() && inWarzone(pl)) {
                MinecraftServer server = pl.level().getServer();
                GameRules rules = pl.level().getGameRules();
                boolean before = rules.get(GameRules.KEEP_INVENTORY);
                // Only a rule that was off gets toggled, so a server with keepInventory already on
                // is never turned off.
                if (!before) {
                    rules.set(GameRules.KEEP_INVENTORY, true, server);
                    server.schedule(new TickTask(server.getTickCount() + 1,
                            () -> rules.set(GameRules.KEEP_INVENTORY, false, server)));
                }
            }
            return true;
        });
    }

    private static void second(MinecraftServer server) {
        // Uses the dedicated capture point when configured, otherwise the warzone centre.
        String spot = PalaConfig.get().warzoneCapture != null && !PalaConfig.get().warzoneCapture.isEmpty()
                ? PalaConfig.get().warzoneCapture : PalaConfig.get().warzone;
        String[] p = spot == null ? new String[0] : spot.split(":");
        if (p.length < 5) return;
        ServerLevel level = level(server, p);
        if (level == null) return;
        BlockPos center = new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));

        // Zone de capture = 8 blocs autour du centre.
        PalaFactions factions = PalaFactions.get();
        Set<String> present = new HashSet<>();
        List<ServerPlayer> inside = new ArrayList<>();
        for (ServerPlayer pl : level.players()) {
            if (pl.isSpectator() || pl.isCreative()) continue;
            // 64 is 8 squared: players more than 8 blocks away in 3D are ignored.
            if (pl.blockPosition().distSqr(center) > 64) continue;
            PalaFactions.Faction f = factions.byMember(pl.getUUID().toString());
            if (f == null) continue;
            inside.add(pl);
            // inside also keeps airborne members, who can still be rewarded, while present counts
            // only factions with someone on the ground.
            if (pl.onGround()) present.add(f.name); // en vol = pas sur le sol, pas de capture
        }

        // Decays when the holder is absent and the zone is empty or shared by several other
        // factions. When the holder stands alongside others, neither branch touches progress.
        if (!holder.isEmpty() && !present.contains(holder) && present.size() != 1) {
            progress -= 1; // absent ou contesté → la capture recule
            if (progress <= 0) { holder = ""; progress = 0; }
            return;
        }
        if (present.size() == 1) {
            String only = present.iterator().next();
            // A different sole faction drains progress by 1 per second and takes over at 0, so a
            // holder at 100 is overturned after 100 s.
            if (!holder.isEmpty() && !holder.equals(only)) {
                progress -= 1;
                if (progress <= 0) { holder = only; progress = 0; }
            } else {
                if (holder.isEmpty()) holder = only;
                // The pre-increment equals 100 only on the second the bar fills, so the broadcast
                // is sent once.
                if (progress < 100 && ++progress == 100) {
                    server.getPlayerList().broadcastSystemMessage(
                            Component.literal("§6[Warzone] " + holder + " contrôle la zone de capture !"), false);
                }
            }
        }

        if (progress < 100 || holder.isEmpty()) return;
        // E.g. seconds 60 and 120 pay the bank, and 180 also adds ELO.
        if (++seconds % 60 != 0) return; // rythme de gain/ELO : 1×/min
        PalaFactions.Faction f = factions.byName(holder);
        // The holder no longer resolves to a faction, so the capture resets.
        if (f == null) { holder = ""; progress = 0; return; }
        f.bank += 50; // 50 $ par minute de contrôle
        // +1 ELO toutes les 3 min de contrôle.
        if (seconds % 180 == 0) f.elo += 1;
        factions.markDirty();

        // Récompense des membres présents : au plus 60 par joueur et par jour.
        String today = LocalDate.now().toString();
        // ISO date strings compare equal within one day, so the counts reset on the first payout
        // after midnight, server time.
        if (!today.equals(rewardDay)) { rewardDay = today; REWARDS.clear(); }
        for (ServerPlayer pl : inside) {
            if (!f.members.contains(pl.getUUID().toString())) continue; // récompense aux membres de la faction
            // merge increments before the check, so the 61st and later grants that day are skipped
            // while the count keeps rising.
            if (REWARDS.merge(pl.getUUID(), 1, Integer::sum) > 60) continue; // plafond journalier atteint
            String job = PalaJobs.JOBS.get(pl.getRandom().nextInt(PalaJobs.JOBS.size()));
            PalaJobs.addXp(pl, job, 300);
            pl.getInventory().placeItemBackInInventory(new ItemStack(Items.OBSIDIAN, 64), Prediction.SERVER_ONLY);
            PalaPopup.send(pl, "§6[Warzone] +300 XP " + job + ", 64 obsidiennes, +50 $ en banque.");
        }
    }

}
