/*
 * Opens the Veil Forge menu when a player uses the block with an empty hand, and does nothing
 * else. On the server it gives the player a menu provider that sends the block position to the
 * client as opening data and builds a VeilForgeMenu tied to this level and position.
 */
package fr.lanrario.pala.veil;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Plain block, plain GUI, no machine: the block only opens the Veil Forge menu.
 */
public class VeilForgeBlock extends Block {

  private static final Component TITLE = Component.translatable("container.pala.veil_forge");

  public VeilForgeBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    // Only the server opens the menu; the client skips straight to the result below.
    if (level instanceof ServerLevel) {
      player.openMenu(new ExtendedMenuProvider<BlockPos>() {
        @Override
        public BlockPos getScreenOpeningData(ServerPlayer player) {
          // This position is the opening data the client receives for its side of the menu.
          return pos;
        }

        @Override
        public Component getDisplayName() {
          return TITLE;
        }

        @Override
        public AbstractContainerMenu createMenu(int syncId, Inventory inventory, Player menuPlayer) {
          return new VeilForgeMenu(syncId, inventory, ContainerLevelAccess.create(level, pos));
        }
      });
    }
    // Returned on both sides, so the client also treats the use as handled.
    return InteractionResult.SUCCESS;
  }
}
