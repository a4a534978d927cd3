package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.network.ClientHelloPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Refuse les clients dont la version Pala diffère de celle du serveur, ou qui
 * n'ont pas Pala du tout.
 *
 * <p>Le client annonce sa version par {@code ClientHelloPayload}. On lui
 * laisse {@link #GRACE_TICKS} pour que l'annonce arrive ; si elle ne vient
 * jamais (client trop ancien, ou sans Pala), ou si elle ne donne pas le même
 * numéro que le nôtre, la connexion est coupée. Actif seulement si
 * {@code requireSameClientVersion} est vrai dans la config.
 */
public final class PalaClientVersion {

    /** 10 s pour que l'annonce arrive. */
    private static final int GRACE_TICKS = 200;

    /** Entrés et pas encore annoncés, avec le tick d'arrivée. */
    private static final Map<UUID, Integer> WAITING = new HashMap<>();

    private PalaClientVersion() {}

    /** Le numéro Pala de ce serveur, ou « ? » s'il est introuvable. */
    public static String serverVersion() {
        // Compared as a plain string, so any difference in the text, even formatting, leads to a
        // kick.
        return FabricLoader.getInstance().getModContainer("pala")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
    }

    public static void register() {
        // Annonce de version envoyée par le client.
        ServerPlayNetworking.registerGlobalReceiver(ClientHelloPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Any hello ends the wait, whether or not it matches.
            WAITING.remove(player.getUUID());
            String expected = serverVersion();
            if (PalaConfig.get().requireSameClientVersion && !expected.equals(payload.version())) {
                Pala.LOGGER.info("[Pala] {} : client Pala {} (serveur {}), déconnecté.",
                        player.getName().getString(), payload.version(), expected);
                kick(player, payload.version());
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Only players who join while the setting is on are timed.
            if (PalaConfig.get().requireSameClientVersion)
                WAITING.put(handler.getPlayer().getUUID(), server.getTickCount());
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                WAITING.remove(handler.getPlayer().getUUID()));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Checked once a second, so a kick lands 200 to about 219 ticks after joining.
            if (WAITING.isEmpty() || server.getTickCount() % 20 != 0) return;
            // Iterates a copy because kick disconnects players during the loop.
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                Integer since = WAITING.get(player.getUUID());
                if (since == null || server.getTickCount() - since < GRACE_TICKS) continue;
                WAITING.remove(player.getUUID());
                // La config peut avoir changé depuis l'arrivée du joueur.
                if (PalaConfig.get().requireSameClientVersion) {
                    Pala.LOGGER.info("[Pala] {} : pas de version Pala annoncée (client trop ancien ou sans Pala), déconnecté.",
                            player.getName().getString());
                    kick(player, null);
                }
            }
        });
    }

    private static void kick(ServerPlayer player, String clientVersion) {
        // null means no hello ever arrived.
        String have = clientVersion == null ? "trop ancien" : clientVersion;
        player.connection.disconnect(Component.literal(
                "§cTon jeu n'est pas à jour.\n\n"
                + "§fPala " + have + " §7sur ton jeu, §fPala " + serverVersion() + " §7sur le serveur."
                + "\n\n§eFerme le jeu et relance le launcher LanraRio : il le met à jour tout seul."));
    }
}
