// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return Ctx.EMPTY; }
    static CollisionContext of(Entity entity) { return new Ctx(entity); }

    record Ctx(Entity entity) implements CollisionContext {
        static final Ctx EMPTY = new Ctx(null);
    }
}
