// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies in a straight line per tick (gravity and drag only), hitting the first entity or block on its path. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    private ItemStack firedFromWeapon;
    protected boolean inGround;
    private boolean crit;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, ItemStack weapon) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOldPos();
        setOwner(owner);
        pickupItemStack = pickup.copy();
        firedFromWeapon = weapon == null ? null : weapon.copy();
    }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup, ItemStack weapon) {
        this(type, level);
        setPos(x, y, z);
        setOldPos();
        pickupItemStack = pickup.copy();
        firedFromWeapon = weapon == null ? null : weapon.copy();
    }

    public ItemStack getPickupItemStackOrigin() { return pickupItemStack; }
    public void setBaseDamage(double damage) { baseDamage = damage; }
    public void setCritArrow(boolean crit) { this.crit = crit; }

    @Override
    public void tick() {
        super.tick();
        // An arrow stuck in a block does nothing more here: it never falls when the block goes and
        // never despawns, unlike the game's arrow, which despawns after 1200 ticks in the ground.
        if (inGround) return;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        EntityHitResult entityHit = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity)) {
            var clip = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (clip.isPresent() && from.distanceToSqr(clip.get()) < best) {
                best = from.distanceToSqr(clip.get());
                entityHit = new EntityHitResult(e, clip.get());
            }
        }
        if (entityHit != null) { onHit(entityHit); if (isRemoved()) return; }
        else if (block.getType() != HitResult.Type.MISS) { onHit(block); }
        if (!inGround) {
            setPos(to);
            // Drag is 0.99 even under water; the game slows arrows in water with 0.6.
            setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -0.05, 0.0));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        int damage = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (crit) damage = (int) Math.min((long) getRandom().nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (target.hurtOrSimulate(source, damage)) {
            if (target instanceof LivingEntity living) doPostHurtEffects(living);
            // Always discards after a hit; the game keeps piercing arrows flying.
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation());
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    protected void doPostHurtEffects(LivingEntity target) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The crit flag and the firing weapon are not saved here, though the game stores both.
        output.putDouble("damage", baseDamage);
        output.putBoolean("inGround", inGround);
        if (!pickupItemStack.isEmpty()) output.store("item", ItemStack.CODEC, pickupItemStack);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        baseDamage = input.getDoubleOr("damage", 2.0);
        inGround = input.getBooleanOr("inGround", false);
        pickupItemStack = input.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
