// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block plus one value per property; every call is answered by the block's behaviour. */
public class BlockState extends StateHolder<Block, BlockState> {
    /** {"Name": id, "Properties": {name: value}} like the host's saved form. */
    public static final Codec<BlockState> CODEC = Codec.of(BlockState::toTree, BlockState::fromTree);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(tag, owner); }
    public boolean is(Holder<Block> block) { return block.value() == owner; }
    public boolean isAir() { return owner.properties.isAir; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    // ---- properties read back from the block's settings
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }
    public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }
    public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(this); }
    public SoundType getSoundType() { return owner.properties.soundType; }

    /** The fixed per-column random offset of XZ/XYZ blocks (flowers, dripstone), zero otherwise. */
    public Vec3 getOffset(BlockPos pos) {
        BlockBehaviour.OffsetType type = owner.properties.offsetType;
        if (type == BlockBehaviour.OffsetType.NONE) return Vec3.ZERO;
        long seed = (long) (pos.getX() * 3129871) ^ (long) pos.getZ() * 116129781L;
        seed = seed * seed * 42317861L + seed * 11L >> 16;
        // The host clamps each horizontal offset to a per-block maximum that some blocks set below
        // 0.25; this stub never clamps, so it always spans -0.25 to 0.25, e.g. a low nibble of 15
        // gives (1 - 0.5) * 0.5 = 0.25.
        double x = ((seed & 15L) / 15.0F - 0.5) * 0.5;
        double z = ((seed >> 8 & 15L) / 15.0F - 0.5) * 0.5;
        double y = type == BlockBehaviour.OffsetType.XYZ ? ((seed >> 4 & 15L) / 15.0F - 1.0) * 0.2 : 0.0;
        return new Vec3(x, y, z);
    }
    public boolean canOcclude() { return owner.properties.canOcclude; }
    public boolean ignitedByLava() { return owner.properties.ignitedByLava; }
    public boolean liquid() { return owner.properties.liquid; }
    public boolean canBeReplaced() { return owner.properties.replaceable; }
    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }
    public boolean canBeReplaced(Fluid fluid) { return owner.canBeReplaced(this, fluid); }
    public boolean isSolid() {
        BlockBehaviour.Properties p = owner.properties;
        // The host decides solidity from the collision shape's bounds (a large enough average
        // size, or full height), not from these flags, so a thin collidable block such as a carpet
        // counts as solid here but not in the host.
        return p.forceSolidOn || !p.forceSolidOff && !p.isAir && !p.liquid && p.hasCollision && !p.replaceable;
    }
    /**
     * The host also excludes the bamboo sapling here, which this stub treats as blocking motion.
     */
    public boolean blocksMotion() { return owner != Blocks.COBWEB && isSolid(); }
    public boolean isSuffocating(BlockGetter level, BlockPos pos) { return owner.properties.isSuffocating.test(this, level, pos); }
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return owner.properties.isRedstoneConductor.test(this, level, pos); }
    public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return owner.properties.isViewBlocking.test(this, level, pos, null); }
    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) { return owner.properties.isValidSpawn.test(this, level, pos, type); }

    // ---- shapes
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(this, level, pos, ctx); }
    /** Whether the given face is a full square of the block's collision shape. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Each box is tested alone, so a face covered only jointly by several boxes is not sturdy
        // here; the host judges the combined shape.
        for (AABB b : getCollisionShape(level, pos).toAabbs()) {
            boolean covers = switch (face.getAxis()) {
                case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1 && (face == Direction.EAST ? b.maxX >= 1 : b.minX <= 0);
                case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1 && (face == Direction.UP ? b.maxY >= 1 : b.minY <= 0);
                case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1 && (face == Direction.SOUTH ? b.maxZ >= 1 : b.minZ <= 0);
            };
            if (covers) return true;
        }
        return false;
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        var boxes = getCollisionShape(level, pos).toAabbs();
        // A full cube built from more than one box fails this test, while the host compares the
        // whole shape with a unit cube.
        return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1));
    }

    // ---- behaviour
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }
    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { owner.onPlace(this, level, pos, oldState, movedByPiston); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, orientation, movedByPiston);
    }
    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) { owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston); }
    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) { owner.spawnAfterBreak(this, level, pos, tool, dropExperience); }
    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean intersects) { owner.entityInside(this, level, pos, entity, effects, intersects); }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
    public void attack(Level level, BlockPos pos, Player player) { owner.attack(this, level, pos, player); }
    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }
    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }
    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }
    public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) { return owner.getAnalogOutputSignal(this, level, pos, direction); }
    public boolean isSignalSource() { return owner.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getDirectSignal(this, level, pos, direction); }

    // ---- codec
    private Object toTree() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(owner)));
        if (!getValues().isEmpty()) {
            Map<String, Object> props = new LinkedHashMap<>();
            for (Map.Entry<Property<?>, Comparable<?>> e : getValues().entrySet()) props.put(e.getKey().getName(), name(e.getKey(), e.getValue()));
            out.put("Properties", props);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState fromTree(Object tree) {
        Map<String, Object> m = Codec.asMap(tree);
        Identifier id = Identifier.parse(String.valueOf(m.get("Name")));
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> new IllegalArgumentException("Unknown block " + id));
        BlockState state = block.defaultBlockState();
        if (m.get("Properties") instanceof Map<?, ?> props) {
            for (Map.Entry<?, ?> e : props.entrySet()) {
                Property p = block.getStateDefinition().getProperty(String.valueOf(e.getKey()));
                if (p == null) continue;
                Object v = p.getValue(String.valueOf(e.getValue())).orElse(null);
                if (v != null) state = state.setValue(p, (Comparable) v);
            }
        }
        return state;
    }
}
