/*
 * Runs a server-wide "À vos marques" challenge, with one at a time. A one-second tick check starts
 * it at 15h or 21h, counts down 30 minutes, then announces how many players finished. While it
 * runs, block-break and death listeners feed add(), which counts progress per player. The first
 * time a player reaches the target, add() credits their faction, with a per-faction daily cap.
 * kind, target, left, PROGRESS and DONE are shared static state: start() resets them and the tick
 * handler ends the event, so every listener reads them to decide whether anything counts.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.monster.Enemy;

/**
 * "À vos marques" : deux fois par jour (15h et 21h), un objectif aléatoire
 * pour tout le serveur, un seul à la fois. Rapporte 7 elo à la faction de
 * chaque joueur (max 70 par jour). Les blocs posés par les joueurs ne
 * comptent pas pour les objectifs de minage ou de coupe.
 */
public final class PalaAvm {
    private static String kind = "";
    private static int target = 0;
    /**
     * left is both the countdown and the running flag: add() and status() treat any negative value
     * as "no event".
     */
    private static int left = -1; // secondes restantes (-1 = pas d'event)
    private static final Map<UUID, Integer> PROGRESS = new HashMap<>();
    private static final Set<UUID> DONE = new HashSet<>();
    /**
     * Keyed by faction name and cleared when the date in day changes, so the cap applies per
     * calendar day of the server clock.
     */
    private static final Map<String, Integer> ELO_TODAY = new HashMap<>(); // faction -> elo gagné aujourd'hui
    private static String day = "";
    /**
     * Holds "date-hour", so start() fires once for a given date and hour, even though minute 0
     * lasts for sixty one-second checks.
     */
    private static String lastSlot = ""; // évite de relancer deux fois dans la même heure
    /**
     * Bridges the BEFORE and AFTER break events: it holds the position of the player-placed block
     * the player is breaking, one entry per player.
     */
    private static final Map<UUID, BlockPos> PLACED_BREAK = new HashMap<>();

    private PalaAvm() {
    }

    private static String label() {
        switch (kind) {
            case "mine":
                return "miner " + target + " blocs";
            case "logs":
                return "couper " + target + " bûches";
            // Also covers "kill" and the empty kind after an event ends; status() only calls it
            // while left >= 0.
            default:
                return "tuer " + target + " monstres";
        }
    }

    public static void start(MinecraftServer server) {
        // Index 0, 1 or 2 picks the kind and its target together: mine 300, logs 150, kill 40.
        int r = server.overworld().getRandom().nextInt(3);
        kind = r == 0 ? "mine" : (r == 1 ? "logs" : "kill");
        target = r == 0 ? 300 : (r == 1 ? 150 : 40);
        // Counted in one-second steps by the tick handler, so 1800 steps make 30 minutes.
        left = 30 * 60;
        PROGRESS.clear();
        DONE.clear();
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§b[À vos marques] 30 min pour " + label() + " ! 7 elo par joueur pour sa faction (/avm)."), false);
    }

    public static String status(ServerPlayer player) {
        if (left < 0) {
            return "§7Pas d'event « À vos marques » en cours (15h et 21h).";
        }
        return "§b[À vos marques] " + label() + " : "
                + PROGRESS.getOrDefault(player.getUUID(), 0) + " / " + target
                + " §7(" + (left / 60) + " min restantes)";
    }

    private static void add(ServerPlayer player) {
        if (left < 0 || DONE.contains(player.getUUID())) {
            return;
        }
        // merge returns the new count, so the first call for a player stores 1.
        int n = PROGRESS.merge(player.getUUID(), 1, Integer::sum);
        if (n < target) {
            return;
        }
        // Marking DONE before the faction checks means a player is rewarded or refused only once
        // per event, even without a faction.
        DONE.add(player.getUUID());
        PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
        if (!LocalDate.now().toString().equals(day)) {
            day = LocalDate.now().toString();
            ELO_TODAY.clear();
        }
        // The check comes before the addition, so a faction goes 0, 7, …, 63, then 70 and stops:
        // at most ten rewards a day.
        if (f == null || ELO_TODAY.getOrDefault(f.name, 0) >= 70) {
            PalaPopup.send(player, "§bObjectif rempli !" + (f == null ? "" : " (limite de 70 elo du jour atteinte)"));
            return;
        }
        ELO_TODAY.merge(f.name, 7, Integer::sum);
        f.elo += 7;
        PalaFactions.get().markDirty();
        PalaPopup.send(player, "§bObjectif rempli : +7 elo pour " + f.name + " !");
    }

    public static void register() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            if (world instanceof ServerLevel level && PalaPlacedBlocks.isPlaced(level, pos)) {
                PLACED_BREAK.put(player.getUUID(), pos.immutable());
            } else {
                PLACED_BREAK.remove(player.getUUID());
            }
            // Always returns true: the listener only records state and never cancels the break.
            return true;
        });
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, be) -> {
            // Removing the entry on every break keeps a stale position from matching a later break
            // at another spot.
            boolean placed = pos.equals(PLACED_BREAK.remove(player.getUUID()));
            if (placed || !(player instanceof ServerPlayer sp)) {
                return;
            }
            // && binds tighter than ||, so this reads (mine and pickaxe block) or (logs and log
            // block).
            if (kind.equals("mine") && state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                    || kind.equals("logs") && state.is(BlockTags.LOGS)) {
                add(sp);
            }
        });
        // Uniquement les monstres hostiles.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (kind.equals("kill") && entity instanceof Enemy
                    && source.getEntity() instanceof ServerPlayer sp) {
                add(sp);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Twenty ticks make one second at the normal tick rate; both the start check and the
            // countdown rely on this cadence.
            if (server.getTickCount() % 20 != 0) {
                return;
            }
            LocalTime now = LocalTime.now();
            String slot = LocalDate.now() + "-" + now.getHour();
            if (left < 0 && (now.getHour() == 15 || now.getHour() == 21) && now.getMinute() == 0
                    && !slot.equals(lastSlot)) {
                lastSlot = slot;
                start(server);
            }
            // When left is 0 it becomes -1 here, which ends the event. Clearing kind stops the
            // break and death listeners from matching.
            if (left >= 0 && --left < 0) {
                server.getPlayerList().broadcastSystemMessage(Component.literal(
                        "§b[À vos marques] Terminé : " + DONE.size() + " joueur(s) ont rempli l'objectif."), false);
                kind = "";
            }
        });
    }
}
