/*
 * Applies one bow modifier per right click on this block while holding a PalaBowItem. The modifier
 * item is taken from anywhere in the player's inventory. Range is tried first and Speed second,
 * and each is applied at most once per bow. Checks and changes run on the server only.
 */
package fr.lanrario.pala.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Machine à arcs : clic droit avec un arc paladium et un modifier
 * (Range / Speed) dans l'inventaire → applique le bonus.
 */
public class PalaBowMachineBlock extends Block {

	public PalaBowMachineBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack,
			net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
			BlockPos pos, net.minecraft.world.entity.player.Player player,
			net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
		// Any other held item falls through to empty-hand handling, which shows the hint message.
		if (!(stack.getItem() instanceof fr.lanrario.pala.item.PalaBowItem))
			return net.minecraft.world.InteractionResult.TRY_WITH_EMPTY_HAND;
		// The client just reports success; the server makes the change.
		if (level.isClientSide() || !(player instanceof net.minecraft.server.level.ServerPlayer sp))
			return net.minecraft.world.InteractionResult.SUCCESS;
		// applique un seul modifier par usage : Range en priorité, sinon Speed
		String applied = null;
		// The has check runs first, so with && no modifier is used up when the bow already has
		// that bonus.
		if (!fr.lanrario.pala.item.PalaBowItem.has(stack, "pala_bow_range")
				&& take(sp.getInventory(), fr.lanrario.pala.PalaItems.BOW_RANGE_MODIFIER)) {
			fr.lanrario.pala.item.PalaBowItem.apply(stack, "pala_bow_range");
			applied = "Range +";
		} else if (!fr.lanrario.pala.item.PalaBowItem.has(stack, "pala_bow_speed")
				&& take(sp.getInventory(), fr.lanrario.pala.PalaItems.BOW_SPEED_MODIFIER)) {
			fr.lanrario.pala.item.PalaBowItem.apply(stack, "pala_bow_speed");
			applied = "Speed +";
		}
		// FAIL when both bonuses are already on the bow or neither modifier is in the inventory.
		if (applied == null) {
			fr.lanrario.pala.network.PalaPopup.send(sp, "§cAucun modifier applicable (déjà appliqués, ou aucun dans l'inventaire).");
			return net.minecraft.world.InteractionResult.FAIL;
		}
		level.playSound(null, pos, net.minecraft.sounds.SoundEvents.SMITHING_TABLE_USE, net.minecraft.sounds.SoundSource.BLOCKS, 1, 1);
		fr.lanrario.pala.network.PalaPopup.send(sp, "§aModifier appliqué : " + applied);
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	@Override
	protected net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state,
			net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.player.Player player,
			net.minecraft.world.phys.BlockHitResult hit) {
		if (!level.isClientSide() && player instanceof net.minecraft.server.level.ServerPlayer sp)
			fr.lanrario.pala.network.PalaPopup.send(sp, "§7Clic droit avec un arc en paladium et un modifier dans l'inventaire.");
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	/**
	 * Removes one item from the first slot that holds it; returns false and changes nothing when
	 * none is found.
	 */
	private static boolean take(net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.item.Item item) {
		for (int i = 0; i < inv.getContainerSize(); i++)
			if (inv.getItem(i).is(item)) {
				inv.getItem(i).shrink(1);
				return true;
			}
		return false;
	}
}
