/*
 * Stores one return point per online player and sends the player back to it with /back. The point
 * is set at death and before a teleport from another code path, unless that teleport stays in the
 * same level and moves less than 8 blocks. Each new point overwrites the last one. Disconnecting
 * drops the point, so /back does not carry over to the next login.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** /back : retour à la position précédente (avant une téléportation
 * lointaine, ou à la mort). */
public final class PalaBack {
    /**
     * Compared with a squared distance, so it means a radius of 8 blocks and avoids a square root.
     */
    private static final double MIN_DISTANCE_SQR = 8.0 * 8.0;

    /**
     * Keeps the dimension key rather than the level, so the level is looked up again when /back
     * runs.
     */
    private record Spot(ResourceKey<Level> dimension, Vec3 pos, float yRot, float xRot) {
    }

    private static final Map<UUID, Spot> LAST = new ConcurrentHashMap<>();

    private PalaBack() {
    }

    /** Appelé avant une téléportation : mémorise l'ancienne position sauf si
     * la destination est proche dans le même monde. */
    public static void beforeTeleport(ServerPlayer player, ServerLevel target, Vec3 destination) {
        // A move between levels is always remembered, whatever the coordinates.
        if (player.level() == target && player.position().distanceToSqr(destination) < MIN_DISTANCE_SQR) {
            return;
        }
        remember(player);
    }

    private static void remember(ServerPlayer player) {
        LAST.put(player.getUUID(), new Spot(player.level().dimension(), player.position(), player.getYRot(), player.getXRot()));
    }

    public static void register() {
        // À la mort, la position exacte est mémorisée pour pouvoir y revenir.
        ServerLivingEntityEvents.AFTER_DEATH.register(
                (entity, source) -> {
                    if (entity instanceof ServerPlayer player) {
                        // Runs after death, so the stored spot is where the player died and not
                        // the respawn point.
                        remember(player);
                    }
                });
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> LAST.remove(handler.getPlayer().getUUID()));
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
                dispatcher.register(Commands.literal("back")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Désactivable par la configuration.
                            if (!PalaConfig.get().backEnabled) {
                                PalaPopup.send(player,
                                        "§c/back est désactivé sur ce serveur.");
                                return 0;
                            }
                            Spot spot = LAST.get(player.getUUID());
                            // level stays null when no spot is stored or the stored dimension has
                            // no loaded level on this server; both cases get the same message.
                            ServerLevel level = spot == null ? null
                                    : player.level().getServer().getLevel(spot.dimension());
                            if (level == null) {
                                PalaPopup.send(player, "§cAucune position précédente à laquelle revenir.");
                                return 0;
                            }
                            // Zero velocity and the saved yaw and pitch put the player back facing
                            // the way they faced before.
                            player.teleport(new TeleportTransition(level, spot.pos(), Vec3.ZERO,
                                    spot.yRot(), spot.xRot(), TeleportTransition.DO_NOTHING));
                            // A null player plays the sound for everyone near the destination, the
                            // returning player included.
                            level.playSound(null, spot.pos().x(), spot.pos().y(), spot.pos().z(),
                                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                            PalaPopup.send(player, "§aRetour à votre position précédente.");
                            // Returns 1 on success and 0 on each refusal, as is usual for a
                            // command result.
                            return 1;
                        })));
    }
}
