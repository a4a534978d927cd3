// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.item;

import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Ground item: ages, merges with neighbours (tick → mergeWithNeighbours) and is picked up through playerTouch. No physics. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000, INFINITE_PICKUP_DELAY = 32767, INFINITE_LIFETIME = -32768;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setOldPos();
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public int getAge() { return age; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setUnlimitedLifetime() { age = INFINITE_LIFETIME; }
    public void setTarget(UUID target) { this.target = target; }
    public void setThrower(Entity thrower) { this.thrower = thrower == null ? null : thrower.getUUID(); }
    public Entity getOwner() { return thrower == null || level() == null ? null : level().getEntity(thrower); }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : item.getHoverName();
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) { discard(); return; }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        boolean moved = Mth.floor(xo) != Mth.floor(getX()) || Mth.floor(yo) != Mth.floor(getY()) || Mth.floor(zo) != Mth.floor(getZ());
        if (tickCount % (moved ? 2 : 40) == 0 && !level().isClientSide() && isMergable()) mergeWithNeighbours();
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide() && age >= LIFETIME) discard();
    }

    private void mergeWithNeighbours() {
        if (!isMergable()) return;
        for (ItemEntity other : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(0.5, 0.0, 0.5), e -> e != this && e.isMergable())) {
            if (other.isMergable()) {
                tryToMerge(other);
                if (isRemoved()) break;
            }
        }
    }

    private boolean isMergable() {
        return isAlive() && pickupDelay != INFINITE_PICKUP_DELAY && age != INFINITE_LIFETIME && age < LIFETIME && item.getCount() < item.getMaxStackSize();
    }

    private void tryToMerge(ItemEntity other) {
        if (!Objects.equals(target, other.target) || !areMergable(item, other.item)) return;
        if (other.item.getCount() < item.getCount()) merge(this, item, other, other.item);
        else merge(other, other.item, this, item);
    }

    public static boolean areMergable(ItemStack a, ItemStack b) {
        return b.getCount() + a.getCount() <= b.getMaxStackSize() && ItemStack.isSameItemSameComponents(a, b);
    }

    public static ItemStack merge(ItemStack dest, ItemStack src, int max) {
        int moved = Math.min(Math.min(dest.getMaxStackSize(), max) - dest.getCount(), src.getCount());
        ItemStack result = dest.copyWithCount(dest.getCount() + moved);
        src.shrink(moved);
        return result;
    }

    private static void merge(ItemEntity dest, ItemStack destStack, ItemEntity src, ItemStack srcStack) {
        dest.setItem(merge(destStack, srcStack, 64));
        dest.pickupDelay = Math.max(dest.pickupDelay, src.pickupDelay);
        dest.age = Math.min(dest.age, src.age);
        if (srcStack.isEmpty()) src.discard();
    }

    /** A player walking into the item: into the inventory when the delay is over and the target (if any) matches. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide()) return;
        ItemStack stack = getItem();
        int count = stack.getCount();
        if (pickupDelay == 0 && (target == null || target.equals(player.getUUID())) && player.getInventory().add(stack)) {
            player.take(this, count);
            if (stack.isEmpty()) {
                discard();
                stack.setCount(count);
            }
            // The game also adds the count to the player's picked-up statistic for this item
            // before this call.
            player.onItemPickup(this);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The game also refuses damage the item itself resists, such as fire for netherite items
        // or explosions for a nether star; here only the entity's invulnerability is checked.
        if (isInvulnerableTo(level, source)) return false;
        health = (int) (health - amount);
        if (health <= 0) discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Health", health);
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (thrower != null) output.store("Thrower", UUIDUtil.CODEC, thrower);
        if (target != null) output.store("Owner", UUIDUtil.CODEC, target);
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getIntOr("Health", 5);
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        thrower = input.read("Thrower", UUIDUtil.CODEC).orElse(null);
        target = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (item.isEmpty()) discard();
    }
}
