// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.Fluid;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final EnderDragonFight dragonFight;
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private long tickSeq;

    private record ScheduledTick(BlockPos pos, Object type, long trigger, long seq) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dragonFight = dimension == END ? new EnderDragonFight(this, BlockPos.ZERO) : null;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public EnderDragonFight getDragonFight() { return dragonFight; }
    public RecipeManager recipeAccess() { return server.getRecipeManager(); }
    /**
     * Always an empty set here, whereas the game returns the world's enabled feature flags.
     */
    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.of(); }
    public net.minecraft.server.ServerTickRateManager tickRateManager() { return server.tickRateManager(); }

    public void setDayTime(long time) { this.dayTime = time; }

    /**
     * clearTime and weatherTime are ignored and rain and thunder jump straight to full or none,
     * whereas the game stores the durations in the level data and fades the levels over time.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.rainLevel = raining ? 1.0F : 0.0F;
        this.thunderLevel = thundering ? 1.0F : 0.0F;
    }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() { return (List<ServerPlayer>) (List<?>) liveEntities().stream().filter(e -> e instanceof ServerPlayer).toList(); }

    public Iterable<Entity> getAllEntities() { return liveEntities(); }

    /** Fires ServerEntityEvents.ENTITY_LOAD after the entity joined the level. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        if (dragonFight != null && entity instanceof EnderDragon dragon) dragonFight.updateDragon(dragon);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (entity.getSelfAndPassengers().anyMatch(e -> getEntity(e.getUUID()) != null)) return false;
        entity.getSelfAndPassengers().forEach(this::addFreshEntity);
        return true;
    }

    /** A player joining (or respawning in) this level; no add-entity hooks run. */
    public void addNewPlayer(ServerPlayer player) {
        if (super.addFreshEntity(player)) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, this);
    }

    /** An entity arriving from another level. */
    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer p) addNewPlayer(p); else addFreshEntity(entity);
    }

    /**
     * The reason is ignored and the player is not marked removed; the game calls remove with the
     * reason on the player.
     */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { removeEntityFromList(player); }

    /**
     * Nothing is sent and 0 is returned, whereas the game sends the particles to nearby players
     * and returns how many received them.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    public <T extends ParticleOptions> int sendParticles(T type, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    // ---- ticking
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { schedule(pos, block, delay); }
    @Override public void scheduleTick(BlockPos pos, Fluid fluid, int delay) { schedule(pos, fluid, delay); }

    private void schedule(BlockPos pos, Object type, int delay) {
        BlockPos p = pos.immutable();
        for (ScheduledTick t : scheduled) if (t.pos.equals(p) && t.type == type) return;
        scheduled.add(new ScheduledTick(p, type, gameTime + delay, tickSeq++));
    }

    /** One game tick: time, due scheduled ticks, random ticks near players, entities, then block-entity tickers. */
    public void tick() {
        gameTime++;
        dayTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick t : scheduled) if (t.trigger <= gameTime) due.add(t);
        scheduled.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::trigger).thenComparingLong(ScheduledTick::seq));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos);
            // Due fluid ticks are dropped without running, whereas the game ticks the fluid at
            // that position.
            if (t.type instanceof Block b && state.is(b)) state.tick(this, t.pos, random);
        }
        int speed = getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        DistanceManager distances = chunkSource.chunkMap.getDistanceManager();
        List<Long> ticking = new ArrayList<>();
        distances.forEachEntityTickingChunk(packed -> { if (distances.inBlockTickingRange(packed)) ticking.add(packed); });
        for (long packed : ticking) tickChunk(getChunk(ChunkPos.getX(packed), ChunkPos.getZ(packed)), speed);
        for (Entity e : liveEntities()) if (!e.isRemoved() && !e.isPassenger()) { e.tick(); tickPassengers(e); }
        // A velocity marked for sync is sent to the level's players (the entity itself included), as the entity tracker does.
        for (Entity e : liveEntities()) {
            if (!e.syncVelocity) continue;
            e.syncVelocity = false;
            var packet = new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(e);
            for (ServerPlayer p : players()) p.connection.send(packet);
        }
        for (BlockEntity be : blockEntitiesIn(null).values()) tickBlockEntity(be);
    }

    /** Each passenger ticks after its vehicle (rideTick), then its own passengers; one that left is let off. */
    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p.isRemoved() || p.getVehicle() != vehicle) p.stopRiding();
            else { p.rideTick(); tickPassengers(p); }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity be) {
        if (be.isRemoved()) return;
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock eb)) return;
        BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    /** Random ticks for one chunk: each stored block is picked with the chance of randomTickSpeed draws in its 16x16x16 section. */
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
        if (randomTickSpeed <= 0) return;
        for (BlockPos pos : storedBlocks(chunk.getPos())) {
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed) state.randomTick(this, pos, random);
        }
    }
}
