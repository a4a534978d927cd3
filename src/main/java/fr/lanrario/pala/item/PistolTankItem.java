/*
 * Lets a player move water and lava source blocks between the world and tank block items carried
 * in the inventory, up to 8 blocks away. use() ray-traces from the eye along the look vector and
 * then branches on sneaking. When sneaking, it places one source next to the hit face and takes
 * one unit from a filled tank; otherwise it drains the targeted source into a tank. findTank picks
 * the first single, unstacked tank stack whose stored fluid and amount fit the action, and write()
 * stores the result back in that stack's custom data under two keys, with capacity read from the
 * tank's PalaTankBlock.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.machine.PalaTankBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Pistolet à tank : dépose (shift) ou ramasse (clic) des sources d'eau/lave jusqu'à 8 blocs.
 * Le tank utilisé est le PREMIER tank adapté (non empilé) de l'inventaire du joueur,
 * pas celui tenu en main. La capacité suit le bloc tank.
 */
public class PistolTankItem extends Item {

    /**
     * Keys in the tank stack's custom data: FLUID holds "water" or "lava" and AMOUNT the number of
     * source blocks stored, and write() removes both together when the tank empties.
     */
    private static final String FLUID = "pala_tank_fluid";
    private static final String AMOUNT = "pala_tank_amount";

    public PistolTankItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client, or for a non-server player, this reports success without acting, so every
        // world edit and inventory change happens on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }

        Vec3 eye = sp.getEyePosition();
        // The ray ends 8 blocks along the look direction, which is the pistol's reach.
        Vec3 end = eye.add(sp.getLookAngle().scale(8.0));
        boolean remove = sp.isShiftKeyDown();
        // When placing, fluids are ignored, so the ray stops at a block outline. When picking up,
        // the ray stops at source fluids, so a source can itself be the hit block.
        HitResult hit = serverLevel.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                remove ? ClipContext.Fluid.NONE : ClipContext.Fluid.SOURCE_ONLY, sp));

        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        BlockHitResult blockHit = (BlockHitResult) hit;
        // Placing targets the cell in front of the hit face; for example, hitting the top face of
        // a block at y=64 gives y=65. Picking up targets the hit block itself.
        BlockPos pos = remove ? blockHit.getBlockPos().relative(blockHit.getDirection()) : blockHit.getBlockPos();

        // Pas d'action dans un territoire de faction protégé.
        if (!fr.lanrario.pala.events.PalaFactionProtect.canAct(sp, serverLevel, pos)) {
            fr.lanrario.pala.network.PalaPopup.send(sp, "§cTerritoire de faction protege.");
            return InteractionResult.FAIL;
        }

        if (remove) {
            // --- DÉPOSE ---
            if (!serverLevel.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
            // A null fluid is acceptable here because findTank compares the fluid only in fill
            // mode.
            ItemStack tank = findTank(sp, null, false); // n'importe quel tank non vide
            if (tank == null) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§cAucun tank rempli (non empilé) dans l'inventaire.");
                return InteractionResult.FAIL;
            }
            CompoundTag tag = tank.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            String fluid = tag.getStringOr(FLUID, "");
            // One unit is taken out, so a stored amount of 1 becomes 0. Any stored fluid other
            // than "lava", including an empty name, places water.
            int amount = tag.getIntOr(AMOUNT, 0) - 1;
            serverLevel.setBlock(pos, ("lava".equals(fluid) ? Blocks.LAVA : Blocks.WATER).defaultBlockState(), 11);
            // At zero, the fluid name is passed as empty and write() drops both keys, so the next
            // findTank sees this tank as empty.
            write(tank, amount <= 0 ? "" : fluid, Math.max(0, amount));
            serverLevel.playSound(null, pos,
                    "lava".equals(fluid) ? SoundEvents.BUCKET_EMPTY_LAVA : SoundEvents.BUCKET_EMPTY,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResult.SUCCESS;
        } else {
            // --- RAMASSE ---
            FluidState state = serverLevel.getFluidState(pos);
            // Only water and lava are recognised. Flowing fluid or anything else passes without
            // consuming the click.
            String fluid = state.is(Fluids.WATER) ? "water" : state.is(Fluids.LAVA) ? "lava" : "";
            if (fluid.isEmpty() || !state.isSource()) return InteractionResult.PASS;
            // Looks for a tank that is not full and is either empty or already holds this fluid.
            ItemStack tank = findTank(sp, fluid, true); // libre OU même fluide
            if (tank == null) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§cAucun tank libre (non empilé, vide ou du même liquide) dans l'inventaire.");
                return InteractionResult.FAIL;
            }
            // The new amount is the stored count plus one. findTank only returned a tank below
            // capacity, so the new amount stays at or under it.
            int amount = tank.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(AMOUNT, 0) + 1;
            BlockState st = serverLevel.getBlockState(pos);
            // A waterlogged block keeps its block and only loses the water, and a plain liquid
            // block becomes air. Any other holder is left alone, and the tank is unchanged.
            if (st.hasProperty(BlockStateProperties.WATERLOGGED)) {
                serverLevel.setBlock(pos, st.setValue(BlockStateProperties.WATERLOGGED, false), 11);
            } else if (st.getBlock() instanceof LiquidBlock) {
                serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
            } else {
                return InteractionResult.PASS;
            }
            // The tank is written only after the world edit has happened, so the PASS branch above
            // leaves it untouched.
            write(tank, fluid, amount);
            serverLevel.playSound(null, pos,
                    "lava".equals(fluid) ? SoundEvents.BUCKET_FILL_LAVA : SoundEvents.BUCKET_FILL,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // The casts rely on findTank returning only stacks whose item is a BlockItem of a
            // PalaTankBlock.
            fr.lanrario.pala.network.PalaPopup.send(sp, "§bTank : " + amount + " / "
                    + ((fr.lanrario.pala.machine.PalaTankBlock) ((net.minecraft.world.item.BlockItem) tank.getItem()).getBlock()).capacity());
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Premier tank éligible dans l'inventaire. fill=true pour ramasser :
     * accepte tout tank qui n'est pas plein ET (du même fluide ou vide).
     * fill=false pour déposer : accepte tout tank rempli.
     */
    private static ItemStack findTank(ServerPlayer player, String fluid, boolean fill) {
        // Slots are scanned in index order and the first match wins, whichever hand the pistol is
        // in.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.getCount() != 1) continue; // les tanks empilés ne comptent pas
            if (!(s.getItem() instanceof BlockItem bi) || !(bi.getBlock() instanceof PalaTankBlock block)) continue;
            CompoundTag tag = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            int amount = tag.getIntOr(AMOUNT, 0);
            String has = tag.getStringOr(FLUID, "");
            if (fill) {
                // Fill mode, with a capacity of 16 as an example: a tank holding 16 water is
                // skipped, a tank holding 3 lava is skipped for water, and an empty tank matches
                // either fluid.
                if (amount < block.capacity() && (amount == 0 || has.equals(fluid))) return s;
            } else if (amount > 0) {
                return s;
            }
        }
        // Returns null when no slot qualifies; both callers then show a popup and fail.
        return null;
    }

    private static void write(ItemStack tank, String fluid, int amount) {
        // Edits a copy of the custom data so that other keys on the stack survive, then replaces
        // the whole component.
        CompoundTag tag = tank.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (amount <= 0) {
            tag.remove(FLUID);
            tag.remove(AMOUNT);
        } else {
            tag.putString(FLUID, fluid);
            tag.putInt(AMOUNT, amount);
        }
        tank.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
