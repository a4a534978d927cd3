package fr.lanrario.pala.secret;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * Sonde à interrupteurs : un clic droit sur un bloc dit s'il cache un mécanisme
 * secret, lequel, et sous quelle apparence. Elle ne modifie rien et le clic
 * n'actionne pas le bloc sondé. (Usage déduit du seul nom de l'objet.)
 */
public final class SwitchProbe {

    private SwitchProbe() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.is(PalaItems.SWITCH_PROBE) || player.isSpectator()) return InteractionResult.PASS;
            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                BlockPos pos = hit.getBlockPos();
                if (level.getBlockEntity(pos) instanceof SecretBlockEntity secret) {
                    PalaPopup.send(sp, Component.literal("§aMécanisme secret : ")
                            .append(level.getBlockState(pos).getBlock().getName())
                            .append(Component.literal(" §7(camouflé en "))
                            .append(secret.mimic().getBlock().getName())
                            .append(Component.literal("§7)")));
                } else {
                    PalaPopup.send(sp, "§7Aucun mécanisme secret ici.");
                }
            }
            // Les deux côtés consomment le clic : le levier ou la porte sondés ne bougent pas.
            return InteractionResult.SUCCESS;
        });
    }
}
