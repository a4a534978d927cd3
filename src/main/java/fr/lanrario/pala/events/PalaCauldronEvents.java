/*
 * Handles right-clicks on the cauldron core block. It trades the main-hand item for alchemist XP,
 * and sometimes for an output item. The single UseBlockCallback listener keeps only server-side
 * main-hand clicks, then checks the alchemist level, then checks the structure through formed, and
 * then picks a recipe from the held item. For every accepted recipe it removes one item, adds XP,
 * gives any output and plays the brew sound, in that order.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Chaudron (alchimiste niv4). Toucher le cœur formé (≥24 blocs autour) :
 * fleurs, glowstone, lightning potion (+ livre) et rose de wither sont consommées
 * contre de l'XP d'alchimiste et parfois un objet.
 */
public final class PalaCauldronEvents {
    private PalaCauldronEvents() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Client-side and off-hand invocations return PASS, so other listeners and vanilla
            // handling still run for them.
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND
                    || !(player instanceof ServerPlayer sp) || !(world instanceof ServerLevel level)) {
                return InteractionResult.PASS;
            }
            BlockPos core = hit.getBlockPos();
            if (!level.getBlockState(core).is(PalaBlocks.CAULDRON_CORE)) return InteractionResult.PASS;
            int alchemist = PalaJobs.levelOf(sp, "alchimiste");
            // FAIL ends the interaction here, so a player below level 4 gets nothing else from
            // clicking the core.
            if (alchemist < 4) {
                PalaPopup.send(sp, "§cChaudron : alchimiste niveau 4 requis.");
                return InteractionResult.FAIL;
            }
            if (!formed(level, core)) {
                PalaPopup.send(sp, "§cChaudron incomplet : posez le cœur sur au moins 24 blocs du chaudron (7x7).");
                return InteractionResult.FAIL;
            }
            ItemStack held = sp.getMainHandItem();
            double xp;
            ThreadLocalRandom r = ThreadLocalRandom.current();
            ItemStack out = ItemStack.EMPTY;
            // The first three flowers give 1 XP and the other nine give 2; a paladium ingot comes
            // from a 2% roll on each flower.
            if (List.of(Items.POPPY, Items.DANDELION, Items.BLUE_ORCHID, Items.ALLIUM, Items.AZURE_BLUET,
                    Items.RED_TULIP, Items.ORANGE_TULIP, Items.WHITE_TULIP, Items.PINK_TULIP, Items.OXEYE_DAISY,
                    Items.CORNFLOWER, Items.LILY_OF_THE_VALLEY).contains(held.getItem())) {
                xp = held.is(Items.POPPY) || held.is(Items.DANDELION) || held.is(Items.BLUE_ORCHID) ? 1 : 2;
                if (alchemist >= 3 && r.nextDouble() < 0.02) out = new ItemStack(PalaItems.PALADIUM_INGOT);
            } else if (held.is(Items.GLOWSTONE)) {
                out = new ItemStack(Items.GOLD_INGOT);
                xp = 2;
            } else if (held.is(PalaItems.LIGHTNING_POTION) && sp.getOffhandItem().is(Items.BOOK)) {
                sp.getOffhandItem().shrink(1);
                out = new ItemStack(PalaBlocks.MYSTICAL_BOOKSHELF.asItem());
                xp = 30;
            } else if (held.is(Items.WITHER_ROSE) && alchemist >= 20) {
                if (r.nextDouble() < 0.01) out = new ItemStack(PalaItems.ENDIUM_NUGGET);
                xp = 5;
            } else {
                // Unrecognised items consume nothing and give no XP, yet SUCCESS still ends the
                // interaction; the hint lists the wither rose only for level 20 and up.
                PalaPopup.send(sp, "§7Chaudron : fleurs, glowstone, lightning potion (+ livre en seconde main)"
                        + (alchemist >= 20 ? ", rose de wither" : "") + ".");
                return InteractionResult.SUCCESS;
            }
            // held is the live main-hand stack, so shrinking it removes one item from the player's
            // hand.
            held.shrink(1);
            PalaJobs.addXp(sp, "alchimiste", xp);
            if (!out.isEmpty()) {
                // The name is read before placing, because placing empties the stack.
                String name = out.getHoverName().getString();
                sp.getInventory().placeItemBackInInventory(out, Prediction.SERVER_ONLY);
                PalaPopup.send(sp, "§dLe chaudron donne : " + name);
            }
            // A null player makes the sound play for every nearby player, the clicker included.
            level.playSound(null, core, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1F, 1F);
            return InteractionResult.SUCCESS;
        });
    }

    /** Formé = ≥24 blocs de cuve dans la couche 7x7 juste sous le cœur. */
    private static boolean formed(ServerLevel level, BlockPos core) {
        // Only the layer one block below the core counts, from -3 to +3 on X and Z: 49 positions,
        // of which 24 must be cauldron blocks, so the outer ring of the 7x7 alone (24 blocks) is
        // enough.
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(core.offset(-3, -1, -3), core.offset(3, -1, 3))) {
            if (level.getBlockState(p).is(PalaBlocks.CAULDRON_BLOCK)) n++;
        }
        return n >= 24;
    }
}
