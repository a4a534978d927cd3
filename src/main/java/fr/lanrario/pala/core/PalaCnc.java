package fr.lanrario.pala.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbSettings;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Mode CNC : serveur 18+, prompts et délais sautés pour ceux qui l'acceptent.
 * Mode actif = tout joueur dont l'âge n'est pas vérifié est expulsé.
 *
 * <p>Chaque joueur accepte avec {@code /cnc accept} et retire son accord avec
 * {@code /cnc off}. Les consentements ne persistent pas : ils sont perdus à
 * la déconnexion.
 */
public final class PalaCnc {

    public static final String DB_FILE = "pala-cnc";
    private static final String KICK_MSG = "§cCe serveur est en mode 18+ (CNC).\n\n"
            + "§fRéservé aux majeurs vérifiés.\n§7Un administrateur vérifie ton âge, puis tu pourras jouer.";

    private static volatile boolean enabled = false;
    private static final Set<UUID> ACCEPTED = new HashSet<>();

    private PalaCnc() {}

    public static boolean isEnabled() {
        return enabled;
    }

    /** Vrai tant que {@code id} a accepté le CNC sur cette session. */
    public static boolean accepted(UUID id) {
        // A null id is never accepted.
        return id != null && ACCEPTED.contains(id);
    }

    /** Faut-il traiter ce joueur en CNC : le mode est actif ET il a accepté. */
    public static boolean auto(UUID id) {
        // Disabling the mode does not clear ACCEPTED; re-enabling it makes earlier acceptances
        // from the same session active again.
        return enabled && accepted(id);
    }

    /**
     * Active ou désactive le mode pour tout le serveur. À l'activation, les
     * joueurs non vérifiés majeurs sont expulsés ; tout changement est annoncé.
     */
    static void setEnabled(boolean on, MinecraftServer server) {
        boolean was = enabled;
        // The flag is set before the null-server return, so it can change without kicks or
        // announcements.
        enabled = on;

        if (server == null) return;

        // Kicks run on every enable call, even when the mode was already on; the announcement is
        // sent only on a real change.
        if (on) {
            // les mineurs ne jouent pas en 18+ : expulsion immédiate
            for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
                if (!PalaAge.isAdult(p.getUUID())) {
                    p.connection.disconnect(Component.literal(KICK_MSG));
                }
            }
        }

        if (on != was) {
            String msg = on
                    ? "§c[LanraRio] Mode CNC actif : serveur 18+ (vérification d'âge requise)."
                    : "§7[LanraRio] Mode CNC désactivé.";
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                PalaPopup.send(p, msg);
            }
        }
    }

    private static final PalaDbSettings.Handler HANDLER = new PalaDbSettings.Handler() {
        @Override
        public JsonObject current() {
            JsonObject o = new JsonObject();
            o.add("enabled", new JsonPrimitive(enabled));
            return o;
        }

        @Override
        public JsonElement defaultValue(String key) {
            return "enabled".equals(key) ? new JsonPrimitive(false) : null;
        }

        @Override
        public String validate(String key, JsonElement value) {
            return "enabled".equals(key) ? PalaDbSettings.validateValue(boolean.class, value)
                    : "clé inconnue";
        }

        @Override
        public void apply(JsonObject values, MinecraftServer server) {
            JsonElement e = values.get("enabled");
            // A missing or non-primitive value turns the mode off.
            setEnabled(e != null && e.isJsonPrimitive() && e.getAsBoolean(), server);
        }
    };

    public static void register() {
        if (PalaDb.active()) {
            PalaDbSettings.register(DB_FILE, HANDLER);
            // Valeur enregistrée en base, lue au démarrage.
            JsonObject raw = PalaDbSettings.readValid(DB_FILE, HANDLER);
            if (raw != null) {
                JsonElement e = raw.get("enabled");
                enabled = e != null && e.isJsonPrimitive() && e.getAsBoolean();
            }
        }

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Checked on every join while enabled, so a player verified later can come back.
            if (enabled && !PalaAge.isAdult(handler.getPlayer().getUUID())) {
                handler.getPlayer().connection.disconnect(Component.literal(KICK_MSG));
            }
        });

        // Consent lasts only for the session and is cleared on disconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ACCEPTED.remove(handler.getPlayer().getUUID()));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("cnc")
                    // sans argument, /cnc affiche l'état du mode et de ton accord
                    .executes(c -> status(c.getSource().getPlayerOrException()))
                    .then(Commands.literal("accept")
                            .executes(c -> accept(c.getSource().getPlayerOrException())))
                    .then(Commands.literal("off")
                            .executes(c -> refuse(c.getSource().getPlayerOrException())))
            );
        });
    }

    private static int status(ServerPlayer player) {
        // The age block is checked before anything else and makes the command fail.
        String age = PalaCouple.ageBlocked(player.getUUID());
        if (age != null) {
            PalaPopup.send(player, age);
            return 0;
        }
        if (!enabled) {
            PalaPopup.send(player, "§7Le mode CNC n'est pas actif sur ce serveur.");
            return 1;
        }
        if (accepted(player.getUUID())) {
            PalaPopup.send(player, "§dCNC accepté pour cette session. §8/unown = safeword, /cnc off pour retirer)");
        } else {
            PalaPopup.send(player, "§7CNC non accepté : les prompts et délais restent normaux pour toi.");
        }
        return 1;
    }

    private static int accept(ServerPlayer player) {
        String age = PalaCouple.ageBlocked(player.getUUID());
        if (age != null) {
            PalaPopup.send(player, age);
            return 0;
        }
        // Unlike status, accepting while the mode is off fails and returns 0.
        if (!enabled) {
            PalaPopup.send(player, "§7Le mode CNC n'est pas actif sur ce serveur.");
            return 0;
        }
        // A set, so accepting twice changes nothing.
        ACCEPTED.add(player.getUUID());
        PalaPopup.send(player, "§dCNC accepté : prompts et délais sautés pour toi cette session.");

        // rappel du safeword
        player.sendSystemMessage(Component.literal(
                "§d[CNC] §7Ton safeword reste §a/unown§7 : il te libère à tout moment, sans condition."));
        return 1;
    }

    private static int refuse(ServerPlayer player) {
        if (ACCEPTED.remove(player.getUUID())) {
            PalaPopup.send(player, "§7CNC retiré : prompts et délais normaux.");
        } else {
            PalaPopup.send(player, "§7Tu n'avais pas accepté le CNC.");
        }
        return 1;
    }

    /** Réservé aux propriétaires du serveur. */
    static boolean canInspect(CommandSourceStack source) {
        return Commands.LEVEL_OWNERS.check(source.permissions());
    }

}
