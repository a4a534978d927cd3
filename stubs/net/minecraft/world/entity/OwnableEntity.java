// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();
    Level level();

    default LivingEntity getOwner() { return EntityReference.getLivingEntity(getOwnerReference(), level()); }
}
