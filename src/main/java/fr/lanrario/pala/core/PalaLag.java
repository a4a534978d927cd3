/*
 * Runs a fixed 15-minute ground-cleanup cycle worked out only from the server tick count, so it
 * keeps no state of its own. Each second, every client that accepts TimersPayload gets the seconds
 * left in the cycle and its own combat timer. Chat warnings go out 60 and 10 seconds before the
 * end, and at each cycle boundary clean removes dropped items, experience orbs and stuck arrows in
 * every level.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.TimersPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Palalag : minuteur du nettoyage au sol (toutes les 15 min), avec
 *  annonces. Le compte à rebours est diffusé chaque seconde aux clients. */
public final class PalaLag {
    /**
     * 18000 ticks.
     */
    private static final int PERIOD = 15 * 60 * 20; // 15 min en ticks

    private PalaLag() {}

    public static long secondsLeft(net.minecraft.server.MinecraftServer server) {
        // Example: at tick count 17000 the cycle has 1000 ticks left, so 50 s; at a boundary it
        // returns 900.
        return (PERIOD - server.getTickCount() % PERIOD) / 20;
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int t = server.getTickCount() % PERIOD;
            if (server.getTickCount() % 20 == 0) {
                int lag = (int) secondsLeft(server);
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    // Clients that cannot receive the payload are skipped.
                    if (!ServerPlayNetworking.canSend(p, TimersPayload.TYPE)) continue;
                    // Sends 0 when the player is not in combat.
                    int combat = fr.lanrario.pala.core.PalaCombat.inCombat(p)
                            ? (int) fr.lanrario.pala.core.PalaCombat.secondsLeft(p) : 0;
                    ServerPlayNetworking.send(p, new TimersPayload(lag, combat));
                }
            }
            // t = 16800 gives the 60 s warning and t = 17800 the 10 s warning.
            if (t == PERIOD - 60 * 20 || t == PERIOD - 10 * 20) {
                server.getPlayerList().broadcastSystemMessage(Component.literal(
                        "§e[Palalag] Nettoyage des objets au sol dans " + secondsLeft(server) + " s."), false);
            }
            // Excludes tick 0 so nothing is cleaned when the server starts.
            if (t == 0 && server.getTickCount() > 0) clean(server);
        });
    }

    /** Supprime items au sol, xp orbs et flèches plantées. Retourne le nombre retiré. */
    public static int clean(net.minecraft.server.MinecraftServer server) {
        int removed = 0;
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            // Entities are collected first and discarded after the scan, so the entity iteration
            // is not changed while it runs.
            List<Entity> gone = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                // Items with age -32768 are kept; arrows are removed only if older than 200 ticks
                // and almost still (speed squared below 0.0001).
                if (e instanceof net.minecraft.world.entity.item.ItemEntity item
                        && item.getAge() != -32768) gone.add(e);
                else if (e instanceof net.minecraft.world.entity.ExperienceOrb) gone.add(e);
                else if (e instanceof net.minecraft.world.entity.projectile.arrow.AbstractArrow arrow
                        && arrow.tickCount > 20 * 10
                        && arrow.getDeltaMovement().lengthSqr() < 0.0001) gone.add(e);
            }
            gone.forEach(Entity::discard);
            removed += gone.size();
        }
        // Announced even when nothing was removed.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("§e[Palalag] " + removed + " entités retirées."), false);
        return removed;
    }
}
