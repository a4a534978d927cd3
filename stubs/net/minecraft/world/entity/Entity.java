// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements net.fabricmc.fabric.api.attachment.v1.AttachmentTarget {
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int invulnerableTime;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    public boolean syncVelocity, noPhysics;
    public int tickCount;
    public double fallDistance;
    protected boolean onGround, wasTouchingWater;
    private boolean shiftKeyDown, sprinting, invisible, noGravity, silent, invulnerable, glowingTag, customNameVisible, wasInLava;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private Entity vehicle;
    private List<Entity> passengers = List.of();
    private RemovalReason removalReason;
    private int remainingFireTicks, ticksFrozen, airSupply = 300, portalCooldown;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }

    // position / rotation
    public Vec3 position() { return position; }
    public Vec3 getPosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ())); }
    public BlockPos blockPosition() { return blockPosition; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double heightScale) { return getY() + getBbHeight() * heightScale; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public double getEyeY() { return getY() + eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + eyeHeight, Mth.lerp(partialTick, zo, getZ())); }
    public Vec3 getRopeHoldPosition(float partialTick) { return getPosition(partialTick).add(0, eyeHeight * 0.7, 0); }
    public BlockState getInBlockState() { return level.getBlockState(blockPosition); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPos() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setOldPos(); setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot; }
    public void snapTo(double x, double y, double z) { setPos(x, y, z); setOldPos(); }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void snapTo(BlockPos pos, float yRot, float xRot) { snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void absSnapTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { snapTo(x, y, z, getYRot(), getXRot()); checkGroundBelow(); }

    /**
     * The relatives set and setCamera are ignored in this stub. The host uses relatives to keep
     * chosen coordinates, rotations or motion relative to the entity's own.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        return teleport(new TeleportTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, TeleportTransition.DO_NOTHING)) != null;
    }

    /** Same level: moves in place. Another level: a player object moves over; other entities are copied into the new level. */
    public Entity teleport(TeleportTransition t) {
        ServerLevel to = t.newLevel();
        double x = t.position().x, y = t.position().y, z = t.position().z;
        float yr = t.yRot(), xr = t.xRot();
        Entity moved = this;
        if (to != level && level instanceof ServerLevel from) {
            if (isPassenger()) stopRiding();
            // Passengers are dropped before a move to another level here. The host teleports each
            // passenger along and seats it on the moved entity again.
            ejectPassengers();
            if (this instanceof net.minecraft.server.level.ServerPlayer player) {
                from.removePlayerImmediately(player, RemovalReason.CHANGED_DIMENSION);
                unsetRemoved();
                setLevel(to);
                snapTo(x, y, z, yr, xr);
                to.addDuringTeleport(player);
            } else {
                moved = type.create(to, EntitySpawnReason.DIMENSION_TRAVEL);
                if (moved == null) return null;
                moved.restoreFrom(this);
                moved.snapTo(x, y, z, yr, xr);
                setRemoved(RemovalReason.CHANGED_DIMENSION);
                to.addDuringTeleport(moved);
            }
        } else {
            snapTo(x, y, z, yr, xr);
            setYHeadRot(yr);
        }
        moved.setDeltaMovement(t.deltaMovement());
        moved.resetFallDistance();
        moved.checkGroundBelow();
        t.postTeleportTransition().onTransition(moved);
        return moved;
    }
    public void restoreFrom(Entity old) {
        var out = net.minecraft.world.level.storage.TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, old.registryAccess());
        old.saveWithoutId(out);
        load(net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, old.registryAccess(), out.buildResult()));
        portalCooldown = old.portalCooldown;
    }

    public float getYRot() { return yRot; }
    public float getYRot(float partialTick) { return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getXRot() { return xRot; }
    public float getXRot(float partialTick) { return partialTick == 1.0f ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Mth.clamp(xRot % 360.0f, -90.0f, 90.0f); }
    /** A mouse turn: 0.15 degree per unit of movement, applied at once (old rotation included). */
    public void turn(double yRot, double xRot) { setYRot(getYRot() + (float) yRot * 0.15F); setXRot(getXRot() + (float) xRot * 0.15F); yRotO = this.yRot; xRotO = this.xRot; }
    public float getYHeadRot() { return 0.0f; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getPreciseBodyRotation(float partialTick) { return getYRot(partialTick); }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * (float) (Math.PI / 180.0), y = -yRot * (float) (Math.PI / 180.0);
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    // motion
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); syncVelocity = true; }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public Vec3 getKnownMovement() { return deltaMovement; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /** Placed by a login or a teleport: on the ground when the block under the feet has a collision shape. */
    public void checkGroundBelow() {
        BlockPos below = BlockPos.containing(getX(), getY() - 1.0E-3, getZ());
        onGround = !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
    }
    public void resetFallDistance() { fallDistance = 0.0; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    // distances
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(double x, double y, double z) { double dx = getX() - x, dy = getY() - y, dz = getZ() - z; return dx * dx + dy * dy + dz * dz; }
    public boolean closerThan(Entity other, double dist) { return distanceToSqr(other) < dist * dist; }
    public boolean shouldRender(double x, double y, double z) { double dx = getX() - x, dy = getY() - y, dz = getZ() - z; return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz); }
    public boolean shouldRenderAtSqrDistance(double d) { double s = getBoundingBox().getSize() * 64.0; if (Double.isNaN(s)) s = 64.0; return d < s * s; }

    // dimensions
    public final AABB getBoundingBox() { return bb; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public final float getEyeHeight() { return eyeHeight; }
    public final float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public EntityAttachments getAttachments() { return dimensions.attachments(); }
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        bb = dimensions.makeBoundingBox(getX(), getY(), getZ());
    }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }

    // flags
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public boolean isDiscrete() { return isShiftKeyDown(); }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean v) { silent = v; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isAttackable() { return true; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0f)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // tags
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // names
    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getTypeName() { return type.getDescription(); }
    /**
     * Returns the plain name in this stub. The host formats it with the entity's team and attaches
     * hover and insertion data.
     */
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getStringUUID(); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void sendSystemMessage(Component message) {}

    // removal
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * The level is not told of the removal here. The host also notifies the entity's level
     * callback, which takes it out of the level's entity tracking.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }
    public void unsetRemoved() { removalReason = null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }
    /**
     * Returns false, so an entity type that does not override this ignores all damage in this
     * stub. In the host this method is abstract and every entity type supplies its own.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public final boolean hurtOrSimulate(DamageSource source, float amount) { return level instanceof ServerLevel sl ? hurtServer(sl, source, amount) : false; }
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        igniteForSeconds(8.0f);
        hurtServer(level, damageSources().lightningBolt(), 5.0f);
    }
    /**
     * The host also counts creative-player sources, fire damage to fire-immune types and fall
     * damage to fall-immune types as harmless. This stub checks only removal and the invulnerable
     * flag.
     */
    public boolean isInvulnerableToBase(DamageSource source) { return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY); }

    // riding
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!level.isClientSide() && !vehicle.type.canSerialize()) return false;
        for (Entity e = vehicle.vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void addPassenger(Entity passenger) {
        List<Entity> list = new ArrayList<>(passengers);
        list.add(passenger);
        passengers = List.copyOf(list);
    }
    protected void removePassenger(Entity passenger) {
        List<Entity> list = new ArrayList<>(passengers);
        list.remove(passenger);
        passengers = List.copyOf(list);
    }
    public void removeVehicle() {
        if (vehicle != null) { Entity v = vehicle; vehicle = null; v.removePassenger(this); }
    }
    public void stopRiding() { removeVehicle(); }
    public void ejectPassengers() { for (Entity p : new ArrayList<>(passengers)) p.stopRiding(); }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public List<Entity> getPassengers() { return passengers; }
    public java.util.stream.Stream<Entity> getSelfAndPassengers() { return java.util.stream.Stream.concat(java.util.stream.Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers)); }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean hasPassenger(Predicate<Entity> test) { for (Entity p : passengers) if (test.test(p)) return true; return false; }
    public Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        Vec3 p = dimensions.attachments().getNullable(EntityAttachment.PASSENGER, passengers.indexOf(passenger) < 0 ? 0 : passengers.indexOf(passenger), getYRot());
        return p == null ? new Vec3(0, dimensions.height(), 0) : p;
    }
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            Vec3 p = getPassengerRidingPosition(passenger);
            Vec3 v = passenger.getVehicleAttachmentPoint(this);
            passenger.setPos(p.x - v.x, p.y - v.y, p.z - v.z);
        }
    }
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        Vec3 v = getAttachments().getNullable(EntityAttachment.VEHICLE, 0, getYRot());
        return v == null ? Vec3.ZERO : v;
    }
    public Vec3 getPassengerRidingPosition(Entity passenger) { return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0f)); }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, Vec3 location) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** A player's bounding box touched this entity (items, orbs and arrows react). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {}

    // world interaction
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    /**
     * Both sound methods do nothing in this stub. The host plays the sound at the entity's
     * position unless it is silent.
     */
    public void playSound(SoundEvent sound) {}
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0f); }
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        var item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ticking
    public void tick() { baseTick(); }
    /** A passenger's tick: still, ticked, then placed on its vehicle again. */
    public void rideTick() { setDeltaMovement(Vec3.ZERO); tick(); if (isPassenger()) getVehicle().positionRider(this); }

    /** Each block the bounding box is in gets entityInside, as the host does every tick. */
    protected void applyEffectsFromBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState s = level.getBlockState(p);
            // InsideBlockEffectApplier.NOOP drops whatever the block asks to apply, such as
            // setting the entity on fire or putting it out. The host gathers these requests and
            // applies them after visiting the blocks.
            if (!s.isAir()) s.entityInside(level, p.immutable(), this, InsideBlockEffectApplier.NOOP, true);
            if (isRemoved()) return;
        }
    }
    /**
     * Water and lava come only from the fluid in the block at the feet, with no fluid pushing.
     * Burning only counts down and never hurts. The host damages a burning entity that is not fire
     * immune and also handles freezing and portal travel.
     */
    public void baseTick() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
        yRotO = yRot; xRotO = xRot;
        if (level != null) {
            var fluid = level.getFluidState(blockPosition);
            wasTouchingWater = fluid.is(net.minecraft.tags.FluidTags.WATER);
            wasInLava = fluid.is(net.minecraft.tags.FluidTags.LAVA);
            if (wasTouchingWater) { clearFire(); resetFallDistance(); }
            if (level instanceof net.minecraft.server.level.ServerLevel && !isRemoved()) applyEffectsFromBlocks();
        }
        if (portalCooldown > 0) portalCooldown--;
        if (remainingFireTicks > 0) remainingFireTicks--;
        tickCount++;
    }

    // persistence
    public boolean save(ValueOutput output) {
        if (isRemoved() && !removalReason.shouldSave() || isPassenger() || !type.canSerialize()) return false;
        output.putString("id", type.builtInRegistryHolder().key().identifier().toString());
        saveWithoutId(output);
        return true;
    }
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(getX(), getY(), getZ()));
        output.store("Motion", Codec.DOUBLE.listOf(), List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(getYRot(), getXRot()));
        output.putDouble("fall_distance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("Air", airSupply);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.putInt("PortalCooldown", portalCooldown);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.storeNullable("CustomName", ComponentSerialization.CODEC, customName);
        if (customNameVisible) output.putBoolean("CustomNameVisible", true);
        if (silent) output.putBoolean("Silent", true);
        if (noGravity) output.putBoolean("NoGravity", true);
        if (glowingTag) output.putBoolean("Glowing", true);
        if (invisible) output.putBoolean("Invisible", true);
        if (ticksFrozen > 0) output.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) output.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
        addAdditionalSaveData(output);
        if (isVehicle()) {
            ValueOutput.ValueOutputList list = output.childrenList("Passengers");
            for (Entity p : passengers) {
                ValueOutput child = list.addChild();
                if (!p.saveAsPassenger(child)) list.discardLast();
            }
        }
    }
    public boolean saveAsPassenger(ValueOutput output) {
        if (isRemoved() && !removalReason.shouldSave() || !type.canSerialize()) return false;
        output.putString("id", type.builtInRegistryHolder().key().identifier().toString());
        saveWithoutId(output);
        return true;
    }
    /**
     * Position, motion and rotation are read without checks. The host throws on a non-finite
     * position or rotation and zeroes any motion component larger than 10 in size.
     */
    public void load(ValueInput input) {
        List<Double> pos = input.read("Pos", Codec.DOUBLE.listOf()).orElse(List.of(0.0, 0.0, 0.0));
        List<Double> motion = input.read("Motion", Codec.DOUBLE.listOf()).orElse(List.of(0.0, 0.0, 0.0));
        List<Float> rot = input.read("Rotation", Codec.FLOAT.listOf()).orElse(List.of(0.0f, 0.0f));
        setDeltaMovement(motion.get(0), motion.get(1), motion.get(2));
        snapTo(pos.get(0), pos.get(1), pos.get(2), rot.get(0), rot.get(1));
        setYHeadRot(rot.get(0));
        setYBodyRot(rot.get(0));
        fallDistance = input.getDoubleOr("fall_distance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        airSupply = input.getIntOr("Air", getMaxAirSupply());
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        portalCooldown = input.getIntOr("PortalCooldown", 0);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(u -> uuid = u);
        customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        silent = input.getBooleanOr("Silent", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        glowingTag = input.getBooleanOr("Glowing", false);
        invisible = input.getBooleanOr("Invisible", false);
        ticksFrozen = input.getIntOr("TicksFrozen", 0);
        tags.clear();
        input.read("Tags", Codec.STRING.listOf()).ifPresent(tags::addAll);
        readAdditionalSaveData(input);
    }
    protected void addAdditionalSaveData(ValueOutput output) {}
    protected void readAdditionalSaveData(ValueInput input) {}
}
