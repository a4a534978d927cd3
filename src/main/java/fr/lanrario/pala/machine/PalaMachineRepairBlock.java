/*
 * Repairs listed sticks on the server when a player uses one on this block. It checks that the
 * stick is damaged and below its repair limit, confirms the inventory holds every required
 * resource, then removes them, resets durability and records the new repair count. The count lives
 * in the stick's custom data and the lore is rewritten to show it. Any item without a cost entry
 * is handed on to the empty-hand interaction.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Bloc de réparation des sticks : répare contre des ressources, 5 fois maximum par stick. */
public class PalaMachineRepairBlock extends Block {

    /**
     * Custom data key holding how many repairs a stick has already had.
     */
    private static final String REPAIRS = "pala_repairs";
    private static final int MAX_REPAIRS = 5;

    /**
     * One resource and how many of it a single repair charges.
     */
    private record Cost(Item item, int count) {}

    /**
     * Rebuilt on every call; each repairable stick maps to the full list of resources one repair
     * takes.
     */
    private static Map<Item, List<Cost>> costs() {
        Item paladiumBlock = PalaBlocks.PALADIUM_ORE_BLOCK.asItem();
        Item titaneBlock = PalaBlocks.TITANE_ORE_BLOCK.asItem();
        return Map.of(
                PalaItems.HEAL_STICK, List.of(new Cost(paladiumBlock, 2), new Cost(titaneBlock, 2)),
                PalaItems.SPEED_STICK, List.of(new Cost(titaneBlock, 2), new Cost(PalaItems.PALADIUM_INGOT, 1), new Cost(PalaItems.COMPRESSED_AMETHYST, 1)),
                PalaItems.STRENGHT_STICK, List.of(new Cost(paladiumBlock, 2), new Cost(titaneBlock, 2)),
                PalaItems.JUMP_STICK, List.of(new Cost(PalaItems.TITANE_STICK, 2), new Cost(PalaBlocks.SLIME_PAD.asItem(), 1), new Cost(PalaItems.PALADIUM_INGOT, 1)),
                PalaItems.STICK_OF_GOD, List.of(new Cost(paladiumBlock, 4)),
                PalaItems.DAMAGE_STICK, List.of(new Cost(PalaBlocks.AMETHYST_ORE_BLOCK.asItem(), 1), new Cost(PalaItems.AMETHYST_STICK, 2), new Cost(PalaBlocks.PALADIUM_SPIKE.asItem(), 1)),
                PalaItems.HYPER_JUMP_STICK, List.of(new Cost(PalaBlocks.SLIME_PAD.asItem(), 1), new Cost(PalaItems.PALADIUM_CORE, 2), new Cost(PalaItems.HEAL_STICK, 1)));
    }

    public PalaMachineRepairBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        List<Cost> cost = costs().get(stack.getItem());
        // Items not in the table are not handled here, so the block behaves as if used with an
        // empty hand.
        if (cost == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // Works on a copy of the stack's data, which is written back with stack.set only after
            // a successful repair.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            int done = tag.getIntOr(REPAIRS, 0);
            if (!stack.isDamaged()) {
                PalaPopup.send(sp, "§7Ce stick n'est pas abîmé."); return InteractionResult.FAIL;
            }
            if (done >= MAX_REPAIRS) {
                PalaPopup.send(sp, "§cCe stick a déjà été réparé " + MAX_REPAIRS + " fois."); return InteractionResult.FAIL;
            }
            Inventory inv = sp.getInventory();
            // Every cost is checked before any is taken, so a failed check leaves the inventory
            // untouched; the message names only the first shortfall found.
            for (Cost c : cost) if (count(inv, c.item(), stack) < c.count()) {
                PalaPopup.send(sp, "§cIl manque : " + c.count() + " × " + new ItemStack(c.item()).getHoverName().getString());
                return InteractionResult.FAIL;
            }
            for (Cost c : cost) take(inv, c.item(), c.count(), stack);
            // Durability returns to full however worn the stick was.
            stack.setDamageValue(0);
            tag.putInt(REPAIRS, done + 1);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // The lore is replaced by one counter line: a third repair, with done at 2, shows "3 /
            // 5".
            stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§7Réparations : " + (done + 1) + " / " + MAX_REPAIRS))));
            level.playSound(null, pos, SoundEvents.ANVIL_USE,
                    SoundSource.BLOCKS, 0.8f, 1.2f);
            PalaPopup.send(sp, "§aStick réparé (" + (done + 1) + " / " + MAX_REPAIRS + ").");
            return InteractionResult.SUCCESS;
        }
        // The client side reports success without changing anything; the server does the real
        // work.
        return InteractionResult.SUCCESS;
    }

    /**
     * Sums over every inventory slot; the held stack is skipped by reference so the stick being
     * repaired never counts toward its own cost.
     */
    private static int count(Inventory inv, Item item, ItemStack held) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s != held && s.is(item)) n += s.getCount();
        }
        return n;
    }

    private static void take(Inventory inv, Item item, int amount, ItemStack held) {
        // Takes from the lowest slots first and stops once the amount is met; the earlier count
        // check means the full amount is there.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s == held || !s.is(item)) continue;
            int t = Math.min(amount, s.getCount());
            s.shrink(t);
            amount -= t;
        }
    }
}
