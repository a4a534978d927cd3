/*
 * Runs one block entity behind three machine blocks and picks its behaviour on each tick from the
 * block state. The cobble breaker turns cobblestone, or cobble stored in a voidstone item, into
 * random particles. The furnace smelts using config mappings or server recipes. The paladiforge
 * melts worn gear into ingots scaled by remaining durability. All three share one nine-slot
 * container and a progress counter, and the furnace also counts smelts left on its last fuel item.
 * Hoppers reach the container through per-face slot rules, players through a 3x3 dispenser menu,
 * and progress, fuel and carried-over gauges from an older crusher survive save and load.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.item.VoidstoneMinageItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Logique de la machine Paladium 3x3 : concasseur (particules depuis la cobble), four Paladium
 * et paladiforge (lingots depuis l'outillage abîmé).
 */
public class PalaMachineBlockEntity extends BlockEntity implements MenuProvider, WorldlyContainer {

    /**
     * Ticks per furnace smelt before upgrades, and the fixed melt time of the paladiforge.
     */
    private static final int COOK_TIME_FURNACE = 200;

    /**
     * Slot roles depend on the mode: 0 is input everywhere; 1 is fuel for furnace and paladiforge
     * but the first particle output for the cobble breaker, which outputs into 1 to 6; 2 is the
     * furnace and paladiforge output; 3 holds furnace upgrades and 7 the cobble breaker upgrade.
     */
    private final SimpleContainer inventory = new SimpleContainer(9);
    /**
     * Ticks counted toward the current cobble, smelt or melt; reset to 0 when a job finishes or
     * cannot run.
     */
    private int progress;
    /**
     * Furnace smelts still paid for by the last fuel item consumed; the other two modes ignore it.
     */
    private int burnLeft;

    // Migration : jauges de fruits de l'ancien concasseur, conservées et réécrites à la sauvegarde.
    private static final String[] LEGACY_CRUSHER_FRUITS = {
            "pala:egg_plant_fruit", "pala:okami_fruit", "pala:kiwano", "pala:orange_blue_fruit"};
    /**
     * Holds only positive values read from the save, keyed by fruit id, so saveAdditional can
     * write them back unchanged.
     */
    private final Map<String, Integer> legacyGauges = new HashMap<>();

    public PalaMachineBlockEntity(BlockPos pos, BlockState state) {
        super(PalaBlockEntities.MACHINE, pos, state);
    }

    /** Faces automatisables : aucune pour la paladiforge. */
    private static final int[] NONE = new int[0];

    /**
     * Combined with canTakeItemThroughFace, pulling is limited to the slots listed for the bottom
     * face, while pushing goes into slot 0 from the top or slot 1 from the furnace's sides; the
     * paladiforge exposes no slot on any face.
     */
    @Override
    public int[] getSlotsForFace(Direction side) {
        boolean cobble = getBlockState().is(PalaBlocks.COBBLEBREAKER);
        if (isPalaforge()) return NONE;
        // Face du bas : au concasseur on récupère les particules, au four le résultat.
        if (side == Direction.DOWN) return cobble ? new int[]{1, 2, 3, 4, 5, 6} : new int[]{2};
        // Face du haut : entrée. Latérales : combustible (le concasseur n'a que l'entrée).
        if (side == Direction.UP || cobble) return new int[]{0};
        return new int[]{1};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Nothing enters from below, so the bottom face is for extraction only.
        if (side == Direction.DOWN) return false;
        // Slot 1 accepts pushed items only outside the cobble breaker, where it is a particle
        // output rather than fuel.
        return slot == 0 || (slot == 1 && !getBlockState().is(PalaBlocks.COBBLEBREAKER));
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only the bottom face allows extraction, and the slots it exposes are the outputs, so
        // hoppers cannot pull input or fuel.
        return side == Direction.DOWN;
    }

    // Délègue au SimpleContainer interne et marque le BE sale à chaque dépôt/retrait.
    @Override public int getContainerSize() { return inventory.getContainerSize(); }
    @Override public boolean isEmpty() { return inventory.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return inventory.getItem(slot); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack r = inventory.removeItem(slot, amount); setChanged(); return r;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return inventory.removeItemNoUpdate(slot); }
    @Override public void setItem(int slot, ItemStack stack) { inventory.setItem(slot, stack); setChanged(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override public void clearContent() { inventory.clearContent(); }

    /**
     * Returns the live map rather than a copy, so whatever a caller leaves in it is what the next
     * save writes.
     */
    public Map<String, Integer> legacyCrusherGauges() {
        return legacyGauges;
    }

    public boolean isPalaforge() {
        return getBlockState().is(PalaBlocks.PALAFORGE);
    }

    /**
     * The mode is read from the block state each tick rather than stored, so the cobble breaker
     * and paladiforge checks decide the branch and every other block runs as the furnace.
     */
    public void serverTick() {
        if (getBlockState().is(PalaBlocks.COBBLEBREAKER)) {
            cobblebreakerTick();
        } else if (isPalaforge()) {
            palaforgeTick();
        } else {
            furnaceTick();
        }
    }

    // --- Concasseur -----------------------------------------------------------------------

    private static final int COBBLE_PERIOD = 40; // ticks entre deux cobble à vitesse de base

    /**
     * Runs one cycle per period: on half of the cycles a particle is added, and each completed
     * cycle consumes one cobble unless the chosen output has no room.
     */
    private void cobblebreakerTick() {
        // Source : cobble normale ou voidstone contenant de la cobble.
        ItemStack cobble = inventory.getItem(0);
        boolean fromVoidstone = cobble.is(PalaItems.VOIDSTONE_MINAGE);
        boolean cobbleOk = fromVoidstone ? VoidstoneMinageItem.cobble(cobble) > 0 : cobble.is(Items.COBBLESTONE);
        if (!cobbleOk) {
            // Marks the entity dirty only when progress actually changes, so an idle machine does
            // not do it every tick.
            if (progress != 0) { progress = 0; setChanged(); }
            return;
        }
        // Vitesse selon l'amélioration en case 7 : paladium ×4, titane ×2,5, améthyste ×1,5.
        ItemStack upgrade = inventory.getItem(7);
        double speed = upgrade.is(PalaItems.COBBLEBREAKER_PALADIUM_UPGRADE) ? 4.0
                : upgrade.is(PalaItems.COBBLEBREAKER_TITANE_UPGRADE) ? 2.5
                : upgrade.is(PalaItems.COBBLEBREAKER_AMETHYST_UPGRADE) ? 1.5 : 1.0;
        progress++;
        // Cycle length is the base period divided by speed, rounded: 40 / 4.0 = 10 ticks, 40 / 2.5
        // = 16, 40 / 1.5 = 26.67 giving 27, and 40 with no upgrade.
        if (progress < Math.round(COBBLE_PERIOD / speed)) return;
        // Reset before the roll, so a cycle blocked by full outputs waits a whole new period
        // before trying again.
        progress = 0;
        ThreadLocalRandom r = ThreadLocalRandom.current();
        ItemStack particle = ItemStack.EMPTY;
        // A coin flip decides whether this cycle yields a particle; on the losing half the cobble
        // is still consumed below.
        if (r.nextBoolean()) {
            // Fer 40 %, or 25 %, améthyste 15 %, titane 10 %, diamant 6 %, paladium 4 %.
            int roll = r.nextInt(100);
            // The roll runs from 0 to 99 and the thresholds are cumulative: a roll of 72 fails the
            // 40 and 65 tests and passes the 80 test, giving amethyst.
            Item item = roll < 40 ? PalaItems.PARTICLE_IRON
                    : roll < 65 ? PalaItems.PARTICLE_GOLD
                    : roll < 80 ? PalaItems.PARTICLE_AMETHYST
                    : roll < 90 ? PalaItems.PARTICLE_TITANE
                    : roll < 96 ? PalaItems.PARTICLE_DIAMOND : PalaItems.PARTICLE_PALADIUM;
            particle = new ItemStack(item);
            // Range dans les 6 cases de production (1→6) ; si toutes sont pleines, rien n'est
            // produit ni consommé.
            int slot = -1;
            // Scans slots 1 to 6 in order and keeps the first that is empty or holds the same
            // particle with room, so one kind fills its stack before spilling into a new slot.
            for (int i = 1; i <= 6 && slot < 0; i++) {
                ItemStack out = inventory.getItem(i);
                if (out.isEmpty() || (out.is(item) && out.getCount() < out.getMaxStackSize())) slot = i;
            }
            // Leaves without consuming cobble; progress is already 0.
            if (slot < 0) return;
            ItemStack out = inventory.getItem(slot);
            if (out.isEmpty()) inventory.setItem(slot, particle);
            else out.grow(1);
        }
        if (fromVoidstone) {
            // A voidstone source loses one stored cobble while the item itself stays in slot 0.
            VoidstoneMinageItem.takeCobble(cobble);
        } else {
            cobble.shrink(1);
        }
        setChanged();
    }

    // --- Four Paladium --------------------------------------------------------------------

    private void furnaceTick() {
        ItemStack input = inventory.getItem(0);
        ItemStack fuel = inventory.getItem(1);
        ItemStack output = inventory.getItem(2);
        ItemStack result = smeltResult(input, level);
        // Cooking needs a result, either a paid smelt left or an accepted fuel in slot 1, and room
        // in the output for the whole result.
        boolean canCook = !result.isEmpty()
                && (burnLeft > 0 || isFurnaceFuel(fuel))
                && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize());
        if (canCook) {
            progress++;
            if (progress >= furnaceCookTime()) {
                progress = 0;
                // Input is consumed only when a smelt completes, so progress lost to a reset costs
                // no items.
                input.shrink(1);
                // Fuel is taken only when a smelt completes with no paid smelts left: one coal
                // sets burnLeft to 8, this smelt brings it to 7, and the next seven smelts use no
                // fuel.
                if (burnLeft <= 0) {
                    // Le combustible ne se consomme que quand on a de quoi cuire.
                    String fid = itemId(fuel);
                    // Ids ending in "coal" and charcoal pay for 8 smelts; every other accepted
                    // fuel pays for 1.
                    burnLeft = fid.endsWith("coal") || fid.equals("minecraft:charcoal") ? 8 : 1;
                    fuel.shrink(1);
                }
                burnLeft--;
                // A copy is placed so the slot holds its own stack rather than the computed
                // result.
                if (output.isEmpty()) inventory.setItem(2, result.copy());
                else output.grow(result.getCount());
            }
            setChanged();
        } else if (progress != 0) {
            progress = 0;
            setChanged();
        }
    }

    /** Vitesse du four : chaque amélioration en case 3 (jusqu'à 16) retire 10 ticks
     *  au temps de cuisson. */
    private int furnaceCookTime() {
        ItemStack upgrades = inventory.getItem(3);
        // Counts only upgrade items, capped at 16: 16 upgrades give 200 − 160 = 40 ticks, while
        // any other item in slot 3 leaves 200.
        int count = upgrades.is(PalaItems.FURNACE_UPGRADE)
                ? Math.min(upgrades.getCount(), 16) : 0;
        return COOK_TIME_FURNACE - 10 * count;
    }

    private static ItemStack smeltResult(ItemStack input, Level level) {
        // Cuissons de la config d'abord, puis recettes de four du serveur.
        Item result = resolveItem(PalaConfig.get().furnaceSmelts.get(itemId(input)));
        if (result != null) return new ItemStack(result);
        // Recipe access comes from the server level, so on a client level or with an empty input
        // the result is empty.
        if (!input.isEmpty() && level instanceof ServerLevel server) {
            var in = new SingleRecipeInput(input);
            // Uses the first smelting recipe matching the input and its assembled stack; no match
            // gives an empty result.
            return server.recipeAccess().getRecipeFor(RecipeType.SMELTING, in, server)
                    .map(h -> ((SmeltingRecipe) h.value()).assemble(in))
                    .orElse(ItemStack.EMPTY);
        }
        return ItemStack.EMPTY;
    }

    // --- Paladiforge : fond l'outillage abîmé en lingots ----------------------------------

    private static final Map<Item, Item> MELT_LINGOT = new HashMap<>();
    /**
     * Both maps are filled only through putMelt, so they hold the same keys.
     */
    private static final Map<Item, Integer> MELT_MAX = new HashMap<>();
    static {
        // The number is the ingot count returned by an undamaged piece.
        putMelt(PalaItems.AMETHYST_HELMET, PalaItems.AMETHYST_INGOT, 4);
        putMelt(PalaItems.AMETHYST_CHESTPLATE, PalaItems.AMETHYST_INGOT, 7);
        putMelt(PalaItems.AMETHYST_LEGGINGS, PalaItems.AMETHYST_INGOT, 6);
        putMelt(PalaItems.AMETHYST_BOOTS, PalaItems.AMETHYST_INGOT, 3);
        putMelt(PalaItems.AMETHYST_SWORD, PalaItems.AMETHYST_INGOT, 2);
        putMelt(PalaItems.AMETHYST_AXE, PalaItems.AMETHYST_INGOT, 2);
        putMelt(PalaItems.AMETHYST_SHOVEL, PalaItems.AMETHYST_INGOT, 1);
        putMelt(PalaItems.AMETHYST_PICKAXE, PalaItems.AMETHYST_INGOT, 2);

        putMelt(PalaItems.TITANE_HELMET, PalaItems.TITANE_INGOT, 5);
        putMelt(PalaItems.TITANE_CHESTPLATE, PalaItems.TITANE_INGOT, 8);
        putMelt(PalaItems.TITANE_LEGGINGS, PalaItems.TITANE_INGOT, 7);
        putMelt(PalaItems.TITANE_BOOTS, PalaItems.TITANE_INGOT, 4);
        putMelt(PalaItems.TITANE_SWORD, PalaItems.TITANE_INGOT, 2);
        putMelt(PalaItems.TITANE_AXE, PalaItems.TITANE_INGOT, 2);
        putMelt(PalaItems.TITANE_SHOVEL, PalaItems.TITANE_INGOT, 1);
        putMelt(PalaItems.TITANE_PICKAXE, PalaItems.TITANE_INGOT, 2);

        putMelt(PalaItems.PALADIUM_HELMET, PalaItems.PALADIUM_INGOT, 4);
        putMelt(PalaItems.PALADIUM_CHESTPLATE, PalaItems.PALADIUM_INGOT, 7);
        putMelt(PalaItems.PALADIUM_LEGGINGS, PalaItems.PALADIUM_INGOT, 6);
        putMelt(PalaItems.PALADIUM_BOOTS, PalaItems.PALADIUM_INGOT, 3);
        putMelt(PalaItems.PALADIUM_SWORD, PalaItems.PALADIUM_INGOT, 2);
        putMelt(PalaItems.PALADIUM_AXE, PalaItems.PALADIUM_INGOT, 1);
        putMelt(PalaItems.PALADIUM_SHOVEL, PalaItems.PALADIUM_INGOT, 1);
        putMelt(PalaItems.PALADIUM_PICKAXE, PalaItems.PALADIUM_INGOT, 1);

        putMelt(PalaItems.ENDIUM_HELMET, PalaItems.ENDIUM_INGOT, 4);
        putMelt(PalaItems.ENDIUM_CHESTPLATE, PalaItems.ENDIUM_INGOT, 7);
        putMelt(PalaItems.ENDIUM_LEGGINGS, PalaItems.ENDIUM_INGOT, 6);
        putMelt(PalaItems.ENDIUM_BOOTS, PalaItems.ENDIUM_INGOT, 3);
        putMelt(PalaItems.ENDIUM_SWORD, PalaItems.ENDIUM_INGOT, 2);
        putMelt(PalaItems.ENDIUM_AXE, PalaItems.ENDIUM_INGOT, 1);
        putMelt(PalaItems.ENDIUM_PICKAXE, PalaItems.ENDIUM_INGOT, 1);
    }

    private static void putMelt(Item gear, Item lingot, int max) {
        MELT_LINGOT.put(gear, lingot);
        MELT_MAX.put(gear, max);
    }

    /**
     * Unlike the furnace, checks for an accepted fuel on every tick, burns one fuel per melt and
     * has no speed upgrade.
     */
    private void palaforgeTick() {
        ItemStack input = inventory.getItem(0);
        ItemStack fuel = inventory.getItem(1);
        ItemStack output = inventory.getItem(2);
        ItemStack result = meltResult(input);
        boolean canCook = !result.isEmpty()
                && isFurnaceFuel(fuel)
                && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize());
        if (canCook) {
            progress++;
            if (progress >= COOK_TIME_FURNACE) {
                progress = 0;
                input.shrink(1);
                // Each finished melt costs one fuel item, whatever its kind.
                fuel.shrink(1);
                if (output.isEmpty()) inventory.setItem(2, result.copy());
                else output.grow(result.getCount());
            }
            setChanged();
        } else if (progress != 0) {
            progress = 0;
            setChanged();
        }
    }

    private static ItemStack meltResult(ItemStack input) {
        // Only damageable items can melt, since the ingot count depends on durability.
        if (input.isEmpty() || !input.isDamageableItem()) return ItemStack.EMPTY;
        Item lingot = MELT_LINGOT.get(input.getItem());
        Integer max = MELT_MAX.get(input.getItem());
        if (lingot == null || max == null) return ItemStack.EMPTY;
        int maxDmg = input.getMaxDamage();
        if (maxDmg <= 0) return ItemStack.EMPTY;
        // Scales the piece's value by remaining durability and rounds down: a chestplate worth 7
        // with max damage 100 and damage 30 gives floor(7 × 70 / 100) = floor(4.9) = 4 ingots.
        int count = (int) Math.floor((double) max * (maxDmg - input.getDamageValue()) / maxDmg);
        // A piece so worn that it rounds to 0 is not melted and stays in the input slot.
        if (count <= 0) return ItemStack.EMPTY;
        return new ItemStack(lingot, count);
    }

    // --- Utils ----------------------------------------------------------------------------

    private static String itemId(ItemStack stack) {
        // Gives the full registry id, such as "minecraft:charcoal", which is what the config lists
        // and the coal test compare against.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static Item resolveItem(String id) {
        if (id == null) return null;
        // A malformed config id is caught and yields null, so smeltResult falls through to server
        // recipes.
        try {
            return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isFurnaceFuel(ItemStack stack) {
        String id = itemId(stack);
        // An item counts as fuel if either config list names it.
        return PalaConfig.get().furnaceFuels.contains(id) || PalaConfig.get().crusherFuels.contains(id);
    }

    // --- NBT ------------------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, inventory.getItems());
        // The marker tells loadAdditional that this save uses the current item format.
        output.putInt("Layout", 2);
        output.putInt("Progress", progress);
        output.putInt("BurnLeft", burnLeft);
        // On réécrit les jauges migrées pour ne pas les perdre à la sauvegarde suivante.
        for (var g : legacyGauges.entrySet()) {
            // Keys swap the colon for an underscore, "pala:kiwano" becoming "Gauge_pala_kiwano",
            // the same transform used when reading.
            output.putInt("Gauge_" + g.getKey().replace(':', '_'), g.getValue());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Format actuel (Layout présent) : cases lues via ContainerHelper.
        if (input.getInt("Layout").isPresent()) {
            // Slots are emptied first so any slot absent from the saved list ends up empty instead
            // of keeping an earlier stack.
            Collections.fill(inventory.getItems(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(input, inventory.getItems());
        } else {
            // Ancien format : simple liste « Items ».
            inventory.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
        }
        // Missing keys default to 0, which covers older saves.
        progress = input.getIntOr("Progress", 0);
        burnLeft = input.getIntOr("BurnLeft", 0);
        legacyGauges.clear();
        // Only the four listed fruits are read; a zero gauge is not kept and so disappears at the
        // next save.
        for (String f : LEGACY_CRUSHER_FRUITS) {
            int v = input.getIntOr("Gauge_" + f.replace(':', '_'), 0);
            if (v > 0) legacyGauges.put(f, v);
        }
    }

    // --- MenuProvider ---------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        if (isPalaforge()) return Component.translatable("container.pala.palaforge");
        return Component.translatable(getBlockState().is(PalaBlocks.COBBLEBREAKER)
                ? "container.pala.cobblebreaker" : "container.pala.paladium_furnace");
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // 9 cases identiques : le menu dispenser (3x3) convient aux trois modes.
        var menu = new DispenserMenu(containerId, playerInventory, this);
        // Only the cobble breaker changes its slots; the furnace and paladiforge keep the plain
        // dispenser slots.
        if (getBlockState().is(PalaBlocks.COBBLEBREAKER)) {
            // Récolte des particules au concasseur : XP de mineur à partir du niveau 5.
            for (int i = 1; i <= 6; i++) {
                // The dispenser menu adds the container's nine slots first, so menu slot i is
                // container slot i and old.index serves as both.
                Slot old = menu.slots.get(i);
                // The replacement keeps the same container slot and screen position but refuses
                // placement, making particle slots output-only for players.
                Slot xp = new Slot(old.container, old.index, old.x, old.y) {
                    @Override public boolean mayPlace(ItemStack stack) { return false; }
                    @Override public void onTake(Player taker, ItemStack stack) {
                        super.onTake(taker, stack);
                        // Experience is given only on the server, for a non-empty take, to players
                        // at mineur level 5 or above.
                        if (taker instanceof ServerPlayer sp
                                && !stack.isEmpty() && PalaJobs.levelOf(sp, "mineur") >= 5) {
                            int each = stack.is(PalaItems.PARTICLE_IRON) ? 2
                                    : stack.is(PalaItems.PARTICLE_GOLD) ? 4
                                    : stack.is(PalaItems.PARTICLE_DIAMOND) ? 8
                                    : stack.is(PalaItems.PARTICLE_AMETHYST) ? 12
                                    : stack.is(PalaItems.PARTICLE_TITANE) ? 16
                                    : stack.is(PalaItems.PARTICLE_PALADIUM) ? 20 : 0;
                            // Experience is the per-particle rate times the count taken: taking 10
                            // gold particles gives 4 × 10 = 40.
                            if (each > 0) PalaJobs.addXp(sp, "mineur", each * (double) stack.getCount());
                        }
                    }
                };
                // Restores the menu index, since replacing the entry with slots.set skips the
                // menu's own slot registration that normally assigns it.
                xp.index = old.index;
                menu.slots.set(i, xp);
            }
        }
        return menu;
    }
}
