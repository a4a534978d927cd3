// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla(false, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER, () -> Items.WATER_BUCKET, 5, 1, 100.0F, true));
    public static final FlowingFluid WATER = register("water", new Vanilla(true, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER, () -> Items.WATER_BUCKET, 5, 1, 100.0F, true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla(false, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA, () -> Items.LAVA_BUCKET, 30, 2, 100.0F, false));
    public static final FlowingFluid LAVA = register("lava", new Vanilla(true, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA, () -> Items.LAVA_BUCKET, 30, 2, 100.0F, false));

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }

    private static final class Empty extends Fluid {
        @Override public Item getBucket() { return Items.AIR; }
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getAmount(FluidState state) { return 0; }
        @Override public int getTickDelay(LevelReader level) { return 0; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
        @Override protected float getExplosionResistance() { return 0.0F; }
        @Override protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) { return true; }
        @Override protected boolean isEmpty() { return true; }
        @Override public float getOwnHeight(FluidState state) { return 0.0F; }
    }

    /** Water and lava: a source or flowing variant with the host's tick delay, drop-off and conversion rule. */
    private static final class Vanilla extends FlowingFluid {
        private final boolean source;
        private final Supplier<FlowingFluid> still, flowing;
        private final Supplier<net.minecraft.world.level.block.Block> block;
        private final Supplier<Item> bucket;
        private final int tickDelay, dropOff;
        private final float resistance;
        private final boolean convertsToSource;

        Vanilla(boolean source, Supplier<FlowingFluid> still, Supplier<FlowingFluid> flowing, Supplier<net.minecraft.world.level.block.Block> block,
                Supplier<Item> bucket, int tickDelay, int dropOff, float resistance, boolean convertsToSource) {
            this.source = source;
            this.still = still;
            this.flowing = flowing;
            this.block = block;
            this.bucket = bucket;
            this.tickDelay = tickDelay;
            this.dropOff = dropOff;
            this.resistance = resistance;
            this.convertsToSource = convertsToSource;
            if (!source) registerDefaultState(defaultFluidState().setValue(LEVEL, 7));
        }

        @Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override public Fluid getFlowing() { return flowing.get(); }
        @Override public Fluid getSource() { return still.get(); }
        @Override public Item getBucket() { return bucket.get(); }
        @Override public boolean isSource(FluidState state) { return source; }
        @Override public int getAmount(FluidState state) { return source ? 8 : state.getValue(LEVEL); }
        @Override public int getTickDelay(LevelReader level) { return tickDelay; }
        /**
         * A fixed flag here, where Minecraft reads the water or lava source-conversion game rule.
         */
        @Override protected boolean canConvertToSource(ServerLevel level) { return convertsToSource; }
        /**
         * Does nothing here, whereas Minecraft's water drops the replaced block's items and its
         * lava plays a fizz.
         */
        @Override protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {}
        /**
         * Fixed at 4 for lava too, where Minecraft's lava uses 2 outside ultra-warm dimensions;
         * its lava tick delay and drop-off also change there (10 and 1 inside them).
         */
        @Override protected int getSlopeFindDistance(LevelReader level) { return 4; }
        @Override protected int getDropOff(LevelReader level) { return dropOff; }
        @Override protected float getExplosionResistance() { return resistance; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state)); }
        /**
         * Lava gets water's rule here, whereas Minecraft's lava allows replacement by water once
         * its height is at least 4/9.
         */
        @Override protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
            return direction == Direction.DOWN && !isSame(fluid);
        }
        @Override public boolean isSame(Fluid fluid) { return fluid == getSource() || fluid == getFlowing(); }
    }
}
