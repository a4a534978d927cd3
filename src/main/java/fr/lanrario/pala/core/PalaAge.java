package fr.lanrario.pala.core;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Question d'âge : à la connexion, un joueur sans réponse choisit oui/non par chat.
 * La réponse est définitive ; seule l'opération /pala-age reset <joueur> (op)
 * l'efface, rompt la relation de couple éventuelle et repose la question.
 * Quand le module Couple est actif, les joueurs non majeurs sont kickés :
 * aussitôt s'ils ont répondu non, au bout d'une minute sans réponse.
 */
public final class PalaAge {
    /** Valeur stockée quand un joueur a répondu oui : il est majeur. */
    public static final String YES = "yes";

    /** Valeur stockée quand un joueur a répondu non. */
    public static final String NO = "no";

    private PalaAge() {
    }

    /**
     * Looks up by the UUID string and returns null for a null UUID or a player with no stored
     * entry, so the read-only checks below never go through data().
     */
    private static PalaStorage.PlayerData existing(UUID uuid) {
        return uuid == null ? null : PalaStorage.get().allPlayers().get(uuid.toString());
    }

    /** Vrai si le joueur a répondu oui (majeur). */
    public static boolean isAdult(UUID uuid) {
        PalaStorage.PlayerData data = existing(uuid);
        return data != null && YES.equals(data.adult);
    }

    /** Vrai si le joueur a déjà répondu, quel que soit le sens (oui ou non). */
    public static boolean answered(UUID uuid) {
        PalaStorage.PlayerData data = existing(uuid);
        // Only the two stored answers count. Any other value, including the one written by reset,
        // makes the question be asked again.
        return data != null && (YES.equals(data.adult) || NO.equals(data.adult));
    }

    // Tick de connexion de chaque joueur : sans réponse, il a une minute avant le kick.
    private static final Map<UUID, Integer> JOINED = new HashMap<>();
    /**
     * 20 ticks per second × 60 = 1200 ticks, one minute at the normal tick rate.
     */
    private static final int ANSWER_TICKS = 20 * 60;

    private static void kickMinor(ServerPlayer player) {
        // The reconnect hint is only added when the player has not answered yet.
        player.connection.disconnect(Component.literal("§cServeur réservé aux majeurs (18 ans ou plus)."
                + (answered(player.getUUID()) ? "" : "\n\n§7Reconnecte-toi et réponds à la question d'âge.")));
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
                Commands.literal("pala-age")
                        .executes(context2 -> show(context2.getSource().getPlayerOrException()))
                        .then(Commands.literal("yes")
                                .executes(context2 -> answer(context2.getSource().getPlayerOrException(), true)))
                        .then(Commands.literal("no")
                                .executes(context2 -> answer(context2.getSource().getPlayerOrException(), false)))
                        .then(Commands.literal("reset")
                                .requires(source -> Commands.LEVEL_OWNERS.check(source.permissions()))
                                .then(Commands.argument("joueur", StringArgumentType.greedyString())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                c.getSource().getOnlinePlayerNames(), b))
                                        .executes(context2 -> reset(context2.getSource(), StringArgumentType.getString(context2, "joueur")))))));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The join tick is overwritten on every join, so reconnecting restarts the one-minute
            // delay. It is recorded even for players who have already answered.
            JOINED.put(handler.player.getUUID(), server.getTickCount());
            if (!answered(handler.player.getUUID())) {
                prompt(handler.player);
                // Le kick ne s'applique qu'avec le module Couple actif.
                if (PalaCouple.consentFree()) {
                    PalaPopup.send(handler.player,
                            "§cServeur réservé aux majeurs : réponds à la question d'âge dans la minute.");
                }
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> JOINED.remove(handler.player.getUUID()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The check runs once every 20 ticks and only while the Couple module is active.
            // Otherwise players without an answer stay connected indefinitely.
            if (server.getTickCount() % 20 != 0 || !PalaCouple.consentFree()) {
                return; // kick périodique ; module Couple requis
            }
            // The list is copied because disconnecting a player inside the loop would otherwise
            // change the list being iterated.
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                if (player instanceof FakePlayer || isAdult(player.getUUID())) {
                    continue;
                }
                // A player is kicked if they answered no, if they have no recorded join tick, or
                // once 1200 ticks have passed. For example, a player who joined at tick 5000 is
                // kicked at the first check at or after tick 6200.
                Integer joined = JOINED.get(player.getUUID());
                if (answered(player.getUUID()) || joined == null
                        || server.getTickCount() - joined >= ANSWER_TICKS) {
                    kickMinor(player);
                }
            }
        });
    }

    /** Pose (ou repose) la question d'âge comme au tout premier lancement. */
    public static void prompt(ServerPlayer player) {
        // FakePlayers never receive the question.
        if (player == null || player instanceof FakePlayer) {
            return;
        }
        MutableComponent yes = Component.literal("§a§l[Oui]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/pala-age yes"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("§aJ'ai 18 ans ou plus.\n§7Réponse définitive."))));
        MutableComponent no = Component.literal("§c§l[Non]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/pala-age no"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("§cJ'ai moins de 18 ans.\n§7Réponse définitive."))));
        player.sendSystemMessage(Component.literal("§6[LanraRio] §fEs-tu majeur(e) (18 ans ou plus) ? ")
                .append(yes).append(Component.literal(" ")).append(no).append(Component.literal(" §8(réponse définitive)")));
    }

    private static int show(ServerPlayer player) {
        if (!answered(player.getUUID())) {
            prompt(player);
            return 1;
        }
        PalaPopup.send(player, "§7Réponse enregistrée. §8(seul un op peut la réinitialiser)");
        return 1;
    }

    static int answer(ServerPlayer player, boolean adult) {
        // The answer is final: a second answer changes nothing and returns 0.
        if (answered(player.getUUID())) {
            if (!(player instanceof FakePlayer)) {
                PalaPopup.send(player, "§7Tu as déjà répondu : la réponse est définitive.");
            }
            return 0;
        }
        // The answer is stored before any kick, so a "no" survives the disconnect and gets the
        // player kicked again on the next check.
        PalaStorage.get().data(player.getUUID()).adult = adult ? YES : NO;
        PalaStorage.get().markDirty();
        // FakePlayers can answer but are never kicked and never get a popup.
        if (!adult && PalaCouple.consentFree() && !(player instanceof FakePlayer)) {
            kickMinor(player);
            return 1;
        }
        if (!(player instanceof FakePlayer)) {
            PalaPopup.send(player, "§aRéponse enregistrée.");
        }
        return 1;
    }

    /** /pala-age reset <joueur> (op) : efface l'âge ET révoque la
     * relation de couple éventuelle. */
    private static int reset(CommandSourceStack source, String name) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        String trimmed = name.trim();
        // Online players are resolved first, then the stored name mapping. A stored value that is
        // not a valid UUID is treated as an unknown player.
        ServerPlayer online = server.getPlayerList().getPlayerByName(trimmed);
        UUID uuid = online != null ? online.getUUID() : null;
        if (uuid == null) {
            String mapped = PalaStorage.get().uuidOfName(trimmed);
            try {
                uuid = mapped == null ? null : UUID.fromString(mapped);
            } catch (IllegalArgumentException ignored) {
                uuid = null;
            }
        }
        if (uuid == null) {
            source.sendFailure(Component.literal("Joueur inconnu : " + trimmed));
            return 0;
        }
        reset(server, uuid);
        source.sendSuccess(() -> Component.literal("Âge de " + trimmed + " réinitialisé (relation de couple rompue)."), true);
        return 1;
    }

    /** Effacement interne : comme un nouveau compte, on lui repose la question. */
    static void reset(MinecraftServer server, UUID uuid) {
        // Clearing the answer makes answered() false again, so the timed kick also applies to this
        // player.
        PalaStorage.get().data(uuid).adult = "";
        PalaStorage.get().markDirty();
        // The couple is broken before the question is asked again.
        PalaCouple.breakFor(server, uuid);
        // With no server, or if the player is offline, prompt receives null and returns. An
        // offline player gets the question on their next join.
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(uuid);
        if (player != null) {
            // The one-minute delay restarts from the moment the question is asked again.
            JOINED.put(uuid, server.getTickCount());
        }
        prompt(player);
    }
}
