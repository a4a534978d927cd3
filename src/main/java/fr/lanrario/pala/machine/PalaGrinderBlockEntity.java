package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.PalaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** État de la machine Grinder : inventaire (3x3) + fuel en Paladium Ingot. */
public class PalaGrinderBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * One ingot per 20 ticks, each adding 1 fuel, so filling 0 to 100 takes 100 ingots and at
     * least 2000 ticks.
     */
    private static final int FUEL_PER_INGOT = 1;
    private static final int FUEL_COOLDOWN_TICKS = 20;

    /**
     * Must stay at 9 slots to fit the dispenser menu; slot 2 is the fuel slot.
     */
    private final SimpleContainer inventory = new SimpleContainer(9);
    private int fuel;
    private int fuelCooldown;

    public PalaGrinderBlockEntity(BlockPos pos, BlockState state) {
        super(PalaBlockEntities.GRINDER, pos, state);
    }

    public int fuel() {
        return fuel;
    }

    /** Alimentation lente : chaque Ingot ajoute du fuel (du slot 2). */
    public void serverTick() {
        boolean dirty = false;
        // The cooldown keeps counting even when fuel is full, and it marks the block changed on
        // every tick it runs.
        if (fuelCooldown > 0) {
            fuelCooldown--;
            dirty = true;
        } else if (fuel < 100) {
            ItemStack s = inventory.getItem(2);  // slot fuel
            if (!s.isEmpty() && s.is(PalaItems.PALADIUM_INGOT)) {
                s.shrink(1);
                // Fuel is capped at 100, the value shown in the title.
                fuel = Math.min(100, fuel + FUEL_PER_INGOT);
                fuelCooldown = FUEL_COOLDOWN_TICKS;
                dirty = true;
            }
        }
        if (dirty) {
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // fuelCooldown is not stored, so after a reload feeding resumes at once.
        inventory.storeAsItemList(output.list("Items", ItemStack.CODEC));
        output.putInt("Fuel", fuel);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        inventory.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
        // A missing Fuel value loads as 0.
        fuel = input.getIntOr("Fuel", 0);
    }

    @Override
    public Component getDisplayName() {
        // Shows the fuel as it is when the menu opens.
        return Component.literal("Grinder (" + fuel + "/100)");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // 9 slots : menu dispenser vanilla.
        return new DispenserMenu(containerId, playerInventory, inventory);
    }
}
