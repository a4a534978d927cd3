// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Slots 0-2 potions, 3 ingredient, 4 fuel. Blaze powder gives 20 brews; a brew takes 400 ticks and uses one ingredient.
 * The stand-in has no potion-brewing recipe table, so a brew leaves the potion items as they are.
 */
public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    int brewTime;
    int fuel;
    private Item ingredient;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int i) { return i == 0 ? brewTime : i == 1 ? fuel : 0; }
        @Override public void set(int i, int v) { if (i == 0) brewTime = v; else if (i == 1) fuel = v; }
        @Override public int getCount() { return 2; }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BREWING_STAND, pos, state); }

    /**
     * No slot rules or sided slots are overridden, so canPlaceItem and hoppers accept any item in
     * any slot here; vanilla limits each slot by item kind and face.
     */
    @Override public int getContainerSize() { return items.size(); }
    @Override protected Component getDefaultName() { return Component.translatable("container.brewing"); }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return new BrewingStandMenu(containerId, inventory, this, dataAccess); }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items.get(4);
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = 20;
            fuelStack.shrink(1);
            stand.setChanged();
        }
        boolean brewable = isBrewable(stand.items);
        ItemStack ingredientStack = stand.items.get(3);
        if (stand.brewTime > 0) {
            stand.brewTime--;
            if (stand.brewTime == 0 && brewable) doBrew((ServerLevel) level, pos, stand);
            else if (!brewable || !ingredientStack.is(stand.ingredient)) stand.brewTime = 0;
            stand.setChanged();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
            stand.ingredient = ingredientStack.getItem();
            stand.setChanged();
        }
    }

    /**
     * Vanilla needs a brewing recipe matching the ingredient with a potion; this stub accepts any
     * ingredient with any filled potion slot.
     */
    private static boolean isBrewable(NonNullList<ItemStack> items) {
        if (items.get(3).isEmpty()) return false;
        for (int i = 0; i < 3; i++) if (!items.get(i).isEmpty()) return true;
        return false;
    }

    /**
     * Vanilla also leaves the ingredient's remainder item and plays the brewing sound; this stub
     * does neither.
     */
    private static void doBrew(ServerLevel level, BlockPos pos, BrewingStandBlockEntity stand) {
        stand.items.get(3).shrink(1);
        stand.setChanged();
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        brewTime = input.getShortOr("BrewTime", (short) 0);
        fuel = input.getByteOr("Fuel", (byte) 0);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putShort("BrewTime", (short) brewTime);
        ContainerHelper.saveAllItems(output, items);
        output.putByte("Fuel", (byte) fuel);
    }
}
