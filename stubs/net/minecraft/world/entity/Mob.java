// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** AI, goals and navigation do nothing; target, persistence, leash and drop chances are kept. */
public abstract class Mob extends LivingEntity implements Leashable {
    private static final float DEFAULT_DROP_CHANCE = 0.085f;

    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, leftHanded;
    private Entity leashHolder;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        leftHanded = getRandom().nextFloat() < 0.05f;
        return groupData;
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean isNoAi() { return noAi; }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void setBaby(boolean baby) {}
    public boolean isSaddled() { return !getItemBySlot(EquipmentSlot.SADDLE).isEmpty(); }

    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.Vec3 location) {
        if (!isAlive()) return net.minecraft.world.InteractionResult.PASS;
        // Goes straight to mobInteract, whereas Minecraft first handles name tags and spawn eggs
        // here.
        net.minecraft.world.InteractionResult r = mobInteract(player, hand);
        return r.consumesAction() ? r : super.interact(player, hand, location);
    }
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // leash
    @Override public boolean isLeashed() { return leashHolder != null; }
    @Override public Entity getLeashHolder() { return leashHolder; }
    /**
     * Ignores broadcast; Minecraft sends the leash change to tracking players when it is true.
     */
    @Override public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }
    @Override public void dropLeash() { leashHolder = null; }

    // drops
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, DEFAULT_DROP_CHANCE); }
    /** Equipment whose drop chance is above 1 (picked up by the mob) is always dropped. */
    public void dropPreservedEquipment(ServerLevel level) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && getDropChance(slot) > 1.0f) {
                setItemSlot(slot, ItemStack.EMPTY);
                spawnAtLocation(level, stack);
            }
        }
    }
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getDropChance(slot);
            if (stack.isEmpty() || chance == 0.0f) continue;
            // Drops the stack as it is; Minecraft skips items with Curse of Vanishing and gives
            // random durability damage to drops not guaranteed by a chance above 1.
            if (chance > 1.0f || killedByPlayer && getRandom().nextFloat() < chance) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }
    @Override protected int getBaseExperienceReward(ServerLevel level) { return xpReward; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("LeftHanded", leftHanded);
        if (noAi) output.putBoolean("NoAI", true);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        leftHanded = input.getBooleanOr("LeftHanded", false);
        noAi = input.getBooleanOr("NoAI", false);
    }
}
