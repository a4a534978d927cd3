// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractHorse extends net.minecraft.world.entity.animal.Animal implements net.minecraft.world.entity.OwnableEntity {
    protected SimpleContainer inventory = new SimpleContainer(2);
    private boolean tamed;
    private EntityReference<LivingEntity> owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public void setOwner(LivingEntity owner) { this.owner = owner == null ? null : EntityReference.of(owner); }
    @Override public EntityReference<LivingEntity> getOwnerReference() { return owner; }
    @Override protected boolean canAddPassenger(net.minecraft.world.entity.Entity passenger) { return !isVehicle(); }

    /** A tamed adult horse used with an empty hand takes the player as its rider. */
    @Override protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Untamed horses refuse riders here; in the game a player can mount an untamed adult,
        // which is how taming happens, and sneak-use on a tamed one opens its inventory.
        if (isVehicle() || !isTamed() || isBaby() || !player.getItemInHand(hand).isEmpty()) return super.mobInteract(player, hand);
        if (!level().isClientSide()) player.startRiding(this);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    /** The inventory key while riding (or sneak-use): tamed horses open their screen for the rider. */
    public void openCustomInventoryScreen(Player player) {
        if (!level().isClientSide() && (!isVehicle() || hasPassenger(player)) && isTamed()) player.openHorseInventory(this, inventory);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tamed);
        if (owner != null) output.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner.getUUID());
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tamed = input.getBooleanOr("Tame", false);
        owner = input.read("Owner", net.minecraft.core.UUIDUtil.CODEC).map(EntityReference::<LivingEntity>of).orElse(null);
    }
}
