/*
 * Checks whether a 3x3x3 grinder multiblock is built around a given grinder block, in any of four
 * horizontal rotations. CELLS holds the pattern as offsets from the structure's centre. match
 * places that pattern for one rotation and compares every cell against the level, and isFormed
 * tries each rotation in turn.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;

public final class PalaGrinder {
    private PalaGrinder() {}

    /**
     * Each entry is {dx, dy, dz, expected}, where expected is 'F' frame, 'C' casing, 'B' grinder
     * block or 'L' lava source. There are 27 entries, with the grinder block on the +z side of the
     * middle layer.
     */
    private static final Object[][] CELLS = cells();

    private static Object[][] cells() {
        List<Object[]> list = new ArrayList<>();
        for (int dy : new int[] { -1, 1 }) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    char expect = (dx == 0 && dz == 0) ? 'C' : 'F';
                    list.add(new Object[] { dx, dy, dz, expect });
                }
            }
        }
        list.add(new Object[] { -1, 0, -1, 'F' });
        list.add(new Object[] { 0, 0, -1, 'C' });
        list.add(new Object[] { 1, 0, -1, 'F' });
        list.add(new Object[] { -1, 0, 0, 'C' });
        list.add(new Object[] { 0, 0, 0, 'L' });
        list.add(new Object[] { 1, 0, 0, 'C' });
        list.add(new Object[] { -1, 0, 1, 'F' });
        list.add(new Object[] { 0, 0, 1, 'B' });
        list.add(new Object[] { 1, 0, 1, 'F' });
        return list.toArray(new Object[0][]);
    }

    /**
     * Turns (x, z) a quarter turn r times, each step mapping (x, z) to (z, -x); for example (0, 1)
     * becomes (1, 0) after one step and (0, -1) after two.
     */
    private static int[] rot(int x, int z, int r) {
        for (int i = 0; i < r; i++) {
            int nx = z;
            int nz = -x;
            x = nx;
            z = nz;
        }
        return new int[] { x, z };
    }

    private static boolean match(ServerLevel level, BlockPos origin, int r) {
        // b is where the 'B' cell lands for this rotation, so stepping back by b from the origin
        // gives the centre; with r = 1 and origin (10, 64, 10), b = (1, 0) and the centre is (9,
        // 64, 10).
        int[] b = rot(0, 1, r);
        BlockPos center = origin.offset(-b[0], 0, -b[1]);
        for (Object[] cell : CELLS) {
            int[] xz = rot((Integer) cell[0], (Integer) cell[2], r);
            BlockPos pos = center.offset(xz[0], (Integer) cell[1], xz[1]);
            char expect = (Character) cell[3];
            if (expect == 'L') {
                // The lava must be a source block; flowing lava fails the match.
                if (!level.getFluidState(pos).is(FluidTags.LAVA) || !level.getFluidState(pos).isSource()) {
                    return false;
                }
            } else {
                Block want = expect == 'F' ? PalaBlocks.GRINDER_FRAME
                        : expect == 'C' ? PalaBlocks.GRINDER_CASING
                                : PalaBlocks.GRINDER_BLOCK;
                if (level.getBlockState(pos).getBlock() != want) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isFormed(ServerLevel level, BlockPos origin) {
        // Rejects quickly before the four rotation scans.
        if (level.getBlockState(origin).getBlock() != PalaBlocks.GRINDER_BLOCK) {
            return false;
        }
        for (int r = 0; r < 4; r++) {
            if (match(level, origin, r)) {
                return true;
            }
        }
        return false;
    }
}
