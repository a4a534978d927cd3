/*
 * Runs the crusher screen on both server and client. The menu holds a 3-slot machine container
 * (fruit, fuel, output), then the 27 main inventory slots and the 9 hotbar slots, plus synced data
 * values read through the accessors below. The Info record carries the recipe table and the fuel
 * settings: Info.current() builds it and STREAM_CODEC encodes it when the menu opens, so the slot
 * filters on both sides use the same recipes. The client copy comes from the register() factory
 * with fresh empty containers and a null crusher, so the client never calls tryCrush and always
 * stays valid.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.core.PalaConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PalaCrusherMenu extends AbstractContainerMenu {
    /**
     * Set once by register(); the constructor passes it to super, so register() must run before
     * any menu is built.
     */
    public static ExtendedMenuType<PalaCrusherMenu, Info> TYPE;
    /**
     * Slot positions in menu coordinates; player inventory rows start at INVENTORY_Y and step 18
     * per row, while the hotbar row sits fixed at 160.
     */
    public static final int FRUIT_X = 17, FRUIT_Y = 20;
    public static final int FUEL_X = 17, FUEL_Y = 56;
    public static final int OUTPUT_X = 151, OUTPUT_Y = 40;
    public static final int INVENTORY_Y = 102;
    private static final int MACHINE_SLOTS = 3;

    private final Container container;
    private final ContainerData data;
    private final Info info;
    /**
     * Null on the client side; on the server it is the block entity that button clicks and
     * validity checks reach.
     */
    private final PalaCrusherBlockEntity crusher;

    // Per gauge: fruit, coal and result ids, then need, max and chance in permille.
    // After the gauges: the coal capacity in numbers and the infinite fuel ids in ids.
    public record Info(List<String> ids, List<Integer> numbers) {
        /**
         * Encodes the string list, then the var-int list; lists of any length decode, and the
         * lookups below fall back to an empty id or zero past the end.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Info> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Info::ids,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Info::numbers, Info::new);

        public static Info current() {
            PalaCrusherRecipes.Recipe[] recipes = PalaCrusherRecipes.get();
            List<String> ids = new ArrayList<>();
            List<Integer> numbers = new ArrayList<>();
            for (PalaCrusherRecipes.Recipe recipe : recipes) {
                // A missing recipe still takes its three ids and three numbers, so later gauges
                // keep fixed offsets; the empty id later resolves to a null item.
                ids.add(recipe == null ? "" : PalaCrusherRecipes.id(recipe.fruit()));
                ids.add(recipe == null ? "" : PalaCrusherRecipes.id(recipe.coal()));
                ids.add(recipe == null ? "" : PalaCrusherRecipes.id(recipe.result()));
                numbers.add(recipe == null ? 0 : recipe.need());
                numbers.add(recipe == null ? 0 : recipe.max());
                // Chance in 0..1 becomes integer permille for VAR_INT, for example 0.25 gives 250.
                numbers.add(recipe == null ? 0 : (int) Math.round(recipe.chance() * 1000));
            }
            // Stored at index GAUGES * 3 (12 with 4 gauges), right after the per-gauge triples.
            numbers.add(Math.max(1, PalaConfig.get().crusherCoalCapacity));
            // Infinite fuel ids are appended after the GAUGES * 3 recipe ids, which is where
            // infiniteFuel() starts its search.
            if (PalaConfig.get().crusherInfiniteFuels != null) ids.addAll(PalaConfig.get().crusherInfiniteFuels);
            return new Info(ids, numbers);
        }

        private String id(int gauge, int kind) {
            // Example: gauge 2, kind 1 (coal) reads ids[7].
            int i = gauge * 3 + kind;
            return i < ids.size() ? ids.get(i) : "";
        }

        private int number(int index) {
            return index < numbers.size() ? numbers.get(index) : 0;
        }

        public boolean present(int gauge) {
            // A gauge counts only if all three items resolve on this side and need is positive, so
            // isFruit and isFuel ignore gauges with unknown items.
            return fruit(gauge) != null && coal(gauge) != null && result(gauge) != null && need(gauge) > 0;
        }

        public Item fruit(int gauge) { return PalaCrusherRecipes.item(id(gauge, 0)); }
        public Item coal(int gauge) { return PalaCrusherRecipes.item(id(gauge, 1)); }
        public Item result(int gauge) { return PalaCrusherRecipes.item(id(gauge, 2)); }
        public int need(int gauge) { return number(gauge * 3); }
        public int max(int gauge) { return number(gauge * 3 + 1); }
        public int chancePermille(int gauge) { return number(gauge * 3 + 2); }

        public boolean infiniteFuel(ItemStack stack) {
            String id = PalaCrusherRecipes.id(stack.getItem());
            // Searches only the tail of ids past the recipe triples; Math.min keeps subList in
            // range when the list is shorter than that.
            return !stack.isEmpty() && ids.subList(Math.min(ids.size(), PalaCrusherRecipes.GAUGES * 3), ids.size()).contains(id);
        }

        public int coalCapacity() {
            return Math.max(1, number(PalaCrusherRecipes.GAUGES * 3));
        }

        public int yieldFor(int gauge, int melted) {
            int need = need(gauge);
            // Scales max by the melted share, capped at need, with a long product against int
            // overflow; for max 8 and need 4, melted 3 gives 8 * 3 / 4 = 6 and melted 10 gives 8.
            return need <= 0 ? 0 : (int) ((long) max(gauge) * Math.min(melted, need) / need);
        }
    }

    public static void register() {
        // The factory receives the decoded Info and builds the client menu around empty containers
        // sized like the machine's.
        TYPE = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("pala", "paladium_crusher"),
                new ExtendedMenuType<>((id, inventory, info) -> new PalaCrusherMenu(id, inventory, new SimpleContainer(MACHINE_SLOTS),
                        new SimpleContainerData(PalaCrusherBlockEntity.DATA_COUNT), info, null), Info.STREAM_CODEC));
    }

    public PalaCrusherMenu(int id, Inventory inventory, Container container, ContainerData data, Info info, PalaCrusherBlockEntity crusher) {
        super(TYPE, id);
        // Fails fast if the container or data array is smaller than the slot and index layout used
        // below.
        checkContainerSize(container, MACHINE_SLOTS);
        checkContainerDataCount(data, PalaCrusherBlockEntity.DATA_COUNT);
        this.container = container;
        this.data = data;
        this.info = info;
        this.crusher = crusher;
        container.startOpen(inventory.player);

        // Menu slots 0..2 are the machine in this order; quickMoveStack relies on it.
        addSlot(new Slot(container, 0, FRUIT_X, FRUIT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return isFruit(stack); }
        });
        addSlot(new Slot(container, 1, FUEL_X, FUEL_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return isFuel(stack); }
        });
        // Players cannot insert into the output; they can only take from it.
        addSlot(new Slot(container, 2, OUTPUT_X, OUTPUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Main inventory: inventory indices 9..35 map to menu slots 3..29.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        // Hotbar: inventory indices 0..8 map to menu slots 30..38.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 160));
        }
        // Registers the data values for syncing, so client reads through the accessors below
        // reflect server values.
        addDataSlots(data);
    }

    public Info info() { return info; }

    private boolean isFruit(ItemStack stack) {
        for (int i = 0; i < PalaCrusherRecipes.GAUGES; i++) {
            Item fruit = info.fruit(i);
            // Also checks present(), so a fruit whose gauge lacks a resolvable coal or result is
            // refused.
            if (fruit != null && info.present(i) && stack.is(fruit)) return true;
        }
        return false;
    }

    private boolean isFuel(ItemStack stack) {
        for (int i = 0; i < PalaCrusherRecipes.GAUGES; i++) {
            Item coal = info.coal(i);
            if (coal != null && info.present(i) && stack.is(coal)) return true;
        }
        // Recipe coals are tried first, then the configured infinite fuels.
        return info.infiniteFuel(stack);
    }

    // Data layout: melted per gauge, coal per gauge, then melt progress, melt ticks,
    // crushing gauge + 1, crush progress and crush total.
    public int melted(int gauge) { return data.get(gauge); }
    /**
     * With 4 gauges, coal stored sits at indices 4..7, melt progress at 8, melt ticks at 9,
     * crushing gauge at 10, crush progress at 11 and crush total at 12.
     */
    public int coalStored(int gauge) { return data.get(PalaCrusherRecipes.GAUGES + gauge); }
    public int meltProgress() { return data.get(PalaCrusherRecipes.GAUGES * 2); }
    /**
     * Floored at 1, as is crushTotal, so callers can divide by it.
     */
    public int meltTicks() { return Math.max(1, data.get(PalaCrusherRecipes.GAUGES * 2 + 1)); }
    /**
     * Stored shifted by one so zero means no gauge, which this returns as -1.
     */
    public int crushingGauge() { return data.get(PalaCrusherRecipes.GAUGES * 2 + 2) - 1; }
    public int crushProgress() { return data.get(PalaCrusherRecipes.GAUGES * 2 + 3); }
    public int crushTotal() { return Math.max(1, data.get(PalaCrusherRecipes.GAUGES * 2 + 4)); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id is the gauge index; out-of-range ids are rejected.
        if (id < 0 || id >= PalaCrusherRecipes.GAUGES) return false;
        // Only the server side with a known crusher acts; the client just reports the click as
        // handled.
        if (crusher != null && player instanceof ServerPlayer sp) crusher.tryCrush(sp, id);
        return true;
    }

    @Override public boolean stillValid(Player player) {
        // Client menus stay open; on the server the menu closes once the block entity is removed
        // or the player moves out of range.
        return crusher == null || !crusher.isRemoved() && Container.stillValidBlockEntity(crusher, player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Pairs with startOpen in the constructor.
        container.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Exclusive end of the hotbar range: machine 0..2, main inventory 3..29, hotbar 30..38.
        int inventoryEnd = 39;
        if (index < MACHINE_SLOTS) {
            // Machine slots empty into the player inventory, filling from the end; onQuickCraft
            // lets the slot account for the amount taken.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, inventoryEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, copy);
        } else if (isFruit(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (isFuel(stack)) {
            if (!moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (index < 30) {
            if (!moveItemStackTo(stack, 30, inventoryEnd, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, MACHINE_SLOTS, 30, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // When nothing moved, returning EMPTY ends the caller's repeated shift-click moves.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return copy;
    }
}
