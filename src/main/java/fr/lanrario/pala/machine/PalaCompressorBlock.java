/*
 * Runs a one-slot compressor that turns cobble stored on an inserted voidstone minage item into
 * obsidian. The item is inserted by using it on the block and taken back with an empty hand.
 * Neighbour updates track the redstone signal, and only a change from unpowered to powered runs a
 * compression. The last signal state is saved with the entity, so reloading does not count as a
 * fresh pulse.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.item.VoidstoneMinageItem;
import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Compresseur : une voidstone minage remplie de cobble y est insérée ; chaque
 * front montant de redstone compresse {@value COBBLE_PER_OBSIDIAN} cobble par
 * obsidienne (au plus {@value MAX_PER_PULSE}), éjectée au-dessus du bloc
 * (main vide = récupérer la pierre).
 */
public class PalaCompressorBlock extends Block implements EntityBlock {

    /**
     * Cobble used up per obsidian produced.
     */
    private static final int COBBLE_PER_OBSIDIAN = 100;
    private static final int MAX_PER_PULSE = 64;

    public PalaCompressorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof VoidstoneMinageItem)) {
            // For any other item, this result lets the game fall back to useWithoutItem, which
            // takes the stone back out.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof Entity c) {
            // The slot holds at most one stone; a second insertion is refused with a message and a
            // failed result.
            if (!c.slot.getItem(0).isEmpty()) {
                PalaPopup.send(sp, "§cUne voidstone est déjà insérée (main vide pour la reprendre).");
                return InteractionResult.FAIL;
            }
            // split(1) moves exactly one item out of the player's hand stack into the slot.
            c.slot.setItem(0, stack.split(1));
            c.setChanged();
            PalaPopup.send(sp, "§aVoidstone insérée : " + VoidstoneMinageItem.cobble(c.slot.getItem(0)) + " cobbles.");
        }
        // The client also reports success, so both sides agree the click was handled even though
        // only the server changes state.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof Entity c) {
            // Removing first and then checking for empty handles both cases: giving the stone back
            // and showing a hint when nothing is inserted.
            ItemStack stone = c.slot.removeItemNoUpdate(0);
            if (stone.isEmpty()) {
                PalaPopup.send(sp, "§7Insérez une voidstone minage chargée de cobble, puis activez la redstone.");
            } else {
                // Puts the stone back into the player's inventory; this call is made on the server
                // only.
                sp.getInventory().placeItemBackInInventory(stone, Prediction.SERVER_ONLY);
                c.setChanged();
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void neighborChanged(
            BlockState state, Level level, BlockPos pos, Block neighbor,
            Orientation orientation, boolean moved) {
        super.neighborChanged(state, level, pos, neighbor, orientation, moved);
        if (level instanceof ServerLevel server
                && server.getBlockEntity(pos) instanceof Entity c) {
            // Reads the current redstone input on every neighbour update, whatever the neighbour
            // was.
            boolean powered = server.hasNeighborSignal(pos);
            // Compresses only on a rising edge, so a signal held on for a long time gives one
            // compression, not one per update.
            if (powered && !c.powered) {
                c.compress(server, pos);
            }
            // Stored after the check so the next update compares against this signal state.
            c.powered = powered;
            c.setChanged();
        }
    }

    public static class Entity extends BlockEntity {

        final SimpleContainer slot = new SimpleContainer(1);
        /**
         * Last seen redstone state, used for edge detection; it is saved as "Powered".
         */
        boolean powered;

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.COMPRESSOR, pos, state);
        }

        void compress(ServerLevel level, BlockPos pos) {
            ItemStack stone = slot.getItem(0);
            if (!(stone.getItem() instanceof VoidstoneMinageItem)) {
                return;
            }
            // Whole obsidian count, capped at 64. For example, 6,550 cobble gives 65, capped to
            // 64, which removes 6,400 cobble and leaves 150; 99 cobble gives 0.
            int made = Math.min(MAX_PER_PULSE, VoidstoneMinageItem.cobble(stone) / COBBLE_PER_OBSIDIAN);
            // Called even when made is 0, in which case it is asked to remove 0 cobble.
            VoidstoneMinageItem.removeCobble(stone, made * COBBLE_PER_OBSIDIAN);
            if (made > 0) {
                // Output pops out at the block above, not into the slot, so the slot only ever
                // holds the stone.
                Block.popResource(level, pos.above(), new ItemStack(Items.OBSIDIAN, made));
                level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1f, 0.6f);
                setChanged();
            }
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            if (level != null) {
                // Drops the inserted stone when the block is removed.
                Containers.dropContents(level, pos, slot);
            }
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            slot.storeAsItemList(output.list("Items", ItemStack.CODEC));
            output.putBoolean("Powered", powered);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            slot.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
            // A missing "Powered" value reads as unpowered, so the first signal after loading
            // counts as a rising edge.
            powered = input.getBooleanOr("Powered", false);
        }
    }
}
