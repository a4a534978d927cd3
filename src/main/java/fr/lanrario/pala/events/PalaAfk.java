package fr.lanrario.pala.events;

import fr.lanrario.pala.core.PalaCage;
import fr.lanrario.pala.core.PalaCaptive;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaPermissions;
import fr.lanrario.pala.core.PalaStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * AFK detection / kick. A player whose position and view do not change for too long is kicked,
 * except those with the pala.afk.bypass node. Ranked players get extra time.
 */
public final class PalaAfk {
    private PalaAfk() { }

    private record Snapshot(double x, double y, double z, float yaw, float pitch, long seconds) { }

    private static final Map<UUID, Snapshot> SEEN = new HashMap<>();
    private static int tick;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // 20 ticks is one second at the normal tick rate, so seconds below counts whole
            // seconds without movement.
            if (++tick % 20 != 0) {
                return; // once per second
            }
            // With afkKickMinutes = 10, limit is 600 s; a ranked player gets 600 + 600 = 1200 s.
            int limit = PalaConfig.get().afkKickMinutes * 60;
            // Entries of players who are no longer online are dropped.
            SEEN.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            // Copied because disconnecting a player inside the loop can change the live list.
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                // Un joueur menotté ou encagé ne bouge pas par choix : on ne l'expulse pas pour ça.
                if (PalaCaptive.isCaptive(p.getUUID()) || PalaCage.isCaged(p.getUUID())) {
                    SEEN.remove(p.getUUID());
                    continue;
                }
                Snapshot prev = SEEN.get(p.getUUID());
                Snapshot now = new Snapshot(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), 0);
                // Exact comparison: any change to position or view, however small, resets the
                // count to zero.
                if (prev == null || prev.x() != now.x() || prev.y() != now.y()
                        || prev.z() != now.z() || prev.yaw() != now.yaw() || prev.pitch() != now.pitch()) {
                    SEEN.put(p.getUUID(), new Snapshot(now.x(), now.y(), now.z(), now.yaw(), now.pitch(), 0));
                    continue;
                }
                long seconds = prev.seconds() + 1;
                // Les joueurs gradés ont dix minutes de plus.
                String rank = PalaStorage.get().data(p.getUUID()).rank;
                int grace = (rank == null || rank.equals("default")) ? 0 : 600;
                // Bypass players keep counting but are never kicked.
                if (seconds >= limit + grace && !PalaPermissions.hasNode(p, "pala.afk.bypass")) {
                    SEEN.remove(p.getUUID());
                    p.connection.disconnect(Component.literal(
                            "§cExpulse pour AFK (" + PalaConfig.get().afkKickMinutes
                                    + " min sans activite)."));
                } else {
                    SEEN.put(p.getUUID(), new Snapshot(now.x(), now.y(), now.z(), now.yaw(), now.pitch(), seconds));
                }
            }
        });
    }
}
