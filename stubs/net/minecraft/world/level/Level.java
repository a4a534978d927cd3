// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A plain world: blocks and block entities in maps keyed by BlockPos.asLong (absent = air), entities in a list. */
public abstract class Level implements LevelAccessor {
    /**
     * Keeps the whole world in memory, with no chunk loading, light engine or network sync. A
     * block change runs removal, placement and neighbour hooks straight on the stored states, and
     * lighting and darkness come from simple formulas rather than the game's simulation.
     */
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final DimensionType dimensionType;
    protected final RandomSource random = RandomSource.create();
    final Map<Long, BlockState> blocks = new HashMap<>();
    final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private LevelData.RespawnData respawnData;
    private DamageSources damageSources;
    /** Every explode() call, kept for inspection; explosions do no damage in the stand-in. */
    public final List<ExplosionRecord> explosions = new ArrayList<>();

    public record ExplosionRecord(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {}

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.dimensionType = dimension == NETHER ? DimensionType.NETHER : dimension == END ? DimensionType.END : DimensionType.OVERWORLD;
    }

    // ---- identity
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return clientSide; }
    @Override public RegistryAccess registryAccess() { return RegistryAccess.STANDIN; }
    @Override public RandomSource getRandom() { return random; }
    @Override public MinecraftServer getServer() { return null; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public GameRules getGameRules() { return gameRules; }
    /**
     * Every position gets the same fixed difficulty instance, whereas the game derives it from the
     * world difficulty, the time of day and how long the chunk has been inhabited.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(1.5F); }
    /**
     * Every position reports plains, whatever the dimension.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return PLAINS; }

    private static final Holder<Biome> PLAINS = new Holder<>() {
        @Override public Biome value() { return Biome.PLAINS; }
        @Override public java.util.Optional<ResourceKey<Biome>> unwrapKey() { return java.util.Optional.of(net.minecraft.world.level.biome.Biomes.PLAINS); }
    };

    // ---- height
    @Override public int getMinY() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    // ---- time & weather
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public long getOverworldClockTime() { return dayTime; }
    /**
     * Darkness here is a fixed night window from 13000 to 23000 ticks, or thunder, so getSkyDarken
     * jumps between 0 and 11; the game computes sky darkening gradually from the sun angle, rain
     * and thunder.
     */
    public boolean isDarkOutside() { long t = dayTime % 24000L; return t >= 13000L && t < 23000L || isThundering(); }
    public int getSkyDarken() { return isDarkOutside() ? 11 : 0; }
    /**
     * The partial tick is ignored, so no interpolation between the previous and current tick
     * happens as in the game.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }
    public float getThunderLevel(float partialTick) { return thunderLevel * getRainLevel(partialTick); }
    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }
    public boolean isThundering() { return getThunderLevel(1.0F) > 0.9F; }

    // ---- blocks
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos.asLong());
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos.asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean blockChanged = old.getBlock() != state.getBlock();
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockEntity oldBe = blockEntities.get(key);
        if (blockChanged && oldBe != null && !clientSide && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) {
            oldBe.preRemoveSideEffects(pos, old);
        }
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        if (oldBe != null && (blockChanged || !state.hasBlockEntity())) {
            blockEntities.remove(key);
            oldBe.setRemoved();
        }
        if (blockChanged && this instanceof ServerLevel sl) old.affectNeighborsAfterRemoval(sl, pos, moved);
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) {
                    be.setLevel(this);
                    blockEntities.put(key, be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        if (!clientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) state.onPlace(this, pos, old, moved);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, block, null, false);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, Orientation orientation) {
        getBlockState(pos).handleNeighborChanged(this, pos, block, orientation, false);
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState ns = getBlockState(n);
            if (ns.isAir()) continue;
            BlockState updated = ns.updateShape(this, this, n, d.getOpposite(), pos, state, random);
            if (updated != ns) Block.updateOrDestroy(ns, updated, this, n, flags, recursionLeft);
        }
    }

    @Override public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (dropBlock && this instanceof ServerLevel sl) {
            Block.dropResources(state, sl, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    // ---- scheduled ticks (run by ServerLevel.tick)
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {}
    @Override public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}

    // ---- redstone
    public int getSignal(BlockPos pos, Direction dir) {
        BlockState s = getBlockState(pos);
        int own = s.getSignal(this, pos, dir);
        return s.isRedstoneConductor(this, pos) ? Math.max(own, getDirectSignalTo(pos)) : own;
    }

    public int getDirectSignalTo(BlockPos pos) {
        int max = 0;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            max = Math.max(max, getBlockState(n).getDirectSignal(this, n, d));
        }
        return max;
    }

    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    public int getBestNeighborSignal(BlockPos pos) {
        int max = 0;
        for (Direction d : Direction.values()) max = Math.max(max, getSignal(pos.relative(d), d));
        return max;
    }

    // ---- chunks, height maps, light
    @Override public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    @Override public boolean hasChunk(int x, int z) { return true; }

    /** Block entities whose position lies in the given chunk (all of them for null). */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockPos p = be.getBlockPos();
            if (!be.isRemoved() && (chunk == null || p.getX() >> 4 == chunk.x() && p.getZ() >> 4 == chunk.z())) out.put(p, be);
        }
        return out;
    }

    /** Positions of stored (non-air) blocks, optionally limited to one chunk. */
    public List<BlockPos> storedBlocks(ChunkPos chunk) {
        List<BlockPos> out = new ArrayList<>();
        for (long key : new ArrayList<>(blocks.keySet())) {
            BlockPos p = BlockPos.of(key);
            if (chunk == null || p.getX() >> 4 == chunk.x() && p.getZ() >> 4 == chunk.z()) out.add(p);
        }
        return out;
    }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinY() - 1;
        for (long key : blocks.keySet()) {
            BlockPos p = BlockPos.of(key);
            if (p.getX() == x && p.getZ() == z && p.getY() > top && type.isOpaque().test(blocks.get(key))) top = p.getY();
        }
        return top + 1;
    }

    /**
     * Nothing blocks light here. Sky light is 15 or 0 by whether any occluding block sits above in
     * the column, and block light falls off by Manhattan distance even through walls, whereas the
     * game spreads light and stops it at opaque blocks.
     */
    @Override public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (!dimensionType.hasSkyLight()) return 0;
            for (long key : blocks.keySet()) {
                BlockPos p = BlockPos.of(key);
                if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && blocks.get(key).canOcclude()) return 0;
            }
            return 15;
        }
        int best = 0;
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            int emission = e.getValue().getLightEmission();
            if (emission <= best) continue;
            BlockPos p = BlockPos.of(e.getKey());
            int dist = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
            best = Math.max(best, emission - dist);
        }
        return best;
    }

    @Override public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    // ---- collision & ray casts
    @Override public boolean containsAnyLiquid(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (!getFluidState(p).isEmpty()) return true;
        }
        return false;
    }

    @Override public boolean noCollision(Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            VoxelShape shape = getBlockState(p).getCollisionShape(this, p, ctx);
            for (AABB b : shape.toAabbs()) if (b.move(p).intersects(box)) return false;
        }
        return true;
    }

    /** No entity that blocks building overlaps the state's collision shape at pos (items and orbs never block). */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext ctx) {
        for (AABB b : state.getCollisionShape(this, pos, ctx).toAabbs()) {
            for (Entity e : getEntities(null, b.move(pos))) {
                if (!(e instanceof net.minecraft.world.entity.item.ItemEntity) && !(e instanceof net.minecraft.world.entity.ExperienceOrb) && !e.isSpectator()) return false;
            }
        }
        return true;
    }

    /** Walks the grid cells along the segment and returns the first shape the ray enters. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        double len = d.length();
        // The segment is sampled eight times per block of length rather than walked cell by cell
        // as in the game, so a ray that crosses a block's corner for less than one eighth of a
        // block between two samples can pass through it.
        int steps = (int) Math.ceil(len * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.lerp(to, (double) i / steps);
            BlockPos cell = BlockPos.containing(at.x, at.y, at.z);
            if (cell.equals(last)) continue;
            last = cell;
            BlockHitResult best = null;
            double bestDist = Double.MAX_VALUE;
            List<AABB> boxes = new ArrayList<>(ctx.getBlockShape(getBlockState(cell), this, cell).toAabbs());
            boxes.addAll(ctx.getFluidShape(getFluidState(cell), this, cell).toAabbs());
            for (AABB b : boxes) {
                AABB moved = b.move(cell);
                var hit = moved.clip(from, to);
                if (hit.isPresent() && hit.get().distanceToSqr(from) < bestDist) {
                    bestDist = hit.get().distanceToSqr(from);
                    best = new BlockHitResult(hit.get(), face(moved, hit.get(), d), cell, moved.contains(from));
                }
            }
            if (best != null) return best;
        }
        return BlockHitResult.miss(to, nearest(d.reverse()), BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction face(AABB box, Vec3 hit, Vec3 dir) {
        double e = 1.0E-7;
        if (Math.abs(hit.x - box.minX) < e && dir.x > 0) return Direction.WEST;
        if (Math.abs(hit.x - box.maxX) < e && dir.x < 0) return Direction.EAST;
        if (Math.abs(hit.y - box.minY) < e && dir.y > 0) return Direction.DOWN;
        if (Math.abs(hit.y - box.maxY) < e && dir.y < 0) return Direction.UP;
        if (Math.abs(hit.z - box.minZ) < e && dir.z > 0) return Direction.NORTH;
        if (Math.abs(hit.z - box.maxZ) < e && dir.z < 0) return Direction.SOUTH;
        return nearest(dir.reverse());
    }

    private static Direction nearest(Vec3 v) {
        double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
        if (ay >= ax && ay >= az) return v.y >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return v.x >= 0 ? Direction.EAST : Direction.WEST;
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities
    /** Adds the entity to this level (the entity's level becomes this one). */
    @Override public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level's list (after it was removed or moved to another level). */
    public void removeEntityFromList(Entity entity) { entities.remove(entity); }

    protected List<Entity> liveEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return new ArrayList<>(entities);
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public Entity getEntity(UUID id) {
        if (id == null) return null;
        for (Entity e : liveEntities()) if (id.equals(e.getUUID())) return e;
        return null;
    }

    public Entity getEntity(int id) {
        for (Entity e : liveEntities()) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public Player getNearestPlayer(Entity from, double maxDistance) {
        return getNearestPlayer(from.getX(), from.getY(), from.getZ(), maxDistance, p -> p != from);
    }

    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player best = null;
        double bestDist = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            if (p.isSpectator() || !filter.test(p)) continue;
            double dist = p.distanceToSqr(x, y, z);
            if (dist < bestDist) { bestDist = dist; best = p; }
        }
        return best;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {}

    // ---- effects that draw or play nothing in the stand-in
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explosions.add(new ExplosionRecord(source, x, y, z, radius, interaction));
    }

    @Override public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    @Override public void levelEvent(Entity except, int type, BlockPos pos, int data) {}
    @Override public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {}
    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {}

    public LevelData.RespawnData getRespawnData() {
        // Without stored respawn data this gives (0, 64, 0) in the overworld and (0, 0, 0) in
        // other dimensions, where the game reads the world's saved spawn point.
        return respawnData != null ? respawnData : LevelData.RespawnData.of(dimension, new BlockPos(0, dimension == OVERWORLD ? 64 : 0, 0), 0.0F, 0.0F);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.identifier() + "]"; }
}
