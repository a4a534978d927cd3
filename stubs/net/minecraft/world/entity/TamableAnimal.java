// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
    private boolean tame;
    private EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }
    /**
     * The applyTamingSideEffects flag is ignored here; in the game, true also runs the animal's
     * taming side effects, such as a wolf's higher health.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; }
    public void tame(net.minecraft.world.entity.player.Player player) { setTame(true, true); setOwner(player); }
    public void setOwner(LivingEntity owner) { this.owner = owner == null ? null : EntityReference.of(owner); }
    @Override public EntityReference<LivingEntity> getOwnerReference() { return owner; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tame);
        if (owner != null) output.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner.getUUID());
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tame = input.getBooleanOr("Tame", false);
        owner = input.read("Owner", net.minecraft.core.UUIDUtil.CODEC).map(EntityReference::<LivingEntity>of).orElse(null);
    }
}
