// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity implements LidBlockEntity {
    private final ChestLidController chestLidController = new ChestLidController();
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        // Empty here; vanilla plays the chest open sound and emits a game event on the first
        // opener, and the close sound after the last.
        @Override protected void onOpen(Level level, BlockPos pos, BlockState state) {}
        @Override protected void onClose(Level level, BlockPos pos, BlockState state) {}
        @Override protected void openerCountChanged(Level level, BlockPos pos, BlockState state, int previous, int count) {
            level.blockEvent(pos, state.getBlock(), 1, count);
        }
        @Override public boolean isOwnContainer(Player player) {
            // Vanilla also counts a player viewing a double chest that includes this one; this
            // stub matches only a menu on this chest alone.
            return player.containerMenu instanceof ChestMenu menu && menu.getContainer() == ChestBlockEntity.this;
        }
    };

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }

    @Override protected Component getDefaultName() { return Component.translatable("container.chest"); }

    @Override public boolean triggerEvent(int id, int param) {
        if (id == 1) {
            chestLidController.shouldBeOpen(param > 0);
            return true;
        }
        return super.triggerEvent(id, param);
    }

    @Override public void startOpen(ContainerUser user) {
        if (!remove && !user.getLivingEntity().isSpectator()) {
            openersCounter.incrementOpeners(user.getLivingEntity(), getLevel(), getBlockPos(), getBlockState(), user.getContainerInteractionRange());
        }
    }

    @Override public void stopOpen(ContainerUser user) {
        if (!remove && !user.getLivingEntity().isSpectator()) {
            openersCounter.decrementOpeners(user.getLivingEntity(), getLevel(), getBlockPos(), getBlockState());
        }
    }

    public void recheckOpen() { if (!remove) openersCounter.recheckOpeners(getLevel(), getBlockPos(), getBlockState()); }

    public static int getOpenCount(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest ? chest.openersCounter.getOpenerCount() : 0;
    }

    @Override public float getOpenNess(float partialTick) { return chestLidController.getOpenness(partialTick); }
}
