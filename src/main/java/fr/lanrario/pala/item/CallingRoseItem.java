/*
 * Right-click calls PalaCouple.summon on the server with the held stack and hand, mapping its
 * result to SUCCESS_SERVER when it returns true and FAIL otherwise.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.core.PalaCouple;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class CallingRoseItem extends Item {

    public CallingRoseItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client always reports success; only the server runs the summon.
        if (!(player instanceof ServerPlayer owner)) {
            return InteractionResult.SUCCESS;
        }
        return PalaCouple.summon(owner, owner.getItemInHand(hand), hand)
                ? InteractionResult.SUCCESS_SERVER
                : InteractionResult.FAIL;
    }
}
