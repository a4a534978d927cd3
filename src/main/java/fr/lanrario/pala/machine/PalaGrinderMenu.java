/*
 * Menu for the grinder: six machine slots over a 7-slot container, the 36 player inventory slots,
 * and four synced integers read through the accessors. On the server the block entity's container,
 * data and grinder are passed in. The copy built by the registered factory gets a fresh
 * SimpleContainer and SimpleContainerData, no block entity, and its values arrive by syncing.
 * stillValid also rechecks the multiblock periodically.
 */
package fr.lanrario.pala.machine;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class PalaGrinderMenu extends AbstractContainerMenu {
    public static ExtendedMenuType<PalaGrinderMenu, BlockPos> TYPE;
    private final Container container;
    private final ContainerData data;
    private final PalaGrinderBlockEntity grinder;

    public static void register() {
        // The factory does not use the BlockPos read by the codec; its menu gets a new 7-slot
        // container, 4-value data and a null grinder.
        TYPE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("pala", "paladium_grinder"),
                new ExtendedMenuType<>((id, inventory, pos) -> new PalaGrinderMenu(id, inventory, new SimpleContainer(7),
                        new SimpleContainerData(4), null), BlockPos.STREAM_CODEC));
    }

    public PalaGrinderMenu(int id, Inventory inventory, Container container, ContainerData data,
            PalaGrinderBlockEntity grinder) {
        super(TYPE, id);
        checkContainerSize(container, 7);
        checkContainerDataCount(data, 4);
        this.container = container;
        this.data = data;
        this.grinder = grinder;

        // Output slot: nothing can be placed in it by hand.
        this.addSlot(new Slot(container, 0, 77, 29) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        this.addSlot(new Slot(container, 1, 23, 20));
        this.addSlot(new Slot(container, 2, 23, 38));
        // Container index 3 gets no slot, so from here menu indices run one behind container
        // indices (menu 3 is container 4, menu 5 is container 6) and player slots start at menu
        // index 6.
        this.addSlot(new Slot(container, 4, 23, 69));
        // Accepts a tool that PalaGrinderUpgrades reports as upgradable, or any item whose
        // equippable slot is an armor slot.
        this.addSlot(new Slot(container, 5, 77, 69) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return PalaGrinderUpgrades.isUpgradableTool(stack) || isArmorPiece(stack);
            }
        });
        this.addSlot(new Slot(container, 6, 125, 12) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Refuses paladium sources once the amount in data index 0 reaches 100.
                return data.get(0) < 100 && PalaGrinderBlockEntity.isPaladiumSource(stack);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 go in three rows spaced 18 pixels apart from y
                // 91; the hotbar, indices 0 to 8, sits below at y 149.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 23 + col * 18, 91 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inventory, col, 23 + col * 18, 149));
        }

        // Registers the four values so they are synced to the menu built by the factory.
        this.addDataSlots(data);
    }

    private static boolean isArmorPiece(ItemStack stack) {
        Equippable equippable = stack
                .get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot().isArmor();
    }

    public int paladium() {
        return this.data.get(0);
    }

    public int creationProgress() {
        return this.data.get(1);
    }

    public int upgradeProgress() {
        return this.data.get(2);
    }

    public int paladiumProgress() {
        return this.data.get(3);
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu without a block entity never closes itself here.
        if (this.grinder == null)
            return true;
        if (this.grinder.isRemoved() || !Container.stillValidBlockEntity(this.grinder, player))
            return false;
        // The full multiblock scan runs only when game time is a multiple of 20, about once a
        // second; other checks pass once removal and distance are fine.
        if (player.level() instanceof ServerLevel level && level.getGameTime() % 20L == 0L) {
            return PalaGrinder.isFormed(level, this.grinder.getBlockPos());
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
