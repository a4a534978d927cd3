/*
 * Keeps a selected seed id in the stack's custom data and plants that seed over a square of
 * farmland or soul sand. Shift-use in the air or on a block advances the selection through
 * cycle(). A plain click on a block runs useOn on the server, which checks the job gate through
 * allowed() and counts the seeds held. It then picks a centre, walks the grid while planted stays
 * below the seeds held, and places each crop through plant(). Only after placing does it take
 * exactly the planted count from the inventory. selected() is the single reader of the stored id,
 * used by planting, cycling and the tooltip alike.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.events.PalaItemUseEvents;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Planteur de graines. Graine sélectionnée stockée dans le NBT de l'item
 * ({@code pala_seed}, par défaut graine de blé). Shift + clic droit passe à la graine suivante
 * de la liste. Clic droit sur de la terre agricole ou du sable des âmes : plante au-dessus
 * une zone {@code size x size} centrée sur le clic ({@code size/2} blocs de rayon). Consomme les
 * graines de l'inventaire (sauf en créatif).
 */
public class SeedPlanterItem extends Item {

    /**
     * Custom-data key whose value is the registry id string of the selected seed.
     */
    private static final String SEED = "pala_seed";
    /**
     * Side length of the planted square; the loop uses half = size / 2 on each side, so size 3
     * covers 3x3 while an even size 4 also gives half 2 and covers 5x5.
     */
    private final int size;

    public SeedPlanterItem(int size, Properties props) {
        super(props);
        this.size = size;
    }

    /** Ordre de cycle de la graine sélectionnée. */
    private static List<Item> seeds() {
        // Builds a new list on each call; its order is the cycle order, and cycle() relies on the
        // index of the current seed in it.
        return List.of(Items.WHEAT_SEEDS, Items.CARROT, Items.POTATO, Items.MELON_SEEDS,
                Items.PUMPKIN_SEEDS, PalaItems.FIKUTSI_SEEDS, PalaItems.OKAMI_SEEDS,
                PalaItems.KIWANO_SEEDS, PalaItems.ORANGE_BLUE_SEEDS, Items.BEETROOT_SEEDS, Items.NETHER_WART);
    }

    private static Item selected(ItemStack stack) {
        // A stack with no stored id reads as wheat seeds; copyTag gives a copy, so reading never
        // alters the stack.
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getStringOr(SEED, "minecraft:wheat_seeds");
        // An id that matches no list entry also falls back to wheat, so the result is always a
        // member of seeds().
        for (Item s : seeds()) {
            if (BuiltInRegistries.ITEM.getKey(s).toString().equals(id)) return s;
        }
        return Items.WHEAT_SEEDS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Right click in the air without shift does nothing; with shift only the server cycles,
        // while the client also returns SUCCESS.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (!level.isClientSide() && player instanceof ServerPlayer sp) cycle(sp, sp.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client reports success without acting; all planting, cycling and inventory changes
        // happen on the server.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        if (!(ctx.getPlayer() instanceof ServerPlayer player) || !(ctx.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        ItemStack planter = ctx.getItemInHand();
        // Shift-click on a block cycles instead of planting, matching use() so shift behaves the
        // same wherever the player aims.
        if (player.isShiftKeyDown()) { cycle(player, planter); return InteractionResult.SUCCESS; }
        // allowed() sends its own popup, so FAIL here needs no further message.
        if (!allowed(player, planter)) return InteractionResult.FAIL;

        Item seed = selected(planter);
        boolean creative = player.getAbilities().instabuild;
        // In creative the cap is Integer.MAX_VALUE, so the loop is limited only by the area and no
        // seeds are removed later.
        int available = creative ? Integer.MAX_VALUE : count(player.getInventory(), seed);
        if (available <= 0) {
            PalaPopup.send(player, "\u00a7cPlus de \u00ab " + new ItemStack(seed).getHoverName().getString() + " \u00bb.");
            return InteractionResult.FAIL;
        }

        // Centre de la zone : le bloc cliqué s'il est un sol cultivable, sinon le bloc en-dessous
        // s'il en est un (clic sur une récolte déjà plantée).
        BlockPos center = ctx.getClickedPos();
        // Example: clicking a crop at y=65 that stands on farmland at y=64 moves the centre down
        // to y=64, so the same square of soil is used.
        if (!isSoil(level.getBlockState(center)) && isSoil(level.getBlockState(center.below()))) center = center.below();

        int half = size / 2;
        int planted = 0;
        int denied = 0; // places libres mais en terrain de faction protégé
        // Both loops stop once planted reaches available; with 3 seeds and size 5, only the first
        // 3 free spots in dx-then-dz order get planted.
        for (int dx = -half; dx <= half && planted < available; dx++) {
            for (int dz = -half; dz <= half && planted < available; dz++) {
                BlockPos soil = center.offset(dx, 0, dz);
                BlockPos above = soil.above();
                // Only air above the soil counts as free; spots with an existing crop or block are
                // skipped without counting as denied.
                if (!level.getBlockState(above).isAir()) continue;
                // Ne pas planter dans un terrain de faction protégé.
                if (!PalaFactionProtect.canAct(player, level, above)) {
                    denied++;
                    continue;
                }
                // plant() can still refuse, for example a Pala seed on soul sand, without counting
                // as denied.
                if (plant(level, soil, above, seed)) {
                    // Signale la pose du bloc.
                    level.gameEvent(player, GameEvent.BLOCK_PLACE, above);
                    planted++;
                }
            }
        }
        // The faction message is shown only when nothing was planted and at least one free spot
        // was refused for protection.
        if (planted == 0) {
            PalaPopup.send(player, denied > 0
                    ? "\u00a7cTerritoire de faction protege."
                    : "\u00a7cAucune place libre pour \u00ab " + new ItemStack(seed).getHoverName().getString() + " \u00bb ici.");
            return InteractionResult.FAIL;
        }
        // Removal happens after placement and for the exact planted count, which never exceeds the
        // counted supply.
        if (!creative) remove(player.getInventory(), seed, planted);
        // One sound for the whole batch, played above the centre; nether wart uses its own
        // planting sound.
        level.playSound(null, center.above(),
                seed == Items.NETHER_WART ? SoundEvents.NETHER_WART_PLANTED : SoundEvents.CROP_PLANTED,
                SoundSource.BLOCKS, 1.0f, 1.0f);
        return InteractionResult.SUCCESS;
    }

    private static boolean isSoil(BlockState s) {
        // Soul sand is accepted as soil so nether wart can be used; plant() still decides per seed
        // whether the crop may go there.
        return s.is(Blocks.FARMLAND) || s.is(Blocks.SOUL_SAND);
    }

    /**
     * Places one crop above the soil and returns whether it did. A seed mapped to a Pala crop
     * needs farmland underneath; otherwise a BlockItem's default block must pass canSurvive at
     * that spot. Any other item returns false.
     */
    private static boolean plant(ServerLevel level, BlockPos soil, BlockPos above, Item seed) {
        // Graine Pala : bloc de culture lié à l'item, posé uniquement sur farmland.
        Block palaCrop = PalaItemUseEvents.palaCropFor(seed);
        if (palaCrop != null) {
            if (!level.getBlockState(soil).is(Blocks.FARMLAND)) return false;
            // The Pala crop is set without a canSurvive check; the farmland test just above is its
            // only placement rule.
            level.setBlock(above, palaCrop.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        if (seed instanceof BlockItem bi) {
            BlockState placed = bi.getBlock().defaultBlockState();
            if (placed.canSurvive(level, above)) {
                level.setBlock(above, placed, Block.UPDATE_ALL);
                return true;
            }
        }
        return false;
    }

    private boolean allowed(ServerPlayer player, ItemStack stack) {
        // craftGates maps the planter's item id to a "job:level" string; no entry, or no colon,
        // means no restriction. Example: "farmer:10" splits into job "farmer" and need 10.
        String gate = PalaConfig.get().craftGates.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        if (gate == null || !gate.contains(":")) return true;
        String job = gate.substring(0, gate.indexOf(':'));
        int need = Integer.parseInt(gate.substring(gate.indexOf(':') + 1));
        if (PalaJobs.levelOf(player, job) >= need) return true;
        PalaPopup.send(player, "\u00a7c" + job + " niveau " + need + " requis pour ce seedplanter.");
        return false;
    }

    private static void cycle(ServerPlayer player, ItemStack stack) {
        List<Item> all = seeds();
        // selected() always returns a list member, so indexOf is never -1; from nether wart, the
        // last of 11 entries at index 10, (10 + 1) % 11 gives 0, which is wheat.
        int next = (all.indexOf(selected(stack)) + 1) % all.size();
        Item newSeed = all.get(next);
        // Starts from a copy of the existing custom data so other keys on the stack are kept when
        // the seed key is rewritten.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(SEED, BuiltInRegistries.ITEM.getKey(newSeed).toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        PalaPopup.send(player, "\u00a7eGraine sélectionnée : \u00a72"
                + new ItemStack(newSeed).getHoverName().getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        // Tooltip shows the area size, the selected seed, the shift hint and, when gated, the
        // required level.
        tooltip.accept(Component.literal("\u00A77Plante sur une zone de " + size + "x" + size + " blocs."));
        tooltip.accept(Component.literal("\u00A77Graine : \u00A72" + new ItemStack(selected(stack)).getHoverName().getString()));
        tooltip.accept(Component.literal("\u00A78Shift + clic droit : graine suivante"));
        // Same "job:level" parsing as allowed(), but the text puts the level before the job name.
        String gate = PalaConfig.get().craftGates.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        if (gate != null && gate.contains(":")) {
            tooltip.accept(Component.literal("\u00A78Niveau " + gate.substring(gate.indexOf(':') + 1)
                    + " " + gate.substring(0, gate.indexOf(':')) + " requis"));
        }
    }

    /**
     * Sums the counts of every inventory slot holding this item.
     */
    private static int count(Inventory inv, Item item) {
        int amount = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(item)) amount += inv.getItem(i).getCount();
        }
        return amount;
    }

    private static void remove(Inventory inv, Item item, int amount) {
        // Takes from slots in index order until amount reaches zero; the caller passes no more
        // than count() found, so the full amount is taken.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.is(item)) continue;
            int take = Math.min(amount, stack.getCount());
            stack.shrink(take);
            amount -= take;
        }
    }
}
