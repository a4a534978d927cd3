package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Ticks aléatoires des chunks qui tiquent les entités mais sont hors de portée des ticks de
 * blocs (chunks chargés sans joueur proche), si {@code PalaConfig.forcedChunkRandomTicks}
 * est actif. La gamerule {@code randomTickSpeed} à 0 ou moins les désactive.
 */
public final class PalaForcedChunkTicks {
    /**
     * Static, so the warning is logged once per run, no matter how many later ticks fail.
     */
    private static boolean warned;

    private PalaForcedChunkTicks() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerLevel level : server.getAllLevels()) {
                tick(level);
            }
        });
    }

    private static void tick(ServerLevel level) {
        // Skipped whenever the tick rate manager is not running normally.
        if (!PalaConfig.get().forcedChunkRandomTicks || !level.tickRateManager().runsNormally()) {
            return;
        }
        // randomTickSpeed à 0 ou moins : pas de ticks aléatoires.
        int speed = level.getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        if (speed <= 0) {
            return;
        }
        try {
            DistanceManager distances = level.getChunkSource().chunkMap.getDistanceManager();
            // Chunks are gathered first, so tickChunk runs only after the iteration over the
            // distance manager has ended.
            List<LevelChunk> chunks = new ArrayList<>();
            distances.forEachEntityTickingChunk(packed -> {
                // Les chunks à portée des ticks de blocs reçoivent déjà leurs ticks aléatoires.
                if (distances.inBlockTickingRange(packed)) {
                    return;
                }
                LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(packed), ChunkPos.getZ(packed));
                if (chunk != null) {
                    chunks.add(chunk);
                }
            });
            for (LevelChunk chunk : chunks) {
                // speed is the gamerule value, given as the random tick count per chunk.
                level.tickChunk(chunk, speed);
            }
        } catch (RuntimeException e) {
            if (!warned) {
                warned = true;
                Pala.LOGGER.warn("[LanraRio] Ticks aléatoires des chunks chargés sans joueur : {}", e.toString());
            }
        }
    }
}
