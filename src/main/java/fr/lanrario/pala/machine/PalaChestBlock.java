/*
 * Runs a block whose entity holds one 104-slot store, shown to players two pages of 52 slots at a
 * time. Right-clicking on the server opens a chest menu for page 0. That menu wraps a page view
 * which shifts slot numbers by the page offset into the shared store and shows two fixed arrow
 * slots. Clicking an arrow opens a fresh menu on the other page over the same entity, so items are
 * never copied between pages. A server-only ticker also runs a repair pass every 40 game ticks, in
 * which rings in the store lower the damage of other stored items and take on the same damage
 * themselves.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.item.RingItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Coffre paginé : 6 lignes (54) dont 2 de navigation = 2 pages de 52
 * slots, label "(n/2)" dans le titre. Les flèches changent de page (nouveau
 * menu sur la page demandée). Les items sont conservés tels quels entre
 * les pages. Toutes les 40 ticks, les anneaux stockés réparent les pièces
 * endommagées du coffre en s'usant eux-mêmes.
 */
public class PalaChestBlock extends Block implements EntityBlock {

    public static final int PAGE = 52; // slots stockage par page
    public static final int PAGES = 2;
    /**
     * Total store size: 52 × 2 = 104 slots, indexed 0..103 across both pages.
     */
    public static final int SIZE = PAGE * PAGES;

    /**
     * Most damage one ring may move onto itself from one damaged item in a single pass; set once
     * per block instance.
     */
    private final int repairPerPulse;

    public PalaChestBlock(int repairPerPulse, BlockBehaviour.Properties properties) {
        super(properties);
        this.repairPerPulse = repairPerPulse;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Returning no ticker on the client means repairs only ever run on the server.
        if (!(level instanceof ServerLevel)) {
            return null;
        }
        return (lvl, pos, st, e) -> {
            // The game-time modulo makes the pass fire on ticks 0, 40, 80, and so on, not once per
            // tick.
            if (e instanceof Entity chest && lvl.getGameTime() % 40L == 0L) {
                chest.repair(repairPerPulse);
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof Entity chest) {
            // Always opens page 0; the title comes from the block's own name.
            open(player, chest, 0, state.getBlock().getName());
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Builds the menu and its title together, so the label always matches the page, e.g. page
     * index 1 shows "name (2/2)".
     */
    static void open(Player player, Entity chest, int page, Component name) {
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new PagedMenu(id, inv, chest, page, name),
                Component.empty().append(name).append(" (" + (page + 1) + "/" + PAGES + ")")));
    }

    public static class Entity extends BlockEntity {

        /**
         * Single backing store for both pages; a page only sees the 52-slot window starting at
         * page × 52.
         */
        final SimpleContainer storage = new SimpleContainer(SIZE);

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.PALA_CHEST, pos, state);
        }

        /**
         * Empties every slot and returns the 104 stacks in slot order, with empty stacks where
         * slots were empty, then marks the entity as changed.
         */
        public NonNullList<ItemStack> takeAll() {
            NonNullList<ItemStack> all = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            for (int i = 0; i < SIZE; i++) {
                all.set(i, storage.removeItemNoUpdate(i));
            }
            setChanged();
            return all;
        }

        /**
         * For each ring in the store, it walks all slots and moves damage from damaged items the
         * ring accepts onto the ring itself. It stops for that ring as soon as RingItem.remaining
         * reports nothing left.
         */
        void repair(int perItem) {
            for (int r = 0; r < SIZE; r++) {
                ItemStack ring = storage.getItem(r);
                if (!(ring.getItem() instanceof RingItem model)) {
                    continue;
                }
                for (int i = 0; i < SIZE && RingItem.remaining(ring) > 0; i++) {
                    ItemStack piece = storage.getItem(i);
                    // Skips the ring's own slot, empty or undamaged items, and items this ring
                    // model does not repair.
                    if (i == r || piece.isEmpty() || !piece.isDamaged()
                            || !model.repairs(piece)) {
                        continue;
                    }
                    // Takes the smallest of the per-item cap, what the ring has left and the
                    // item's damage. For example, a cap of 10, 5 left and 30 damage moves 5.
                    int amount = Math.min(perItem,
                            Math.min(RingItem.remaining(ring), piece.getDamageValue()));
                    piece.setDamageValue(piece.getDamageValue() - amount);
                    ring.setDamageValue(ring.getDamageValue() + amount);
                    setChanged();
                }
            }
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            if (level != null) {
                // Drops all 104 slots into the world when the block is removed, so both pages'
                // items survive breaking.
                Containers.dropContents(level, pos, storage);
            }
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // Both pages are saved as one list under "Items" and read back the same way in
            // loadAdditional.
            storage.storeAsItemList(output.list("Items", ItemStack.CODEC));
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            storage.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
        }
    }

    /** Vue paginée du stockage : slots 0..51 = page courante, 52..53 = flèches. */
    private static final class PageView implements Container {

        private final Entity chest;
        private final int offset;

        PageView(Entity chest, int page) {
            this.chest = chest;
            // Page 1 starts at 52, so view slot 3 on page 1 maps to store slot 55.
            this.offset = page * PAGE;
        }

        private static ItemStack arrow(String label) {
            ItemStack s = new ItemStack(Items.ARROW);
            s.set(DataComponents.CUSTOM_NAME, Component.literal(label));
            return s;
        }

        @Override
        public int getContainerSize() {
            // 52 store slots plus the two arrow slots fill the 54 slots of a six-row chest.
            return PAGE + 2;
        }

        @Override
        public boolean isEmpty() {
            // Reports on the whole store, not just the current page.
            return chest.storage.isEmpty();
        }

        @Override
        public ItemStack getItem(int slot) {
            // Each call builds a new arrow stack, so the arrows never exist in the store and
            // cannot be used up.
            if (slot == PAGE) {
                return arrow("§ePage précédente");
            }
            if (slot == PAGE + 1) {
                return arrow("§ePage suivante");
            }
            return chest.storage.getItem(offset + slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // Arrow slots give nothing back; other slots remove from the shifted store slot.
            return slot >= PAGE ? ItemStack.EMPTY : chest.storage.removeItem(offset + slot, amount);
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return slot >= PAGE ? ItemStack.EMPTY : chest.storage.removeItemNoUpdate(offset + slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Writes to arrow slots are ignored, so the arrows stay fixed.
            if (slot < PAGE) {
                chest.storage.setItem(offset + slot, stack);
            }
        }

        @Override
        public void setChanged() {
            chest.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu stays open only while the entity exists and the player is within 8 blocks
            // of its centre (squared distance 64).
            return !chest.isRemoved()
                    && player.distanceToSqr(chest.getBlockPos().getX() + 0.5,
                            chest.getBlockPos().getY() + 0.5,
                            chest.getBlockPos().getZ() + 0.5) <= 64.0;
        }

        @Override
        public void clearContent() {
            // noop
        }
    }

    private static final class PagedMenu extends ChestMenu {

        private final Entity chest;
        private final int page;
        private final Component name;

        PagedMenu(int id, Inventory inventory, Entity chest, int page, Component name) {
            // A six-row generic chest layout puts container slots at 0..53 and the player's
            // inventory slots after them.
            super(MenuType.GENERIC_9x6, id, inventory, new PageView(chest, page), 6);
            this.chest = chest;
            this.page = page;
            this.name = name;
            // Les 2 slots de flèches : non déposables, navigation seulement.
            for (int i = PAGE; i < PAGE + 2; i++) {
                Slot old = this.slots.get(i);
                // Swaps the two arrow slots for copies at the same position that refuse both
                // placing and taking, so items cannot be dropped on or pulled from them.
                Slot locked = new Slot(old.container, old.index, old.x, old.y) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }
                };
                // Restores the menu index the original slot had, because the new slot is not added
                // through addSlot.
                locked.index = old.index;
                this.slots.set(i, locked);
            }
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput input, Player player) {
            if (slotId == PAGE || slotId == PAGE + 1) {
                // floorMod wraps the page around: from page 0, "previous" gives floorMod(-1, 2) =
                // 1, and from page 1, "next" gives 0.
                int target = Math.floorMod(page + (slotId == PAGE ? -1 : 1), PAGES);
                // Only the server opens the new menu, which replaces the current one; the client
                // just skips the click.
                if (!player.level().isClientSide()) {
                    PalaChestBlock.open(player, chest, target, name);
                }
                // Returning here skips the normal click handling, so an arrow click never moves
                // items.
                return;
            }
            super.clicked(slotId, button, input, player);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            Slot slot = this.slots.get(index);
            // Returning an empty stack tells the shift-click loop that nothing moved.
            if (!slot.hasItem() || index == PAGE || index == PAGE + 1) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = slot.getItem();
            ItemStack copy = stack.copy();
            // Items from the chest page go into the player's inventory, filled from the end; items
            // from the inventory go only into the 52 storage slots of the current page.
            if (index < PAGE + 2) {
                if (!this.moveItemStackTo(stack, PAGE + 2, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, 0, PAGE, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // Returns the stack as it was before the move, so the caller can see what was moved.
            return copy;
        }
    }
}
