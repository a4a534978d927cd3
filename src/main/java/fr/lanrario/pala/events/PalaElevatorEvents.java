/*
 * Moves players between elevator blocks in one vertical column. A jump sends the player to the
 * next free elevator above, and a fresh sneak press sends them to the next free one below. After
 * each server tick every online player is checked. Their previous Y, previous sneak state and
 * teleport cooldown are kept in three UUID-keyed maps, and a move is detected by comparing this
 * tick with the last.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Ascenseurs : sauter pour monter, s'accroupir pour descendre au prochain ascenseur libre de la colonne */
public final class PalaElevatorEvents {
    private static final Map<UUID, Double> LAST_Y = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> LAST_SNEAK = new ConcurrentHashMap<>();
    /**
     * Holds the game time before which the player cannot be teleported again.
     */
    private static final Map<UUID, Long> COOLDOWN = new ConcurrentHashMap<>();

    private PalaElevatorEvents() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                tick(p);
            }
        });
    }

    private static void tick(ServerPlayer player) {
        UUID id = player.getUUID();
        double y = player.getY();
        // On a player's first tick lastY equals y, so no movement is detected.
        double lastY = LAST_Y.getOrDefault(id, y);
        boolean sneak = player.isShiftKeyDown();
        boolean lastSneak = LAST_SNEAK.getOrDefault(id, false);
        LAST_Y.put(id, y);
        LAST_SNEAK.put(id, sneak);

        ServerLevel lvl = player.level();
        // Sampling 0.2 below the feet finds the block the player is standing on.
        BlockPos below = BlockPos.containing(player.getX(), y - 0.2, player.getZ());
        BlockPos column = null;
        if (lvl.getBlockState(below).is(PalaBlocks.ELEVATOR)) {
            column = below;
        } else if (lvl.getBlockState(below.below()).is(PalaBlocks.ELEVATOR) && y - lastY > 0) {
            column = below.below();
        }
        if (column == null || COOLDOWN.getOrDefault(id, 0L) > lvl.getGameTime()) {
            return;
        }

        BlockPos target = null;
        // A rise of more than 0.15 blocks in one tick counts as a jump; the upward search stops
        // two blocks below the world's max Y.
        if (y - lastY > 0.15) {
            for (int dy = column.getY() + 1; dy < lvl.getMaxY() - 2; dy++) {
                BlockPos b = new BlockPos(column.getX(), dy, column.getZ());
                if (lvl.getBlockState(b).is(PalaBlocks.ELEVATOR) && free(lvl, b)) { target = b; break; }
            }
        } else if (sneak && !lastSneak) {
            for (int dy = column.getY() - 1; dy > lvl.getMinY(); dy--) {
                BlockPos b = new BlockPos(column.getX(), dy, column.getZ());
                if (lvl.getBlockState(b).is(PalaBlocks.ELEVATOR) && free(lvl, b)) { target = b; break; }
            }
        }
        if (target != null) {
            player.teleportTo(player.getX(), target.getY() + 1, player.getZ());
            // The arrival height is stored so that the teleport itself is not read as a jump on
            // the next tick.
            LAST_Y.put(id, (double) target.getY() + 1);
            // The 8-tick cooldown blocks chained teleports right after arrival.
            COOLDOWN.put(id, lvl.getGameTime() + 8);
            lvl.playSound(null, target, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.4F, 1.6F);
        }
    }

    private static boolean free(ServerLevel lvl, BlockPos b) {
        // Both blocks above the target must have no collision shape, so a two-block-tall player
        // fits standing on it.
        return lvl.getBlockState(b.above()).getCollisionShape(lvl, b.above()).isEmpty()
                && lvl.getBlockState(b.above(2)).getCollisionShape(lvl, b.above(2)).isEmpty();
    }
}
