// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> points;

    EntityAttachments(Map<EntityAttachment, List<Vec3>> points) { this.points = points; }

    public static Builder builder() { return new Builder(); }
    public static EntityAttachments createDefault(float width, float height) { return builder().build(width, height); }

    public EntityAttachments scale(float x, float y, float z) {
        Map<EntityAttachment, List<Vec3>> m = new EnumMap<>(EntityAttachment.class);
        points.forEach((k, v) -> m.put(k, v.stream().map(p -> p.multiply(x, y, z)).toList()));
        return new EntityAttachments(m);
    }

    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> list = points.get(attachment);
        if (list == null || index < 0 || index >= list.size()) return null;
        return list.get(index).yRot(-yRot * (float) (Math.PI / 180.0));
    }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        Vec3 v = getNullable(attachment, index, yRot);
        if (v == null) throw new IllegalStateException("Had no attachment point of type: " + attachment + " for index: " + index);
        return v;
    }

    public static class Builder {
        private final Map<EntityAttachment, List<Vec3>> points = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, float x, float y, float z) { return attach(attachment, new Vec3(x, y, z)); }
        public Builder attach(EntityAttachment attachment, Vec3 point) { points.computeIfAbsent(attachment, k -> new ArrayList<>()).add(point); return this; }

        public EntityAttachments build(float width, float height) {
            Map<EntityAttachment, List<Vec3>> m = new EnumMap<>(EntityAttachment.class);
            for (EntityAttachment a : EntityAttachment.values()) {
                List<Vec3> l = points.get(a);
                m.put(a, l == null ? a.fallback(width, height) : List.copyOf(l));
            }
            return new EntityAttachments(m);
        }
    }
}
