// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LeadItem extends Item {
    public LeadItem(Item.Properties properties) { super(properties); }

    /**
     * Unlike the game's version, this stub leashes every mob found without checking whether it can
     * attach to the knot, and it plays no knot sound and sends no game event.
     */
    public static InteractionResult bindPlayerMobs(Player player, Level level, BlockPos pos) {
        List<Leashable> held = Leashable.leashableInArea(level, Vec3.atCenterOf(pos), l -> l.getLeashHolder() == player);
        LeashFenceKnotEntity knot = null;
        for (Leashable leashable : held) {
            if (knot == null) knot = LeashFenceKnotEntity.getOrCreateKnot(level, pos);
            leashable.setLeashedTo(knot, true);
        }
        return held.isEmpty() ? InteractionResult.PASS : InteractionResult.SUCCESS_SERVER;
    }
}
