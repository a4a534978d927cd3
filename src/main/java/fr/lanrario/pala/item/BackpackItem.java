/*
 * A portable backpack whose 54 slots live in the item's own custom data, as an Items list of stack
 * compounds each tagged with its Slot. Opening decodes that list into a new SimpleContainer and
 * shows it in a 9x6 chest menu. Edits touch only the container, and the stack's data is rewritten
 * once, when the menu closes. The menu keeps the exact ItemStack object it opened from, both to
 * block moving that stack and to know where to save. openFor shows the same menu for a given stack
 * under a caller-chosen title.
 */
package fr.lanrario.pala.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class BackpackItem extends Item {

    private static final String NBT_ITEMS = "Items";

    public BackpackItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server opens the menu; the client just reports success.
        if (player instanceof ServerPlayer sp) {
            SimpleContainer container = readContents(stack, sp.registryAccess());
            sp.openMenu(new BackpackMenuProvider(container, stack));
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.BARREL_OPEN, SoundSource.BLOCKS, 0.6f, 1.0f);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Unlike use, the viewer need not hold the stack; edits are saved into the given stack object
     * when the viewer closes the menu.
     */
    public static void openFor(ServerPlayer viewer, ItemStack stack, Component title) {
        SimpleContainer container = readContents(stack, viewer.registryAccess());
        viewer.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return title;
            }

            @Override
            public ChestMenu createMenu(int id, Inventory inv, Player player) {
                return new BackpackMenu(id, inv, container, stack);
            }
        });
    }

    private record BackpackMenuProvider(SimpleContainer container, ItemStack stack) implements MenuProvider {
        @Override
        public Component getDisplayName() {
            return Component.translatable("item.pala.portable_backpack");
        }

        @Override
        public ChestMenu createMenu(int id, Inventory inv, Player player) {
            return new BackpackMenu(id, inv, container, stack);
        }
    }

    private static final class BackpackMenu extends ChestMenu {
        private final ItemStack stack;

        private BackpackMenu(int id, Inventory inv, SimpleContainer container, ItemStack stack) {
            // Six rows of nine match the 54-slot container built by readContents.
            super(MenuType.GENERIC_9x6, id, inv, container, 6);
            this.stack = stack;
            int size = container.getContainerSize();
            // Each slot backed by this container is swapped for one that refuses backpacks. The
            // index is copied so slot ids stay the same, and the bound on both sizes keeps the
            // loop within the container's slots.
            for (int i = 0; i < size && i < this.slots.size(); i++) {
                Slot original = this.slots.get(i);
                if (original.container == container) {
                    Slot replacement = new NoBackpackSlot(container, original.getContainerSlot(), original.x, original.y);
                    replacement.index = original.index;
                    this.slots.set(i, replacement);
                }
            }
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
            // Identity check: a click is refused only when the slot holds this very stack object,
            // not merely another backpack.
            boolean backpackClick = slotId >= 0 && slotId < this.slots.size() && this.slots.get(slotId).getItem() == stack;
            // Number-key swaps are refused for every slot, since a swap can move the open backpack
            // from the hotbar without clicking the slot that holds it.
            if (!backpackClick && containerInput != ContainerInput.SWAP) {
                super.clicked(slotId, button, containerInput, player);
                return;
            }
            // A refused click resends the full menu state so the client drops its predicted
            // change.
            this.sendAllDataToRemote();
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu stays open only while the backing stack still holds items.
            return !stack.isEmpty();
        }

        @Override
        public void removed(Player player) {
            super.removed(player);
            if (stack.isEmpty() || !stack.is(stack.getItem())) {
                return;
            }
            // Contents are saved only here, on close; stacks the codec cannot encode are given
            // back to the player rather than dropped from the backpack data.
            List<ItemStack> rejected = writeContents(stack, (SimpleContainer) this.getContainer(), player.registryAccess());
            for (ItemStack item : rejected) {
                player.getInventory().placeItemBackInInventory(item, Prediction.SERVER_ONLY);
            }
        }
    }

    private static final class NoBackpackSlot extends Slot {
        private NoBackpackSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Refuses every backpack, not only the open one, so backpacks cannot be nested.
            return !(stack.getItem() instanceof BackpackItem);
        }
    }

    private static SimpleContainer readContents(ItemStack stack, HolderLookup.Provider registries) {
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        SimpleContainer container = new SimpleContainer(54);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // With no Items key (a new or emptied backpack), all 54 slots start empty.
        if (!tag.contains(NBT_ITEMS)) {
            return container;
        }
        ListTag items = tag.getListOrEmpty(NBT_ITEMS);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompoundOrEmpty(i);
            // Entries that fail to decode are skipped. A missing Slot (read as -1) or one outside
            // 0..53 also drops the entry.
            ItemStack.OPTIONAL_CODEC.parse(ops, entry).resultOrPartial().ifPresent(item -> {
                int slot = entry.getIntOr("Slot", -1);
                if (slot >= 0 && slot < container.getContainerSize()) {
                    container.setItem(slot, item);
                }
            });
        }
        return container;
    }

    private static List<ItemStack> writeContents(ItemStack stack, SimpleContainer container, HolderLookup.Provider registries) {
        List<ItemStack> rejected = new ArrayList<>();
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        ListTag items = new ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack item = container.getItem(i);
            if (item.isEmpty()) {
                continue;
            }
            // Registry ops let stacks whose components refer to registries encode. A failure
            // leaves encoded null, which is not a CompoundTag and so goes to rejected.
            Tag encoded = ItemStack.CODEC.encodeStart(ops, item).resultOrPartial().orElse(null);
            if (encoded instanceof CompoundTag compound) {
                compound.putInt("Slot", i);
                items.add(compound);
            } else {
                rejected.add(item);
            }
        }
        // The whole custom data is replaced: cleared when nothing was saved, otherwise set to a
        // root holding only Items.
        if (items.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        } else {
            CompoundTag root = new CompoundTag();
            root.put(NBT_ITEMS, items);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        }
        return rejected;
    }
}
