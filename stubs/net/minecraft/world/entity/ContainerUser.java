// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

public interface ContainerUser {
    double getContainerInteractionRange();

    default LivingEntity getLivingEntity() { return (LivingEntity) this; }
}
