/*
 * Using this tool on a block breaks it only when the block is registered under the pala namespace
 * with a path containing obsidian, and faction protection lets the player act at that spot. The
 * block is replaced by air, its item goes straight into the player's inventory, and the tool loses
 * one point of durability. Any other block, or a spot where the player may not act, returns PASS
 * so normal use carries on.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.events.PalaFactionProtect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Outil magique : casse un bloc d'obsidienne du mod là où le joueur a le droit d'agir (protection de
 * faction), le rend dans l'inventaire et coûte une durabilité.
 */
public class MagicalToolItem extends Item {

    public MagicalToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        if (!(context.getPlayer() instanceof ServerPlayer player)) return InteractionResult.PASS;
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.PASS;

        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // This is a substring test, so any pala block whose path contains obsidian anywhere
        // qualifies.
        boolean obsidian = "pala".equals(id.getNamespace()) && id.getPath().contains("obsidian");
        if (obsidian && PalaFactionProtect.canAct(player, level, pos)) {
            // The block is removed without dropping anything; the item given next takes the place
            // of the drop.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            player.getInventory().placeItemBackInInventory(
                    new ItemStack(state.getBlock().asItem()), Prediction.SERVER_ONLY);
            // Costs one point of durability per block, and the stack breaks once its durability
            // runs out.
            context.getItemInHand().hurtAndBreak(1, player, context.getHand());
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.BLOCKS, 1.0F, 0.8F);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
