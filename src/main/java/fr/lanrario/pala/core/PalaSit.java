/*
 * Lets a player sit on top of a block in two stages. The use-block callback checks for a sneaking,
 * empty-handed click on an upward face and records a Pending entry under the player's UUID, and
 * the end-of-tick handler turns that entry into a seat once the player stops sneaking. Seating
 * spawns an invisible, gravity-free armor stand tagged SEAT_TAG, mounts the player on it and
 * records its UUID in SEATS. Every 10 ticks the same handler discards tracked stands with no
 * rider, and the entity-load hook discards tagged, riderless stands that SEATS does not hold.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

/**
 * S'asseoir : Shift + clic droit sur la face HAUTE d'un bloc, main vide et pas de
 * bloc au-dessus. On ne démarre PAS la monture dans l'événement : on arme,
 * et au premier tick où le Shift est relâché on spawne l'armor stand et on s'y assoit.
 */
public final class PalaSit {

    private static final String SEAT_TAG = "pala_seat";
    /**
     * Subtracted from the clicked block's collision top to get the armor stand's Y in seat().
     */
    private static final double SEAT_OFFSET = 1.875;

    /**
     * UUIDs of the seat stands spawned since startup; the periodic sweep and the ENTITY_LOAD check
     * both read it, and it is held in memory only.
     */
    private static final Set<UUID> SEATS = new HashSet<>();
    /**
     * Armed requests older than this many server ticks are dropped without seating the player.
     */
    private static final int PENDING_TICKS = 60;
    /**
     * Holds one armed request per player, because a second valid click replaces the first through
     * put.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * Snapshot taken at click time: the hit x/z, the block's top Y, the player's yaw and the tick
     * count used for expiry.
     */
    private record Pending(ServerLevel level, double x, double top, double z, float yaw, int tick) {}

    /**
     * If startRiding refuses, the stand is removed from SEATS and discarded at once, so no empty
     * seat is left behind.
     */
    private static void seat(ServerPlayer sp, Pending p) {
        ArmorStand seat = new ArmorStand(p.level(), p.x(), p.top() - SEAT_OFFSET, p.z());
        seat.setInvisible(true);
        seat.setNoGravity(true);
        seat.setYRot(p.yaw());
        seat.addTag(SEAT_TAG);
        SEATS.add(seat.getUUID());
        p.level().addFreshEntity(seat);
        if (!sp.startRiding(seat)) { SEATS.remove(seat.getUUID()); seat.discard(); }
    }

    private PalaSit() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only server-side, main-hand uses by a ServerPlayer are handled; PASS leaves normal
            // interaction untouched.
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer sp)) {
                return InteractionResult.PASS;
            }
            if (!sp.isShiftKeyDown() || !sp.getMainHandItem().isEmpty()
                    || hit.getDirection() != Direction.UP || sp.isPassenger() || sp.isSpectator()) {
                return InteractionResult.PASS;
            }
            // Sitting is offered only when PalaGender.of returns 2; any other value falls through
            // to normal use.
            if (PalaGender.of(sp) != 2) return InteractionResult.PASS;
            ServerLevel level = sp.level();
            BlockPos pos = hit.getBlockPos();
            // Any collision shape in the block directly above means there is no room, and FAIL
            // consumes the click.
            if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                PalaPopup.send(sp, "§7Pas assez de place pour t'asseoir ici.");
                return InteractionResult.FAIL; // on consomme le clic
            }
            // The top comes from the clicked block's collision shape, so partial blocks use their
            // real height: a block at y=64 whose shape reaches 0.5 gives 64.5, and the stand is
            // spawned at 64.5 - 1.875 = 62.625.
            double top = pos.getY() + level.getBlockState(pos).getCollisionShape(level, pos).max(Direction.Axis.Y);
            // This only arms the request; spawning waits for the tick handler, which mounts the
            // player once sneaking has been released.
            PENDING.put(sp.getUUID(), new Pending(level, hit.getLocation().x, top, hit.getLocation().z,
                    sp.getYRot(), level.getServer().getTickCount()));
            return InteractionResult.SUCCESS;
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Armé puis Shift relâché = vraiment s'asseoir (spawn différé).
            if (!PENDING.isEmpty()) {
                Iterator<Map.Entry<UUID, Pending>> pit = PENDING.entrySet().iterator();
                while (pit.hasNext()) {
                    Map.Entry<UUID, Pending> e = pit.next();
                    ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
                    Pending p = e.getValue();
                    // The request is dropped if the player is gone, changed level, waited longer
                    // than PENDING_TICKS, is already riding, or is more than 3 blocks from the
                    // spot (a squared distance of 9).
                    if (sp == null || sp.level() != p.level()
                            || server.getTickCount() - p.tick() > PENDING_TICKS
                            || sp.isPassenger() || sp.distanceToSqr(p.x(), p.top(), p.z()) > 9) {
                        pit.remove();
                        continue;
                    }
                    // The player is seated on the first tick that sneaking is released; while
                    // sneaking continues, the entry is kept.
                    if (!sp.isShiftKeyDown()) { pit.remove(); seat(sp, p); }
                }
            }

            // Nettoyage des sièges vides (~toutes les 0.5 s).
            if (SEATS.isEmpty() || server.getTickCount() % 10 != 0) return;
            // Each UUID is looked up in every level because the stand may be in any dimension; a
            // missing or riderless seat leaves SEATS and is discarded if found.
            Iterator<UUID> it = SEATS.iterator();
            while (it.hasNext()) {
                UUID id = it.next();
                Entity seat = null;
                for (ServerLevel level : server.getAllLevels()) {
                    seat = level.getEntity(id);
                    if (seat != null) break;
                }
                if (seat == null || !seat.isVehicle()) {
                    if (seat != null) seat.discard();
                    it.remove();
                }
            }
        });

        // Un siège qui se recharge (chunk décharge → recharge, ou redémarrage)
        // alors qu'il est vide : on le retire dès son chargement.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // Tracked stands are left to the periodic sweep; only untracked, riderless stands with
            // the tag are discarded here.
            if (entity instanceof ArmorStand && entity.entityTags().contains(SEAT_TAG)
                    && !SEATS.contains(entity.getUUID()) && !entity.isVehicle()) {
                entity.discard();
            }
        });
    }
}
