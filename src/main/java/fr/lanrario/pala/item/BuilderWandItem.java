/*
 * On the server, a right-click on a block face copies the clicked block's state onto the free
 * places in front of the connected surface of that same block. The fill goes breadth-first from
 * the clicked block and stops at the smaller of max and the player's count of that block's item;
 * in creative the limit is max. Each place must be replaceable, unobstructed and allowed by
 * PalaFactionProtect.canAct. A survival player then loses exactly the placed count through remove,
 * and the place sound plays once. Every refusal sends a popup and returns FAIL.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Baguette de construction : clic droit sur une face, elle pose une couche du même bloc devant
 * toute la surface reliée à cette face, jusqu'à {@code max} blocs pris dans l'inventaire.
 */
public class BuilderWandItem extends Item {

    /**
     * Upper limit of blocks placed by one use; creative players always get this full amount.
     */
    private final int max;

    public BuilderWandItem(int max, Properties properties) {
        super(properties);
        this.max = max;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client only reports success; all placing and inventory changes happen in the server
        // branch below.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        if (!(ctx.getPlayer() instanceof ServerPlayer player) || !(ctx.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        BlockPos start = ctx.getClickedPos();
        Direction face = ctx.getClickedFace();
        BlockState state = level.getBlockState(start);
        Item item = state.getBlock().asItem();
        boolean creative = player.getAbilities().instabuild;
        // Example: with max 64 and 20 stone in the inventory, available is 20; in creative it is
        // 64 without counting anything.
        int available = creative ? max : Math.min(max, player.getInventory().countItem(item));
        // A block with no item form maps to AIR and is refused here even in creative, with the
        // same message.
        if (item == Items.AIR || available <= 0) {
            PalaPopup.send(player, "§cAucun bloc « " + state.getBlock().getName().getString() + " » dans l'inventaire.");
            return InteractionResult.FAIL;
        }

        // Flood fill over the clicked surface: same block, free place in front of it. The fill
        // spreads only through blocks that got a copy, nearest first.
        Deque<BlockPos> todo = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        todo.add(start);
        seen.add(start);
        int placed = 0;
        // Once the budget is spent the loop ends, and any positions still queued are dropped.
        while (!todo.isEmpty() && placed < available) {
            BlockPos p = todo.poll();
            BlockPos target = p.relative(face);
            // Neighbours are queued without checks, so each one is tested here. A rejected
            // position is skipped, and its own neighbours are never queued.
            if (!level.getBlockState(p).is(state.getBlock()) || !level.getBlockState(target).canBeReplaced()
                    || !level.isUnobstructed(state, target, CollisionContext.empty())
                    || !PalaFactionProtect.canAct(player, level, target)) continue;
            level.setBlock(target, state, Block.UPDATE_ALL);
            placed++;
            for (Direction d : Direction.values()) {
                // Only the four directions off the face's axis are followed, so the fill stays in
                // the plane of the surface; for a top face these are north, south, east and west.
                // seen.add is false for known positions, so each is tried at most once.
                if (d.getAxis() != face.getAxis() && seen.add(p.relative(d))) todo.add(p.relative(d));
            }
        }
        if (placed == 0) {
            PalaPopup.send(player, "§cAucune place libre devant cette face.");
            return InteractionResult.FAIL;
        }
        // placed never exceeds available, which is capped by countItem, so remove finds enough
        // items.
        if (!creative) remove(player.getInventory(), item, placed);
        level.playSound(null, start, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.SUCCESS;
    }

    /** Retire {@code amount} objets, dans l'ordre des slots ; the caller never asks for more than countItem. */
    private static void remove(Inventory inv, Item item, int amount) {
        // Takes from matching stacks in slot order until amount reaches 0. Example: 20 needed,
        // with stacks of 16 then 64, takes 16 and then 4.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.is(item)) continue;
            int take = Math.min(amount, stack.getCount());
            stack.shrink(take);
            amount -= take;
        }
    }
}
