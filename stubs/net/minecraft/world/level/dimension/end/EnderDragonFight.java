// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.dimension.end;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public class EnderDragonFight {
    private final ServerLevel level;
    private final BlockPos origin;
    private UUID dragonUUID;
    private boolean dragonKilled;
    private boolean hasPreviouslyKilledDragon;

    public EnderDragonFight(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public static BlockPos getPodiumLocation(BlockPos origin) { return origin; }

    /** The dragon this fight follows (set when a dragon joins the End). */
    public void updateDragon(EnderDragon dragon) {
        // A dragon arriving after the last one died is the respawned one.
        if (dragonUUID == null || dragonKilled || dragon.getUUID().equals(dragonUUID)) {
            dragonUUID = dragon.getUUID();
            dragonKilled = false;
        }
    }

    /** First kill leaves the egg on the podium; later kills only mark the fight. */
    public void setDragonKilled(EnderDragon dragon) {
        if (!dragon.getUUID().equals(dragonUUID)) return;
        dragonKilled = true;
        if (!hasPreviouslyKilledDragon) {
            level.setBlockAndUpdate(level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, getPodiumLocation(origin)), Blocks.DRAGON_EGG.defaultBlockState());
        }
        hasPreviouslyKilledDragon = true;
    }

    public boolean hasPreviouslyKilledDragon() { return hasPreviouslyKilledDragon; }
}
