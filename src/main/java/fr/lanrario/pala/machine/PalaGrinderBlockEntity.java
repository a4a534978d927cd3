package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.PalaItems;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** État de la machine Grinder : inventaire (7 slots) + fuel en Paladium Ingot, création et amélioration. */
public class PalaGrinderBlockEntity extends BlockEntity implements ExtendedMenuProvider<BlockPos> {

    /**
     * One ingot per 20 ticks, each adding 1 fuel, so filling 0 to 100 takes 100 ingots and at
     * least 2000 ticks.
     */
    private static final int FUEL_PER_INGOT = 1;
    private static final int FUEL_COOLDOWN_TICKS = 20;

    /** A creation or an upgrade fills its bar 0 to 100, one step per tick. */
    private static final int WORK_TICKS = 100;

    /**
     * Must stay at 7 slots to fit PalaGrinderMenu: 0 output, 1-2 recipe inputs, 4 modifier, 5 piece
     * to upgrade, 6 fuel. Slot 3 has no menu slot and stays unused.
     */
    private final SimpleContainer inventory = new SimpleContainer(7);
    private int fuel;
    private int fuelCooldown;
    private int creation;
    private int upgrade;

    /** Sync with the menu: 0 fuel, 1 creation, 2 upgrade, 3 ingot absorption, all on 0-100. */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int i) {
            return switch (i) {
                case 0 -> fuel;
                case 1 -> creation;
                case 2 -> upgrade;
                case 3 -> fuelCooldown > 0 ? (FUEL_COOLDOWN_TICKS - fuelCooldown) * 100 / FUEL_COOLDOWN_TICKS : 0;
                default -> 0;
            };
        }
        @Override public void set(int i, int v) {}
        @Override public int getCount() { return 4; }
    };

    public PalaGrinderBlockEntity(BlockPos pos, BlockState state) {
        super(PalaBlockEntities.GRINDER, pos, state);
        inventory.addListener(c -> setChanged());
    }

    public static boolean isPaladiumSource(ItemStack stack) {
        return stack.is(PalaItems.PALADIUM_INGOT);
    }

    public int fuel() {
        return fuel;
    }

    /** Alimentation lente : chaque Ingot ajoute du fuel (du slot 6), puis création et amélioration. */
    public void serverTick() {
        boolean dirty = false;
        // The cooldown keeps counting even when fuel is full, and it marks the block changed on
        // every tick it runs.
        if (fuelCooldown > 0) {
            fuelCooldown--;
            dirty = true;
        } else if (fuel < 100) {
            ItemStack s = inventory.getItem(6);  // slot fuel
            if (isPaladiumSource(s)) {
                s.shrink(1);
                // Fuel is capped at 100, the value shown in the title.
                fuel = Math.min(100, fuel + FUEL_PER_INGOT);
                fuelCooldown = FUEL_COOLDOWN_TICKS;
                dirty = true;
            }
        }
        dirty |= tickCreation() | tickUpgrade();
        if (dirty) {
            setChanged();
        }
    }

    /** Slots 1 + 2 suivent une recette du Grinder ; les patterns restent, le reste est consommé. */
    private boolean tickCreation() {
        ItemStack first = inventory.getItem(1), second = inventory.getItem(2), out = inventory.getItem(0);
        PalaGrinderRecipes.Recipe r = PalaGrinderRecipes.find(first, second);
        // A missing recipe, too little fuel or a full output stops and resets the bar.
        if (r == null || fuel < r.cost() || !(out.isEmpty() || out.is(r.result()) && out.getCount() < out.getMaxStackSize())) {
            boolean was = creation != 0;
            creation = 0;
            return was;
        }
        if (++creation >= WORK_TICKS) {
            creation = 0;
            fuel -= r.cost();
            if (!PalaGrinderRecipes.isPattern(first)) first.shrink(1);
            if (!PalaGrinderRecipes.isPattern(second)) second.shrink(1);
            if (out.isEmpty()) inventory.setItem(0, new ItemStack(r.result()));
            else out.grow(1);
        }
        return true;
    }

    /** Le modifier du slot 4 ajoute un niveau à la pièce du slot 5. */
    private boolean tickUpgrade() {
        ItemStack piece = inventory.getItem(5);
        PalaGrinderUpgrades.Mod mod = PalaGrinderUpgrades.modOf(inventory.getItem(4));
        if (piece.isEmpty() || mod == null || PalaGrinderUpgrades.level(piece, mod) >= mod.max()) {
            boolean was = upgrade != 0;
            upgrade = 0;
            return was;
        }
        if (++upgrade >= WORK_TICKS) {
            upgrade = 0;
            PalaGrinderUpgrades.apply(piece, mod);
            inventory.getItem(4).shrink(1);
        }
        return true;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // fuelCooldown is not stored, so after a reload feeding resumes at once.
        // Saved with slot numbers, because each slot of the menu has its own role.
        ContainerHelper.saveAllItems(output, inventory.getItems());
        output.putInt("Fuel", fuel);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, inventory.getItems());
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
        return new PalaGrinderMenu(containerId, playerInventory, inventory, data, this);
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }
}
