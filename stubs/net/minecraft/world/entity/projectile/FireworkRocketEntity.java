// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Rocket: attached to a gliding entity it pushes it along its look; burns out after its lifetime. */
public class FireworkRocketEntity extends Projectile {
    private ItemStack item = ItemStack.EMPTY;
    private LivingEntity attachedToEntity;
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }
    public FireworkRocketEntity(Level level, ItemStack stack, LivingEntity attached) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        setOwner(attached);
        attachedToEntity = attached;
        item = stack.copy();
        setPos(attached.getX(), attached.getY(), attached.getZ());
        // Lifetime ignores the stack's flight duration; the game multiplies the first term by one
        // plus that duration.
        lifetime = 10 + getRandom().nextInt(6) + getRandom().nextInt(7);
    }
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        item = stack.copy();
        setPos(x, y, z);
        setDeltaMovement(getRandom().nextGaussian() * 0.001, 0.05, getRandom().nextGaussian() * 0.001);
        lifetime = 10 + getRandom().nextInt(6) + getRandom().nextInt(7);
    }

    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        super.tick();
        if (attachedToEntity != null) {
            if (attachedToEntity.isFallFlying()) {
                Vec3 look = attachedToEntity.getLookAngle();
                Vec3 v = attachedToEntity.getDeltaMovement();
                attachedToEntity.setDeltaMovement(v.add(look.x * 0.1 + (look.x * 1.5 - v.x) * 0.5, look.y * 0.1 + (look.y * 1.5 - v.y) * 0.5, look.z * 0.1 + (look.z * 1.5 - v.z) * 0.5));
            }
            setPos(attachedToEntity.position());
        } else {
            setPos(position().add(getDeltaMovement()));
        }
        // At end of life this stub only discards; the game's rocket explodes first.
        if (++life > lifetime && !level().isClientSide()) discard();
    }
}
