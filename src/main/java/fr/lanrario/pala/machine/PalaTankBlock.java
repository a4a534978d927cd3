/*
 * Stores up to a per-block number of buckets of a single fluid, either "water" or "lava", in a
 * block entity. A full bucket pours one bucket in, an empty bucket takes one out, and a bare hand
 * shows the level. All changes run on the server and end with a popup to the player. When the
 * block is removed, the entity drops the block item with the fluid and count in custom data.
 * setPlacedBy reads that data back, so the contents survive being broken and placed again.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/** Réservoir de fluide : stocke plusieurs seaux d'eau ou de lave. */
public class PalaTankBlock extends Block implements EntityBlock {

    /**
     * Maximum bucket count. Entity has no limit of its own, so every fill check and the restore in
     * setPlacedBy compare against this block's value.
     */
    private final int capacity;

    public PalaTankBlock(int capacity, BlockBehaviour.Properties properties) {
        super(properties);
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // The three flags are mutually exclusive. Any other item falls through with
        // TRY_WITH_EMPTY_HAND, so useWithoutItem shows the level instead.
        boolean water = stack.is(Items.WATER_BUCKET);
        boolean lava = stack.is(Items.LAVA_BUCKET);
        boolean empty = stack.is(Items.BUCKET);
        if (!water && !lava && !empty) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client, and any player that is not a ServerPlayer, only get SUCCESS so the hand
        // swings. The tank contents change only on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)
                || !(level.getBlockEntity(pos) instanceof Entity tank)) {
            return InteractionResult.SUCCESS;
        }
        if (water || lava) {
            String fluid = water ? "water" : "lava";
            // A tank holds one fluid at a time, and an empty fluid string accepts either. For
            // example, a tank with 3 lava refuses a water bucket, and the player keeps the bucket.
            if (!tank.fluid.isEmpty() && !tank.fluid.equals(fluid)) {
                PalaPopup.send(sp, "§cCe tank contient déjà " + label(tank.fluid) + ".");
                return InteractionResult.FAIL;
            }
            // With capacity 8 and amount 8 the pour is refused before anything changes.
            if (tank.amount >= this.capacity) {
                PalaPopup.send(sp, "§cTank plein (" + this.capacity + ").");
                return InteractionResult.FAIL;
            }
            // Setting the fluid on every pour is needed when the tank was empty and changes
            // nothing when it already matches.
            tank.fluid = fluid;
            tank.amount++;
            swap(sp, hand, stack, new ItemStack(Items.BUCKET));
            level.playSound(null, pos, water ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_EMPTY_LAVA,
                    SoundSource.BLOCKS, 1f, 1f);
        } else {
            // Empty-bucket branch. It needs at least one bucket stored.
            if (tank.amount <= 0) {
                PalaPopup.send(sp, "§7Tank vide.");
                return InteractionResult.FAIL;
            }
            // The bucket type is chosen before decrementing, because the fluid is cleared when the
            // count reaches zero. Any fluid other than "lava" gives water.
            Item filled = "lava".equals(tank.fluid) ? Items.LAVA_BUCKET : Items.WATER_BUCKET;
            tank.amount--;
            // Keeps the rule that amount 0 goes with an empty fluid, so an emptied tank can take
            // the other fluid next.
            if (tank.amount == 0) {
                tank.fluid = "";
            }
            swap(sp, hand, stack, new ItemStack(filled));
            level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1f, 1f);
        }
        // Marks the entity dirty so saveAdditional writes the new fluid and amount.
        tank.setChanged();
        PalaPopup.send(sp, "§bTank : " + tank.amount + " / " + this.capacity
                + (tank.fluid.isEmpty() ? "" : " " + label(tank.fluid)));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof Entity tank) {
            PalaPopup.send(sp, "§bTank : " + tank.amount + " / " + this.capacity
                    + (tank.fluid.isEmpty() ? " (vide)" : " " + label(tank.fluid)));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Any value other than "lava" reads as water. Callers only pass a non-empty fluid.
     */
    private static String label(String fluid) {
        return "lava".equals(fluid) ? "de lave" : "d'eau";
    }

    /**
     * In creative mode (instabuild) the held stack is left as is and no result is given. Otherwise
     * one item is used up. If the hand is now empty the result takes its place; from a stack of 16
     * empty buckets, the filled bucket goes to the inventory instead.
     */
    private static void swap(ServerPlayer player, InteractionHand hand, ItemStack held, ItemStack result) {
        if (player.getAbilities().instabuild) {
            return;
        }
        held.shrink(1);
        if (held.isEmpty()) {
            player.setItemInHand(hand, result);
        } else {
            player.getInventory().placeItemBackInInventory(result, Prediction.SERVER_ONLY);
        }
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // An item without custom data gives an empty tag. The amount then reads as 0 and nothing
        // is restored.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (level.getBlockEntity(pos) instanceof Entity tank && tag.getIntOr("pala_tank_amount", 0) > 0) {
            tank.fluid = tag.getStringOr("pala_tank_fluid", "");
            // Clamps to this block's capacity. For example, 12 saved buckets placed as a
            // capacity-8 tank become 8.
            tank.amount = Math.min(this.capacity, tag.getIntOr("pala_tank_amount", 0));
            tank.setChanged();
        }
    }

    /** Le stockage de fluide vit dans le BlockEntity. */
    public static class Entity extends BlockEntity {

        /**
         * An empty string means no fluid. useItemOn keeps it empty exactly when amount is 0.
         */
        String fluid = "";
        int amount;

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.TANK, pos, state);
        }

        /**
         * Runs on the server before the block goes away. The block item is always dropped here,
         * and it carries fluid data and lore only when the tank is not empty.
         */
        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            if (this.level != null && !this.level.isClientSide()) {
                ItemStack drop = new ItemStack(state.getBlock().asItem());
                if (this.amount > 0) {
                    CompoundTag tag = new CompoundTag();
                    // These keys must match the ones setPlacedBy reads.
                    tag.putString("pala_tank_fluid", this.fluid);
                    tag.putInt("pala_tank_amount", this.amount);
                    drop.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    // The lore uses the same water/lava wording as label, so the player can see
                    // the contents on the item.
                    drop.set(DataComponents.LORE, new ItemLore(
                            List.of(Component.literal("§b" + this.amount + " seau(x) "
                                    + ("lava".equals(this.fluid) ? "de lave" : "d'eau")))));
                }
                Block.popResource(this.level, pos, drop);
            }
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // The save keys differ from the item's custom-data keys. loadAdditional must read the
            // same names.
            output.putString("Fluid", this.fluid);
            output.putInt("Amount", this.amount);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // Missing keys load as an empty tank.
            this.fluid = input.getStringOr("Fluid", "");
            this.amount = input.getIntOr("Amount", 0);
        }
    }
}
