// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.core.component.DataComponents;

public class InventoryMenu extends AbstractCraftingMenu {
    public static final int RESULT_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_END = 5;
    public static final int ARMOR_SLOT_START = 5;
    public static final int ARMOR_SLOT_END = 9;
    public static final int INV_SLOT_START = 9;
    public static final int INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;
    private static final EquipmentSlot[] SLOT_IDS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0, 2, 2);
        this.active = active;
        this.owner = owner;
        addResultSlot(owner, 154, 28);
        addCraftingGridSlots(98, 18);
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = SLOT_IDS[i];
            // Armor slots here only limit placement to the matching equippable slot and cap the
            // stack size at 1. The game's armor slot also stops the player from taking out items
            // with a binding curse unless they are in creative mode.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override public int getMaxStackSize() { return 1; }
                @Override public boolean mayPlace(ItemStack stack) {
                    Equippable e = stack.get(DataComponents.EQUIPPABLE);
                    return e != null && e.slot() == slot;
                }
            });
        }
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public void slotsChanged(Container container) {
        if (owner.level() instanceof ServerLevel level) CraftingMenu.slotChangedCraftingGrid(this, level, owner, craftSlots, resultSlots, null);
    }

    @Override
    protected void finishPlacingRecipe(ServerLevel level, RecipeHolder<CraftingRecipe> recipe) {
        CraftingMenu.slotChangedCraftingGrid(this, level, owner, craftSlots, resultSlots, recipe);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide()) clearContainer(player, craftSlots);
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            original = stack.copy();
            Equippable e = original.get(DataComponents.EQUIPPABLE);
            EquipmentSlot target = e == null ? EquipmentSlot.MAINHAND : e.slot();
            int armorIndex = switch (target) { case HEAD -> 5; case CHEST -> 6; case LEGS -> 7; case FEET -> 8; default -> -1; };
            if (index == 0) {
                if (!moveItemStackTo(stack, 9, 45, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, original);
            } else if (index >= 1 && index < 9) {
                if (!moveItemStackTo(stack, 9, 45, false)) return ItemStack.EMPTY;
            } else if (armorIndex >= 0 && !slots.get(armorIndex).hasItem()) {
                if (!moveItemStackTo(stack, armorIndex, armorIndex + 1, false)) return ItemStack.EMPTY;
            } else if (target == EquipmentSlot.OFFHAND && !slots.get(45).hasItem()) {
                if (!moveItemStackTo(stack, 45, 46, false)) return ItemStack.EMPTY;
            } else if (index >= 9 && index < 36) {
                if (!moveItemStackTo(stack, 36, 45, false)) return ItemStack.EMPTY;
            } else if (index >= 36 && index < 45) {
                if (!moveItemStackTo(stack, 9, 36, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 9, 45, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
            else slot.setChanged();
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
            if (index == 0) player.drop(stack, false);
        }
        return original;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) { return slot.container != resultSlots && super.canTakeItemForPickAll(carried, slot); }

    @Override
    public RecipeBookType getRecipeBookType() { return RecipeBookType.CRAFTING; }

    @Override
    protected Player owner() { return owner; }
}
