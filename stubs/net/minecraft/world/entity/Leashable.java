// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

public interface Leashable {
    /**
     * Abstract here; Minecraft supplies defaults built on leash data.
     */
    boolean isLeashed();
    Entity getLeashHolder();
    void setLeashedTo(Entity holder, boolean broadcast);
    void dropLeash();

    static java.util.List<Leashable> leashableInArea(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 pos, java.util.function.Predicate<Leashable> filter) {
        net.minecraft.world.phys.AABB box = net.minecraft.world.phys.AABB.ofSize(pos, 14.0, 14.0, 14.0);
        return level.getEntitiesOfClass(Entity.class, box, e -> e instanceof Leashable l && filter.test(l)).stream().map(e -> (Leashable) e).toList();
    }
}
