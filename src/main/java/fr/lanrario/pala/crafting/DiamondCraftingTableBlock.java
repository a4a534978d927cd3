package fr.lanrario.pala.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Crafting table whose 3x3 grid is kept in a {@link DiamondCraftingTableBlockEntity}, so items
 * left in the grid stay there for the next player.
 */
public class DiamondCraftingTableBlock extends Block implements EntityBlock {

	public DiamondCraftingTableBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DiamondCraftingTableBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The menu is built on the server only, since it needs a server player.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DiamondCraftingTableBlockEntity table) {
			player.openMenu(new SimpleMenuProvider(
				(id, inventory, p) -> new DiamondCraftingMenu(id, inventory, table), state.getBlock().getName()));
		}
		return InteractionResult.SUCCESS;
	}
}
