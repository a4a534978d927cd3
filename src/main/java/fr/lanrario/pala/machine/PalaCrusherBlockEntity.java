/*
 * Holds the crusher's state: three slots (fruit, fuel, output), a melted-fruit count per fruit, a
 * stored count per coal item, a melt timer and a single crush job with its pending output.
 * serverTick runs from the block's ticker and follows a fixed order. First it melts one fruit per
 * configured interval while that fruit's gauge is below need and fuel exists. Next it moves coal
 * from the fuel slot into the store up to the configured capacity. Last it advances the crush job
 * and pushes its result into the output slot. tryCrush empties one gauge to start a job, the data
 * object feeds gauges and progress to the menu, hoppers go through per-face slot rules, and
 * save/load stores both maps keyed by item id.
 */
package fr.lanrario.pala.machine;

import com.mojang.serialization.Codec;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Le coeur du crusher : une jauge par fruit, qui se remplit un fruit fondu à la fois tant qu'elle
 * est sous {@code need} et qu'un combustible est disponible (infini, charbon du slot ou charbon stocké),
 * puis {@code yield()} objets broyés après un délai. Le stock de charbon est gardé ici sous forme
 * d'item → compte.
 */
public class PalaCrusherBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer,
        ExtendedMenuProvider<PalaCrusherMenu.Info> {
    public static final int SLOT_FRUIT = 0, SLOT_FUEL = 1, SLOT_OUTPUT = 2, SLOTS = 3;
    /** Taille du ContainerData menu ↔ écran : 8 jauges (fruits + charbon) + melt/meltTotal + colonne broyée/progression/total. */
    public static final int DATA_COUNT = 4 * 2 + 5;
    /**
     * The recipe array is read at indices 0 to GAUGES-1, so it must hold at least that many
     * entries.
     */
    private static final int GAUGES = 4;

    /**
     * Returned by getSlotsForFace: the top face reaches only the fruit slot, the bottom only the
     * output, and the other faces only the fuel slot.
     */
    private static final int[] TOP = {SLOT_FRUIT};
    private static final int[] SIDE = {SLOT_FUEL};
    private static final int[] BOTTOM = {SLOT_OUTPUT};

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /** Jauge de fruits fondus, par fruit. */
    private final Map<Item, Integer> fruits = new HashMap<>();
    /** Stock de charbon, par objet-charbon, en items. */
    private final Map<Item, Integer> coals = new HashMap<>();
    /**
     * Ticks counted toward melting the next fruit; reset to 0 when a fruit melts or when melting
     * cannot continue.
     */
    private int meltProgress;
    // -- un seul broyage à la fois --
    private boolean crushing;
    private Item crushFruit;
    private int crushProgress, crushTotal;
    /**
     * Crushed result that did not yet fit in the output slot; kept across ticks and saves, and
     * dropped if the block is removed.
     */
    private ItemStack pending = ItemStack.EMPTY;

    /** Sync (menu + écran). Index : fruits [0..4), charbon stocké [4..8), puis melt, puis le broyage. */
    private final ContainerData data = new ContainerData() {
        // Indices 0-3 return the gauge of recipe i, and 4-7 the stored coal of recipe i-4's coal
        // item; for example, i=5 reads the coal store for recipes[1]. A null recipe reads as 0.
        @Override public int get(int i) {
            var recipes = PalaCrusherRecipes.get();
            if (i < 2 * GAUGES) {
                PalaCrusherRecipes.Recipe r = recipes[i % GAUGES];
                return r == null ? 0 : i < GAUGES ? fruits(r) : coals(r);
            }
            return switch (i) {
                case 8 -> meltProgress;
                // Uses the same floor of 1 as the melt check in serverTick, so the screen's total
                // is never 0.
                case 9 -> Math.max(1, PalaConfig.get().crusherMeltTicks);
                // 0 means idle; otherwise the value is column+1, giving 1-4 for a known column and
                // 5 when the crushed fruit matches no current recipe.
                case 10 -> crushing ? 1 + crushColumn(recipes) : 0;
                case 11 -> crushProgress;
                case 12 -> crushTotal;
                default -> 0;
            };
        }
        // Writes are ignored; every value is computed live from the entity's fields.
        @Override public void set(int i, int v) {}
        @Override public int getCount() { return DATA_COUNT; }
    };

    /**
     * Returns the first column whose recipe fruit is the fruit being crushed, or GAUGES when none
     * matches.
     */
    private int crushColumn(PalaCrusherRecipes.Recipe[] recipes) {
        for (int i = 0; i < GAUGES; i++) if (recipes[i] != null && recipes[i].fruit() == crushFruit) return i;
        return GAUGES;
    }

    /**
     * Fruits or coals with no entry read as 0.
     */
    private int fruits(PalaCrusherRecipes.Recipe r) { return fruits.getOrDefault(r.fruit(), 0); }
    private int coals(PalaCrusherRecipes.Recipe r) { return coals.getOrDefault(r.coal(), 0); }

    public PalaCrusherBlockEntity(BlockPos pos, BlockState state) { super(PalaBlockEntities.CRUSHER, pos, state); }

    public void serverTick() {
        var recipes = PalaCrusherRecipes.get();
        // Collects whether any step changed state, so setChanged is called at most once per tick.
        boolean dirty = false;

        // 1) fusion : un fruit toutes les crusherMeltTicks, si la jauge n'est pas pleine
        //    et qu'un combustible est disponible
        ItemStack fruitSlot = items.get(SLOT_FRUIT);
        ItemStack fuel = items.get(SLOT_FUEL);
        // A negative col means the fruit slot holds no recipe fruit, and then nothing melts.
        int col = PalaCrusherRecipes.fruitIndex(recipes, fruitSlot);
        boolean infinite = PalaCrusherRecipes.isInfiniteFuel(fuel);
        // le slot de combustible contient le charbon de la jauge du fruit
        boolean fuelIsFruit = col >= 0 && fuel.is(recipes[col].coal());
        PalaCrusherRecipes.Recipe cur = col >= 0 ? recipes[col] : null;
        // Fuel sources are the infinite-fuel item, the current fruit's coal in the slot, or that
        // coal in the store.
        boolean fuelAvailable = cur != null
                && (infinite || fuelIsFruit || coals(cur) > 0);
        // For example, with crusherMeltTicks at 40, the 40th qualifying tick consumes one fruit
        // and raises that fruit's gauge by 1.
        if (cur != null && fruits(cur) < cur.need() && fuelAvailable) {
            meltProgress++;
            // The floor of 1 makes a zero or negative config melt a fruit every tick.
            if (meltProgress >= Math.max(1, PalaConfig.get().crusherMeltTicks)) {
                meltProgress = 0;
                fruitSlot.shrink(1);
                // charbon consommé : infini → rien ; charbon du slot → l'item ; sinon → le stock
                if (!infinite) {
                    // Matching coal in the slot is burnt before the store is touched; the store is
                    // used only when the slot holds other fuel.
                    if (fuelIsFruit) fuel.shrink(1);
                    else coals.merge(cur.coal(), -1, Integer::sum);
                }
                fruits.merge(cur.fruit(), 1, Integer::sum);
            }
            dirty = true;
        } else if (meltProgress != 0) {
            meltProgress = 0;
            dirty = true;
        }

        // 2) absorption du charbon du slot dans le stock, sauf s'il sert à faire fondre le fruit en cours
        fuel = items.get(SLOT_FUEL);
        // Slot coal moves into the store unless it is the current fruit's coal while that gauge
        // still needs filling; in that case it stays to be burnt directly by step 1.
        if (PalaCrusherRecipes.isCoal(recipes, fuel) && (cur == null || !fuel.is(cur.coal()) || fruits(cur) >= cur.need())) {
            int stored = coals.getOrDefault(fuel.getItem(), 0);
            // The move is capped by the capacity left for that coal item. For example, capacity 64
            // with 60 stored and 10 in the slot moves 4 and leaves 6. If the store is at or over
            // capacity, moved is not positive and nothing changes.
            int moved = Math.min(fuel.getCount(), Math.max(1, PalaConfig.get().crusherCoalCapacity) - stored);
            if (moved > 0) {
                coals.put(fuel.getItem(), stored + moved);
                fuel.shrink(moved);
                dirty = true;
            }
        }

        // 3) broyage en cours
        if (crushing) {
            if (crushProgress < crushTotal) { crushProgress++; dirty = true; }
            // Once the timer is full, each tick retries placing pending, and the job ends only
            // when all of it sits in the output slot. A blocked output therefore keeps the crusher
            // busy, while an empty result from a failed chance roll ends the job at once.
            if (crushProgress >= crushTotal) {
                pending = insertOutput(pending);
                if (pending.isEmpty()) {
                    crushing = false;
                    crushFruit = null;
                    crushProgress = 0;
                    crushTotal = 0;
                }
                dirty = true;
            }
        }

        if (dirty) setChanged();
    }

    /** Pousse ce qui tient dans le slot de sortie ; renvoie le reste (mis en attente). */
    private ItemStack insertOutput(ItemStack stack) {
        // For example, 10 in the slot with a max of 64 and 60 pending moves 54 and returns 6. A
        // different item or components in the slot gets nothing moved.
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack slot = items.get(SLOT_OUTPUT);
        if (slot.isEmpty()) {
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(SLOT_OUTPUT, stack.copyWithCount(moved));
            return stack.copyWithCount(stack.getCount() - moved);
        }
        if (!ItemStack.isSameItemSameComponents(slot, stack)) return stack;
        int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
        slot.grow(moved);
        return stack.copyWithCount(stack.getCount() - moved);
    }

    // -------- appelé côté serveur --------

    /** Lance le broyage d'une jauge. Crusher occupé ou jauge trop basse → message, demande refusée. */
    public boolean tryCrush(ServerPlayer sender, int column) {
        var recipes = PalaCrusherRecipes.get();
        // Out-of-range columns and columns without a recipe are refused with no message.
        if (column < 0 || column >= GAUGES || recipes[column] == null) return false;
        PalaCrusherRecipes.Recipe r = recipes[column];
        if (crushing) { PalaPopup.send(sender, "§cLe crusher broie déjà une jauge, attends la fin de la flèche."); return false; }

        int stock = fruits(r);
        // yieldFor turns the gauge count into a number of result items; zero or fewer refuses the
        // crush.
        int amount = r.yieldFor(stock);
        if (amount <= 0) {
            // Ceiling of need/max through integer arithmetic; for example, need 100 and max 8 give
            // (100+7)/8 = 13 fruits per item.
            int oneNeed = (r.need() + r.max() - 1) / r.max();
            PalaPopup.send(sender, "§cJauge trop basse : " + stock + "/" + r.need()
                    + " fruits fondus, il en faut " + oneNeed + " pour un objet.");
            return false;
        }

        ItemStack result = new ItemStack(r.result(), amount);
        // When chance is below 1, a roll at or above chance empties the result. For example,
        // chance 0.25 with a roll of 0.6 yields nothing, yet the gauge is still emptied and the
        // timer still runs.
        if (r.chance() < 1d && level != null && level.getRandom().nextDouble() >= r.chance()) result = ItemStack.EMPTY;
        // XP is based on the whole gauge and is granted whatever the chance roll gave.
        grantXp(sender, r.fruit(), stock);

        fruits.remove(r.fruit()); // vide la jauge
        crushing = true;
        crushFruit = r.fruit();
        crushProgress = 0;
        // Duration scales with the fruit count and has a floor of 20 ticks. For example, 30 fruits
        // at 5 ticks each take 150 ticks, while 2 fruits at 5 ticks take 20.
        crushTotal = Math.max(20, stock * Math.max(1, PalaConfig.get().crusherCrushTicksPerFruit));
        pending = result;
        setChanged();
        return true;
    }

    /**
     * The config entry keyed by fruit id holds the XP per fruit at [0] and the minimum fermier
     * level at [1]. For example, {0.5, 3} with 40 fruits gives 20 XP to a player of level 3 or
     * above. A missing or short entry, or a lower level, gives nothing.
     */
    private static void grantXp(ServerPlayer player, Item fruit, int fruitCount) {
        double[] cfg = PalaConfig.get().crusherXp.get(PalaCrusherRecipes.id(fruit));
        if (cfg == null || cfg.length < 2 || PalaJobs.levelOf(player, "fermier") < (int) cfg[1]) return;
        PalaJobs.addXp(player, "fermier", cfg[0] * fruitCount);
    }

    // -------- WorldlyContainer (entonnoirs : fruit par le haut, charbon par les côtés, sortie par le bas) --------

    @Override public int[] getSlotsForFace(Direction side) {
        return side == Direction.UP ? TOP : side == Direction.DOWN ? BOTTOM : SIDE;
    }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Items cannot enter from below; other faces still go through canPlaceItem, and each face
        // sees only its own slot.
        return side != Direction.DOWN && canPlaceItem(slot, stack);
    }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Items leave only from the output slot and only through the bottom face.
        return side == Direction.DOWN && slot == SLOT_OUTPUT;
    }

    /**
     * The output slot and any unknown index reject every stack, so insertion through this check
     * cannot fill the output.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        var recipes = PalaCrusherRecipes.get();
        return switch (slot) {
            case SLOT_FRUIT -> PalaCrusherRecipes.fruitIndex(recipes, stack) >= 0;
            case SLOT_FUEL -> PalaCrusherRecipes.isCoal(recipes, stack) || PalaCrusherRecipes.isInfiniteFuel(stack);
            default -> false;
        };
    }

    @Override public int getContainerSize() { return SLOTS; }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> stacks) { items = stacks; }
    @Override protected Component getDefaultName() { return Component.translatable("container.pala.paladium_crusher"); }
    @Override protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // The menu gets this container for its slots, data for sync, and the same Info that
        // getScreenOpeningData sends to the client.
        return new PalaCrusherMenu(id, inventory, this, data, PalaCrusherMenu.Info.current(), this);
    }
    @Override public PalaCrusherMenu.Info getScreenOpeningData(ServerPlayer player) { return PalaCrusherMenu.Info.current(); }

    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) {
            // Stored coal and the pending result live outside the slot list, so they are dropped
            // here before the superclass handles removal.
            coals.forEach((coal, n) -> dropCount(pos, coal, n));
            coals.clear();
            if (!pending.isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, pending);
                pending = ItemStack.EMPTY;
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Splits the count into stacks of at most the item's default max size; for example, 150 coal
     * with a max of 64 drops 64, 64 and 22.
     */
    private void dropCount(BlockPos pos, Item coal, int count) {
        while (count > 0) {
            int n = Math.min(count, coal.getDefaultMaxStackSize());
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(coal, n));
            count -= n;
        }
    }

    // -------- migration depuis l'ancien block entity machine (premier tick) --------

    /** Reprend l'ancien contenu (slots + jauges), rangé par rôle de slot. */
    public void migrateFrom(PalaMachineBlockEntity old) {
        var recipes = PalaCrusherRecipes.get();
        for (int i = 0; i < old.getContainerSize(); i++) {
            ItemStack stack = old.getItem(i);
            if (stack.isEmpty()) continue;
            // Each stack is classified in order as fruit, then fuel, then a recipe result;
            // anything else is skipped and later dropped by the caller.
            int dst = PalaCrusherRecipes.fruitIndex(recipes, stack) >= 0 ? SLOT_FRUIT
                    : canPlaceItem(SLOT_FUEL, stack) ? SLOT_FUEL
                    : isResult(recipes, stack) ? SLOT_OUTPUT : -1;
            if (dst < 0) continue;
            ItemStack existing = items.get(dst);
            // An empty target takes the whole stack, a matching target is topped up to its max,
            // and a different item moves nothing.
            if (existing.isEmpty()) {
                items.set(dst, stack.copy());
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        // les anciennes jauges deviennent des fruits fondus
        for (var jauge : old.legacyCrusherGauges().entrySet()) {
            Item fruit = PalaCrusherRecipes.item(jauge.getKey());
            if (fruit != null && jauge.getValue() > 0) fruits.merge(fruit, jauge.getValue(), Integer::sum);
        }
        setChanged();
    }

    /**
     * True when the stack is the result item of any non-null recipe.
     */
    private static boolean isResult(PalaCrusherRecipes.Recipe[] recipes, ItemStack stack) {
        for (var r : recipes) if (r != null && stack.is(r.result())) return true;
        return false;
    }

    // -------- persistance --------

    private static final Codec<Map<String, Integer>> COUNTS = Codec.unboundedMap(Codec.STRING, Codec.INT);

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        // ids() leaves out entries that are zero or negative, so emptied gauges and stores are not
        // written.
        output.store("Fruits", COUNTS, ids(fruits));
        output.store("Coals", COUNTS, ids(coals));
        output.putInt("MeltProgress", meltProgress);
        // Crush fields are written only while a job runs; when they are absent, loading falls back
        // to the idle defaults.
        if (crushing) {
            output.putBoolean("Crushing", true);
            output.putString("CrushFruit", PalaCrusherRecipes.id(crushFruit));
            output.putInt("CrushProgress", crushProgress);
            output.putInt("CrushTotal", crushTotal);
            if (!pending.isEmpty()) output.store("CrushResult", ItemStack.CODEC, pending);
        }
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list ensures that slots absent from the saved data load as empty.
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        items(fruits, input.read("Fruits", COUNTS).orElse(Map.of()));
        items(coals, input.read("Coals", COUNTS).orElse(Map.of()));
        meltProgress = input.getIntOr("MeltProgress", 0);
        crushing = input.getBooleanOr("Crushing", false);
        crushFruit = PalaCrusherRecipes.item(input.getStringOr("CrushFruit", ""));
        crushProgress = input.getIntOr("CrushProgress", 0);
        crushTotal = input.getIntOr("CrushTotal", 0);
        pending = input.read("CrushResult", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    /**
     * Converts Item keys to ids through PalaCrusherRecipes.id and keeps only positive counts.
     */
    private static Map<String, Integer> ids(Map<Item, Integer> counts) {
        Map<String, Integer> out = new HashMap<>();
        counts.forEach((item, n) -> { if (n > 0) out.put(PalaCrusherRecipes.id(item), n); });
        return out;
    }

    /**
     * Clears the target, then refills it, skipping unknown ids, null and non-positive counts; two
     * ids that resolve to one item have their counts added.
     */
    private static void items(Map<Item, Integer> into, Map<String, Integer> ids) {
        into.clear();
        ids.forEach((id, n) -> { Item item = PalaCrusherRecipes.item(id); if (item != null && n != null && n > 0) into.merge(item, n, Integer::sum); });
    }
}
