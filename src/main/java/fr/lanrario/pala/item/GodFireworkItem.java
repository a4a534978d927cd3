package fr.lanrario.pala.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Firework of the God : en vol plané, lance une fusée attachée au joueur, que PalaGodFireworkMixin
 * reconnaît à son objet. Never consumed, like the other "of god" rewards.
 */
public class GodFireworkItem extends Item {

    public GodFireworkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isFallFlying()) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            ItemStack stack = player.getItemInHand(hand);
            // The rocket copies the stack, so its getItem() is this firework.
            level.addFreshEntity(new FireworkRocketEntity(level, stack, player));
        }
        return InteractionResult.SUCCESS;
    }
}
