/*
 * Registers every Pala custom payload with Fabric and wires the server-side handlers. register()
 * must run before any of these payloads are sent or received. It registers each codec for its
 * direction and routes shop open and action requests to the shop logic. It also resends combat
 * rules on join and answers job requests with a text summary built from the player's job data.
 */
package fr.lanrario.pala.network;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaOldCombat;
import fr.lanrario.pala.core.PalaShop;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/** Enregistrement et gestion serveur des canaux Pala (custom payload). */
public final class PalaNetwork {

    private PalaNetwork() {}

    /** Enregistre les types de paquets et les récepteurs serveur. */
    public static void register() {
        // Each payload must be registered for the direction it travels in before it can be sent or
        // received on that channel.
        PayloadTypeRegistry.serverboundPlay().register(JobsRequestPayload.TYPE, JobsRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ClientHelloPayload.TYPE, ClientHelloPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(JobsDataPayload.TYPE, JobsDataPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PopupPayload.TYPE, PopupPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TimersPayload.TYPE, TimersPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CombatRulesPayload.TYPE, CombatRulesPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GenderPayload.TYPE, GenderPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CouplePayload.TYPE, CouplePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CarryPayload.TYPE, CarryPayload.CODEC);

        PayloadTypeRegistry.serverboundPlay().register(ShopOpenPayload.TYPE, ShopOpenPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShopActionPayload.TYPE, ShopActionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShopDataPayload.TYPE, ShopDataPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ShopOpenPayload.TYPE, (payload, ctx) -> {
            // A refresh request only resends the shop data through PalaShop.sendData with false;
            // any other request opens the shop for the player.
            if (payload.refresh()) {
                PalaShop.sendData(ctx.player(), false);
            } else {
                PalaShop.open(ctx.player());
            }
        });
        // Les achats/ventes passent par le handler serveur de la boutique.
        ServerPlayNetworking.registerGlobalReceiver(ShopActionPayload.TYPE, (payload, ctx) -> {
            PalaShop.handle(ctx.player(), payload);
        });

        // Garde-robe.
        PayloadTypeRegistry.serverboundPlay().register(WardrobeSwitchPayload.TYPE, WardrobeSwitchPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(WardrobePayload.TYPE, WardrobePayload.CODEC);

        // Laisses : liste absolue cible→source.
        PayloadTypeRegistry.clientboundPlay().register(LeashPayload.TYPE, LeashPayload.CODEC);

        // Les règles de combat sont renvoyées au joueur à chaque connexion.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> {
                    // handler.player is the joining player, so every new connection receives the
                    // current combat rules.
                    PalaOldCombat.send(handler.player);
                });

        ServerPlayNetworking.registerGlobalReceiver(JobsRequestPayload.TYPE, (payload, context) -> {
            ServerPlayer sp = context.player();
            // The reply is built from the requesting player's data and sent back only to that
            // player.
            ServerPlayNetworking.send(sp, new JobsDataPayload(build(sp)));
        });
    }

    /** Sérialise les métiers du joueur : job|level|xp|xpCourant|xpSuivant. */
    private static String build(ServerPlayer sp) {
        // Each job in PalaJobs.JOBS becomes one newline-terminated line of five '|'-separated
        // fields.
        StringBuilder sb = new StringBuilder();
        for (String job : PalaJobs.JOBS) {
            int level = PalaJobs.levelOf(sp, job);
            long xp = (long) PalaJobs.xpOf(sp, job);
            // A level of 0 or below gets a current threshold of 0; otherwise cur and next are the
            // configured XP for this level and the next, so level 3 sends xpForLevel(3) and
            // xpForLevel(4).
            long cur = level <= 0 ? 0 : PalaConfig.get().xpForLevel(level);
            long next = PalaConfig.get().xpForLevel(level + 1);
            sb.append(job).append('|').append(level).append('|')
              .append(xp).append('|').append(cur).append('|').append(next).append('\n');
        }
        return sb.toString();
    }
}
