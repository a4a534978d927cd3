/*
 * Shows the state of a capture locket and hands its actions to PalaCaptive. A filled locket is
 * renamed with the captured name and glints. Using it on a block on the server calls releaseHere,
 * and a carried locket is passed to PalaCaptive.inventoryTick once every 20 server ticks.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.core.PalaCaptive;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** Médaillon : contient une créature capturée ; rempli, il porte son nom et brille. */
public class HeartLocketItem extends Item {
    public HeartLocketItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        String name = PalaCaptive.nameIn(stack);
        // A filled locket whose stored name is empty keeps the default item name.
        if (PalaCaptive.isFilled(stack) && !name.isEmpty()) {
            return Component.translatable("item.pala.heart_locket.filled", name);
        }
        return super.getName(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return PalaCaptive.isFilled(stack) || super.isFoil(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() instanceof ServerPlayer player) {
            return PalaCaptive.releaseHere(player, context);
        }
        // The client side only predicts the outcome: success for a filled locket, pass otherwise,
        // while the server result comes from releaseHere.
        return PalaCaptive.isFilled(context.getItemInHand())
                ? InteractionResult.SUCCESS
                : InteractionResult.PASS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Throttled on the server's global tick count, so every locket ticks on the same tick.
        if (level.getServer().getTickCount() % 20 != 0) {
            return;
        }
        PalaCaptive.inventoryTick(stack);
    }
}
