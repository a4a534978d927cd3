package fr.lanrario.pala.veil;

import fr.lanrario.pala.PalaBlocks;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Forge's menu: piece (slot 0) + catalyst (slot 1) gives the result of
 * {@link ArmorForging#combine} (slot 2). Taking it uses up the piece and one catalyst; inputs left
 * behind go back to the player when the menu closes.
 */
public class VeilForgeMenu extends ItemCombinerMenu {

  /** This is null until register() runs. */
  public static ExtendedMenuType<VeilForgeMenu, BlockPos> TYPE;

  public static void register() {
    // The client menu is not bound to the block; the position is decoded but not used.
    TYPE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("pala", "veil_forge"),
        new ExtendedMenuType<>((id, inventory, pos) -> new VeilForgeMenu(id, inventory), BlockPos.STREAM_CODEC));
  }

  /** Client side. */
  public VeilForgeMenu(int syncId, Inventory inventory) {
    this(syncId, inventory, ContainerLevelAccess.NULL);
  }

  public VeilForgeMenu(int syncId, Inventory inventory, ContainerLevelAccess access) {
    super(TYPE, syncId, inventory, access, ItemCombinerMenuSlotDefinition.create()
        .withSlot(0, 27, 47, stack -> ArmorForging.isForgeable(stack) || ArmorForging.isGodTool(stack))
        .withSlot(1, 76, 47, ArmorForging::isCatalyst)
        .withResultSlot(2, 134, 47)
        .build());
  }

  @Override
  protected boolean mayPickup(Player player, boolean hasStack) {
    return hasStack;
  }

  @Override
  protected void onTake(Player player, ItemStack stack) {
    // Each removal recomputes the result, which ends empty once the piece is gone.
    inputSlots.removeItem(0, 1);
    inputSlots.removeItem(1, 1);
  }

  @Override
  protected boolean isValidBlock(BlockState state) {
    return state.is(PalaBlocks.VEIL_FORGE);
  }

  @Override
  public void createResult() {
    resultSlots.setItem(0, ArmorForging.combine(inputSlots.getItem(0), inputSlots.getItem(1)));
  }
}
