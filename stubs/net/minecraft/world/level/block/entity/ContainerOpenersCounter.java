// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Counts the users with a container open and reports the first open, the last close and every change. */
public abstract class ContainerOpenersCounter {
    private int openCount;
    private double maxInteractionRange;

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int previous, int count);

    public abstract boolean isOwnContainer(Player player);

    public void incrementOpeners(LivingEntity user, Level level, BlockPos pos, BlockState state, double interactionRange) {
        int previous = openCount++;
        if (previous == 0) {
            onOpen(level, pos, state);
            scheduleRecheck(level, pos, state);
        }
        openerCountChanged(level, pos, state, previous, openCount);
        maxInteractionRange = Math.max(interactionRange, maxInteractionRange);
    }

    public void decrementOpeners(LivingEntity user, Level level, BlockPos pos, BlockState state) {
        int previous = openCount--;
        if (openCount == 0) onClose(level, pos, state);
        openerCountChanged(level, pos, state, previous, openCount);
    }

    /** Recounts the players near the block whose open menu is this container. */
    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        double range = Math.max(maxInteractionRange, 5.0) + 4.0;
        int count = level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(range), this::isOwnContainer).size();
        int previous = openCount;
        if (previous != count) {
            if (count != 0 && previous == 0) onOpen(level, pos, state);
            else if (count == 0) onClose(level, pos, state);
            openCount = count;
        }
        openerCountChanged(level, pos, state, previous, count);
        if (count > 0) scheduleRecheck(level, pos, state);
    }

    /** The block's scheduled tick (5 ticks later) calls recheckOpeners while someone has it open. */
    private static void scheduleRecheck(Level level, BlockPos pos, BlockState state) { level.scheduleTick(pos, state.getBlock(), 5); }

    public int getOpenerCount() { return openCount; }
}
