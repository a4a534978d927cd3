package fr.lanrario.pala.item;

import fr.lanrario.pala.core.PalaPets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Cage à familier : clic droit pour apprivoiser un familier aléatoire ; la cage est alors dépensée. */
public class PetCageItem extends Item {

    public PetCageItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        // openCage refuses a player who already has a pet, and then the cage is kept.
        if (!PalaPets.openCage(sp)) return InteractionResult.FAIL;
        sp.getItemInHand(hand).shrink(1);
        return InteractionResult.SUCCESS;
    }
}
