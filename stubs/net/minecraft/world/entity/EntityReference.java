// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

/** An entity remembered by UUID, resolved through the level when needed. */
public final class EntityReference<StoredEntityType extends Entity> {
    private final UUID uuid;
    private StoredEntityType entity;

    private EntityReference(UUID uuid, StoredEntityType entity) { this.uuid = uuid; this.entity = entity; }

    public static <T extends Entity> EntityReference<T> of(T entity) { return new EntityReference<>(entity.getUUID(), entity); }
    public static <T extends Entity> EntityReference<T> of(UUID uuid) { return new EntityReference<>(uuid, null); }

    public UUID getUUID() { return uuid; }
    public boolean matches(Entity other) { return uuid.equals(other.getUUID()); }

    @SuppressWarnings("unchecked")
    public StoredEntityType getEntity(Level level, Class<StoredEntityType> type) {
        if (entity != null && !entity.isRemoved()) return entity;
        Entity found = level == null ? null : level.getEntity(uuid);
        if (type.isInstance(found)) entity = (StoredEntityType) found;
        return type.isInstance(found) ? entity : null;
    }

    public static LivingEntity getLivingEntity(EntityReference<LivingEntity> ref, Level level) {
        return ref == null ? null : ref.getEntity(level, LivingEntity.class);
    }

    @Override public boolean equals(Object o) { return o instanceof EntityReference<?> r && r.uuid.equals(uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
}
