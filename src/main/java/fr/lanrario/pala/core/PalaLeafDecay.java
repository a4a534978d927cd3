package fr.lanrario.pala.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Décomposition des feuilles après l'abattage d'un arbre : après un court
 *  délai, les feuilles non persistantes qui ne tiennent plus à aucune bûche
 *  (distance 7) autour des bûches coupées sont détruites. */
public final class PalaLeafDecay {
    /**
     * Decay waits this many game ticks of the level after the logs are cut.
     */
    private static final int DELAY_TICKS = 40;   // ~2 s
    private static final int RADIUS = 6;         // distance buche ↔ feuille
    /**
     * Cap on leaves destroyed per job. Once it is reached, the whole scan stops.
     */
    private static final int MAX_LEAVES = 2048;  // garde-fou anti-lag

    private record Job(ServerLevel level, List<BlockPos> logs, long at) {}
    private static final List<Job> JOBS = new ArrayList<>();

    private PalaLeafDecay() {}

    /** Planifie la décomposition pour les bûches d'un arbre fraîchement coupé. */
    public static void schedule(ServerLevel level, List<BlockPos> felledLogs) {
        if (felledLogs.isEmpty()) return;
        // The log list is copied, so later changes by the caller do not affect the job.
        JOBS.add(new Job(level, List.copyOf(felledLogs), level.getGameTime() + DELAY_TICKS));
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (JOBS.isEmpty()) return;
            var it = JOBS.iterator();
            while (it.hasNext()) {
                Job job = it.next();
                // Jobs not yet due stay queued. Due ones are removed before they run.
                if (job.level().getGameTime() < job.at()) continue;
                it.remove();
                decay(job);
            }
        });
    }

    private static void decay(Job job) {
        ServerLevel level = job.level();
        Set<BlockPos> done = new HashSet<>();
        int count = 0;
        for (BlockPos log : job.logs()) {
            // Each log scans a 13×13×13 cube (2197 positions). The done set skips positions shared
            // by overlapping cubes.
            for (BlockPos p : BlockPos.betweenClosed(log.offset(-RADIUS, -RADIUS, -RADIUS),
                    log.offset(RADIUS, RADIUS, RADIUS))) {
                if (count >= MAX_LEAVES) return;
                BlockPos pos = p.immutable();
                if (!done.add(pos)) continue;
                BlockState state = level.getBlockState(pos);
                // Only non-persistent leaves already at distance 7 are destroyed. Persistent
                // leaves and leaves within reach of a log are left.
                if (!state.is(BlockTags.LEAVES)
                        || !state.hasProperty(LeavesBlock.DISTANCE)
                        || !state.hasProperty(LeavesBlock.PERSISTENT)
                        || state.getValue(LeavesBlock.PERSISTENT)
                        || state.getValue(LeavesBlock.DISTANCE) < 7) continue;
                // destroyBlock : fait tomber les drops de la feuille + particules.
                level.destroyBlock(pos, true);
                count++;
            }
        }
    }
}
