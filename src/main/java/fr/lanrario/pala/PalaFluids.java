/*
 * Defines and registers two water-like fluids. Each one is a source and flowing pair of Variant
 * fluids plus a PalaFluidBlock, a block item and a bucket. Variant and the block take suppliers
 * that read the static fields, because each piece refers to others registered after it, and the
 * lambdas read those fields only when called. register() fills every field, and its order matters:
 * the block constructor resolves its fluid supplier at once, so the still fluid must be registered
 * before its block. The block's Contact decides what happens to entities inside: timed healing for
 * players, or constant magic damage.
 */
package fr.lanrario.pala;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Custom fluids: still fluid + flowing fluid + block + bucket for each.
 *
 * <p><b>Angelic water</b> — slowly heals players below full health.</p>
 *
 * <p><b>Fake water</b> — looks like water but hurts every living entity inside it.</p>
 */
public final class PalaFluids {

    private PalaFluids() {}

    /**
     * All these public fields stay null until register() has run.
     */
    public static FlowingFluid ANGELIC_WATER, ANGELIC_WATER_FLOWING;
    public static LiquidBlock ANGELIC_WATER_BLOCK;
    public static Item ANGELIC_WATER_BUCKET;

    public static FlowingFluid FAKE_WATER, FAKE_WATER_FLOWING;
    public static LiquidBlock FAKE_WATER_BLOCK;
    public static Item FAKE_WATER_BUCKET;

    /** Water-like fluid with per-type source/flowing/bucket/block. */
    public static final class Variant extends FlowingFluid {
        /**
         * Suppliers instead of values let a Variant be built before its partner fluid, block and
         * bucket exist. Each get() reads the static field as it stands at that moment.
         */
        private final Supplier<Fluid> still, flowing;
        private final Supplier<LiquidBlock> block;
        private final Supplier<Item> bucket;
        /**
         * The still fluid is built with true and the flowing one with false, so isSource and
         * getAmount decide from the instance, not from the FluidState.
         */
        private final boolean source;

        public Variant(Supplier<Fluid> still, Supplier<Fluid> flowing,
                       Supplier<LiquidBlock> block, Supplier<Item> bucket, boolean source) {
            this.still = still;
            this.flowing = flowing;
            this.block = block;
            this.bucket = bucket;
            this.source = source;
        }

        @Override protected boolean canConvertToSource(ServerLevel level) {
            // Always true, so two adjacent sources can create a new source block, as vanilla water
            // does.
            return true;
        }
        @Override public Fluid getFlowing() { return flowing.get(); }
        @Override public Fluid getSource()  { return still.get(); }
        @Override public Item getBucket()   { return bucket.get(); }
        @Override public boolean isSource(FluidState state) { return source; }
        @Override public int getAmount(FluidState state) {
            // A source reports the full amount of 8. Flowing states read LEVEL, which loses
            // getDropOff per block; for example, 7 beside a source, then 6.
            return source ? 8 : state.getValue(LEVEL);
        }
        @Override protected void createFluidStateDefinition(
                StateDefinition.Builder<Fluid, FluidState> builder) {
            // LEVEL is added for both instances, so the source fluid also carries a LEVEL
            // property, which getAmount ignores for it.
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }
        @Override protected BlockState createLegacyBlock(FluidState state) {
            // getLegacyLevel converts the fluid state into the block's LEVEL, so the placed block
            // records source versus flow height. block.get() requires the block to be registered
            // by the time fluid is placed.
            return this.block.get().defaultBlockState()
                    .setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
        }
        @Override public int getTickDelay(LevelReader level) { return 5; }
        @Override protected boolean canBeReplacedWith(FluidState state, BlockGetter level,
                BlockPos pos, Fluid fluid, Direction dir) {
            // Only a different fluid arriving from above (direction DOWN) may replace this fluid;
            // sideways flow and the same fluid never can.
            return dir == Direction.DOWN && !isSame(fluid);
        }
        /**
         * With 4 and a drop-off of 1, flowing fluid searches up to 4 blocks for a downward path
         * and loses one level per block.
         */
        @Override protected int getSlopeFindDistance(LevelReader level) { return 4; }
        @Override protected int getDropOff(LevelReader level) { return 1; }
        /**
         * Empty body, so blocks that this fluid flows over and destroys leave no drops.
         */
        @Override protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos,
                BlockState state) {}
        @Override protected float getExplosionResistance() { return 100F; }
        @Override public boolean isSame(Fluid fluid) {
            // Both registered fluids of the pair count as the same fluid, so spreading and
            // replacement checks treat source and flowing as one.
            return fluid == this.getSource() || fluid == this.getFlowing();
        }
    }

    /** What touching a {@link PalaFluidBlock} does. */
    public enum Contact { HEAL, HURT }

    public static final class PalaFluidBlock extends LiquidBlock {
        /**
         * Set per block at registration: HEAL for angelic water, HURT for fake water.
         */
        private final Contact contact;
        /** For HEAL: the last healing tick per player (1 health point every 120 ticks). */
        private final Map<UUID, Long> lastHeal = new HashMap<>();

        public PalaFluidBlock(Supplier<FlowingFluid> fluid, ResourceKey<Block> key,
                              Contact contact) {
            // fluid.get() runs here, so the fluid field must already hold the registered fluid.
            // noCollision lets entities enter the block, which entityInside relies on.
            super(fluid.get(), BlockBehaviour.Properties.of().setId(key)
                    .mapColor(MapColor.WATER).replaceable().noCollision()
                    .strength(100F).pushReaction(PushReaction.IGNORE_ENTITY)
                    .noLootTable().liquid().sound(SoundType.EMPTY));
            this.contact = contact;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos,
                Entity entity, InsideBlockEffectApplier effects,
                boolean intersects) {
            // Vanilla liquid handling runs first for every entity on both sides. The custom effect
            // below is server-only and applies only to living entities.
            super.entityInside(state, level, pos, entity, effects, intersects);
            if (!(level instanceof ServerLevel sl) || !(entity instanceof LivingEntity le)) {
                return;
            }
            if (this.contact == Contact.HURT) {
                // No timer applies here, unlike HEAL, so the damage rate depends only on how often
                // entityInside is called.
                le.hurtServer(sl, sl.damageSources().magic(), 2F); // hurts the whole time
                return;
            }
            // HEAL: only players below full health, one health point per 120 ticks.
            if (!(le instanceof Player player)) return;
            // Full-health players return before the timer is checked, so their last-heal time does
            // not advance while they are full.
            if (player.getHealth() >= player.getMaxHealth()) return;
            long now = sl.getGameTime();
            Long last = this.lastHeal.get(player.getUUID());
            // One map serves every position of this fluid, so standing in several blocks at once
            // still heals only once per window. For example, after a heal at game time 1000, the
            // next is allowed at 1120 or later. A player with no entry is healed at once.
            if (last == null || now - last >= 120L) {
                this.lastHeal.put(player.getUUID(), now);
                player.heal(1F);
            }
        }
    }

    /**
     * Builds a Variant and registers it under the pala namespace; the returned fluid is what gets
     * assigned to the static field.
     */
    private static FlowingFluid registerFluid(String name, Supplier<Fluid> still,
            Supplier<Fluid> flowing, Supplier<LiquidBlock> block,
            Supplier<Item> bucket, boolean source) {
        return Registry.register(BuiltInRegistries.FLUID,
                Identifier.fromNamespaceAndPath("pala", name),
                new Variant(still, flowing, block, bucket, source));
    }

    /** Called from {@link PalaRegistries}: fluids, blocks, block items and buckets. */
    public static void register() {
        // The still fluid comes first because the PalaFluidBlock constructor calls its supplier
        // immediately. The other suppliers passed here are read later, after all fields are
        // filled.
        ANGELIC_WATER = registerFluid("angelic_water",
                () -> ANGELIC_WATER, () -> ANGELIC_WATER_FLOWING,
                () -> ANGELIC_WATER_BLOCK, () -> ANGELIC_WATER_BUCKET, true);
        ANGELIC_WATER_FLOWING = registerFluid("angelic_water_flowing",
                () -> ANGELIC_WATER, () -> ANGELIC_WATER_FLOWING,
                () -> ANGELIC_WATER_BLOCK, () -> ANGELIC_WATER_BUCKET, false);
        ANGELIC_WATER_BLOCK = Registry.register(BuiltInRegistries.BLOCK,
                Identifier.fromNamespaceAndPath("pala", "angelic_water"),
                new PalaFluidBlock(() -> ANGELIC_WATER, ResourceKey.create(
                        Registries.BLOCK, Identifier.fromNamespaceAndPath("pala",
                                "angelic_water")), Contact.HEAL));
        // The block item is registered but not kept in a field; only the bucket is.
        Registry.register(BuiltInRegistries.ITEM,
                Identifier.fromNamespaceAndPath("pala", "angelic_water"),
                new BlockItem(ANGELIC_WATER_BLOCK, new Item.Properties().setId(ResourceKey.create(
                        Registries.ITEM, Identifier.fromNamespaceAndPath("pala", "angelic_water")))));
        // The bucket holds the still fluid and stacks to 1.
        ANGELIC_WATER_BUCKET = Registry.register(BuiltInRegistries.ITEM,
                Identifier.fromNamespaceAndPath("pala", "angelic_water_bucket"),
                new BucketItem(ANGELIC_WATER, new Item.Properties().setId(ResourceKey.create(
                        Registries.ITEM, Identifier.fromNamespaceAndPath("pala", "angelic_water_bucket"))).stacksTo(1)));

        // Same sequence as angelic water, except the block uses HURT contact.
        FAKE_WATER = registerFluid("fake_water",
                () -> FAKE_WATER, () -> FAKE_WATER_FLOWING,
                () -> FAKE_WATER_BLOCK, () -> FAKE_WATER_BUCKET, true);
        FAKE_WATER_FLOWING = registerFluid("fake_water_flowing",
                () -> FAKE_WATER, () -> FAKE_WATER_FLOWING,
                () -> FAKE_WATER_BLOCK, () -> FAKE_WATER_BUCKET, false);
        FAKE_WATER_BLOCK = Registry.register(BuiltInRegistries.BLOCK,
                Identifier.fromNamespaceAndPath("pala", "fake_water"),
                new PalaFluidBlock(() -> FAKE_WATER, ResourceKey.create(
                        Registries.BLOCK, Identifier.fromNamespaceAndPath("pala",
                                "fake_water")), Contact.HURT));
        Registry.register(BuiltInRegistries.ITEM,
                Identifier.fromNamespaceAndPath("pala", "fake_water"),
                new BlockItem(FAKE_WATER_BLOCK, new Item.Properties().setId(ResourceKey.create(
                        Registries.ITEM, Identifier.fromNamespaceAndPath("pala", "fake_water")))));
        FAKE_WATER_BUCKET = Registry.register(BuiltInRegistries.ITEM,
                Identifier.fromNamespaceAndPath("pala", "fake_water_bucket"),
                new BucketItem(FAKE_WATER, new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM,
                                Identifier.fromNamespaceAndPath("pala", "fake_water_bucket"))).stacksTo(1)));
    }
}
