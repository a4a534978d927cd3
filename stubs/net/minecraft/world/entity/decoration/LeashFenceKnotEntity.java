// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.decoration;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LeashFenceKnotEntity extends net.minecraft.world.entity.Entity {
    private BlockPos pos = BlockPos.ZERO;

    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) { super(type, level); }
    public LeashFenceKnotEntity(Level level, BlockPos pos) {
        this(EntityTypes.LEASH_KNOT, level);
        this.pos = pos;
        setPos(pos.getX() + 0.5, pos.getY() + 0.375, pos.getZ() + 0.5);
    }

    public BlockPos getPos() { return pos; }
    /**
     * This plays nothing; the game plays the knot placement sound here.
     */
    public void playPlacementSound() {}

    public static Optional<LeashFenceKnotEntity> getKnot(Level level, BlockPos pos) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        for (LeashFenceKnotEntity knot : level.getEntitiesOfClass(LeashFenceKnotEntity.class, new AABB(x - 1.0, y - 1.0, z - 1.0, x + 1.0, y + 1.0, z + 1.0))) {
            if (knot.getPos().equals(pos)) return Optional.of(knot);
        }
        return Optional.empty();
    }

    public static LeashFenceKnotEntity getOrCreateKnot(Level level, BlockPos pos) {
        return getKnot(level, pos).orElseGet(() -> {
            LeashFenceKnotEntity knot = new LeashFenceKnotEntity(level, pos);
            level.addFreshEntity(knot);
            return knot;
        });
    }
}
