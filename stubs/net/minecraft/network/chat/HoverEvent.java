// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.util.Optional;
import java.util.UUID;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}

    record ShowEntity(EntityTooltipInfo entity) implements HoverEvent {}

    class EntityTooltipInfo {
        public final net.minecraft.world.entity.EntityType<?> type;
        public final UUID uuid;
        public final Optional<Component> name;

        public EntityTooltipInfo(net.minecraft.world.entity.EntityType<?> type, UUID uuid, Component name) {
            this.type = type;
            this.uuid = uuid;
            this.name = Optional.ofNullable(name);
        }
    }
}
