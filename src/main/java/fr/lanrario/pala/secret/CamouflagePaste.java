/*
 * Lets a held camouflage paste record a block's look into the stack's custom data and apply it to
 * secret blocks. register hooks a left-click handler and onUse into Fabric's block callbacks; both
 * record through memorize, which stores the state under SecretMimic, while stored reads it back
 * through SecretBlocks.sanitize for onUse to apply. Changes, messages and sounds happen only on
 * the server; the client just returns the same result.
 */
package fr.lanrario.pala.secret;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.Optional;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * utilisation de la pâte de camouflage :
 *  - clic droit sur un bloc secret → applique l'apparence mémorisée ;
 *  - shift + clic droit ou clic gauche sur un bloc → mémorise son apparence.
 */
public final class CamouflagePaste {

    private static final String KEY = "SecretMimic";

    private CamouflagePaste() {}

    public static void register() {
        UseBlockCallback.EVENT.register(CamouflagePaste::onUse);
        // Returning SUCCESS for the paste on both sides stops the normal attack handling, so a
        // left click records the look instead of starting to break the block.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, face) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(PalaItems.CAMOUFLAGE_PASTE) && !player.isSpectator()) {
                // clic gauche : mémorise l'apparence du bloc visé
                if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                    memorize(sp, stack, level, pos);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
    }

    /** état mémorisé sur la pâte */
    public static Optional<BlockState> stored(ItemStack stack) {
        // copyTag gives a copy, so reading leaves the stack untouched; a stack without custom data
        // reads as an empty tag and yields an empty Optional.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.read(KEY, BlockState.CODEC).map(SecretBlocks::sanitize);
    }

    private static InteractionResult onUse(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(PalaItems.CAMOUFLAGE_PASTE) || player.isSpectator()) return InteractionResult.PASS;

        BlockPos pos = hit.getBlockPos();
        // Sneaking wins over secret: shift-right-click on a secret block records its current
        // disguise instead of applying the stored one.
        boolean secret = level.getBlockEntity(pos) instanceof SecretBlockEntity;
        boolean sneaking = player.isSecondaryUseActive();

        // sinon on laisse l'usage normal
        if (!secret && !sneaking) return InteractionResult.PASS;

        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            if (sneaking) {
                memorize(sp, stack, level, pos);
                return InteractionResult.SUCCESS;
            }
            Optional<BlockState> mimic = stored(stack);
            if (mimic.isEmpty()) {
                PalaPopup.send(sp, "§eShift + clic droit sur un bloc pour mémoriser son apparence.");
                return InteractionResult.SUCCESS;
            }
            SecretBlocks.applyMimic(level, pos, mimic.get());
            // Players with infinite materials keep the paste; others spend one item per
            // application.
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.6f, 1.2f);
            PalaPopup.send(sp, Component.literal("§aCamouflage appliqué : ").append(mimic.get().getBlock().getName()));
            return InteractionResult.SUCCESS;
        }
        // The client side reports SUCCESS too, so the use is claimed there and the held item is
        // not also used normally.
        return InteractionResult.SUCCESS;
    }

    private static void memorize(ServerPlayer player, ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // For a plain block, the reference comparison accepts it only when mimicAt returns the
        // very same state object; for a secret block, the disguise mimicAt returns is what gets
        // recorded.
        BlockState mimic = SecretBlocks.mimicAt(level, pos);
        // un bloc ordinaire dont l'état ne peut pas être imité tel quel est refusé
        if (!(level.getBlockEntity(pos) instanceof SecretBlockEntity) && mimic != state) {
            PalaPopup.send(player, "§cCe bloc ne peut pas servir de camouflage.");
            return;
        }
        // Writing into a copy and setting it back keeps any other custom data keys while replacing
        // SecretMimic.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.store(KEY, BlockState.CODEC, mimic);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        PalaPopup.send(player, Component.literal("§bCamouflage mémorisé : ").append(mimic.getBlock().getName()));
    }
}
