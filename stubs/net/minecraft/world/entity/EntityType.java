// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    /**
     * Vanilla keeps default attribute values in DefaultAttributes, keyed by entity type, rather
     * than on the type itself.
     */
    private final Map<Holder<Attribute>, Double> attributeBases = new LinkedHashMap<>();
    private boolean serialize = true;
    private Holder.Reference<EntityType<?>> holder;
    private String descriptionId;

    EntityType(EntityFactory<T> factory, EntityDimensions dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    EntityType<T> base(Holder<Attribute> attribute, double value) { attributeBases.put(attribute, value); return this; }
    EntityType<T> noSave() { serialize = false; return this; }
    void bind(Holder.Reference<EntityType<?>> holder) { this.holder = holder; }
    Map<Holder<Attribute>, Double> attributeBases() { return attributeBases; }

    /**
     * Unlike vanilla, which returns null when the type's feature flags are not enabled in the
     * level, this stub always calls the factory.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }

    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) { return spawn(level, null, pos, reason); }

    /** Creates the entity on the block (centred, random yaw), configures it, finalizes a mob's spawn and adds it to the level. */
    public T spawn(ServerLevel level, Consumer<T> config, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        // Here the config runs before positioning and finalizeSpawn, so finalizeSpawn can
        // overwrite what it sets; vanilla applies the config after finalizeSpawn.
        if (config != null) config.accept(entity);
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Mth.wrapDegrees(level.getRandom().nextFloat() * 360.0f), 0.0f);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), reason, null);
        }
        // Vanilla adds the entity together with its passengers; this adds only the entity itself.
        level.addFreshEntity(entity);
        return entity;
    }

    public static Optional<EntityType<?>> byString(String id) {
        Identifier key = Identifier.tryParse(id);
        return key == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnReason reason) {
        return input.getString("id").flatMap(EntityType::byString).map(t -> {
            Entity e = t.create(level, reason);
            if (e != null) e.load(input);
            return e;
        });
    }

    /** Rebuilds an entity and its saved passengers; the function may reposition or veto (null) each one. */
    public static Entity loadEntityRecursive(ValueInput input, Level level, EntitySpawnReason reason, Function<Entity, Entity> onLoad) {
        return create(input, level, reason).map(onLoad).map(e -> {
            for (ValueInput child : input.childrenListOrEmpty("Passengers")) {
                Entity passenger = loadEntityRecursive(child, level, reason, onLoad);
                if (passenger != null) passenger.startRiding(e, true, false);
            }
            return e;
        }).orElse(null);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }
    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.isInTag(tag, this); }
    public boolean canSerialize() { return serialize; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }

    public String getDescriptionId() {
        if (descriptionId == null) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = id == null ? "entity.unregistered_sadface" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? Optional.empty()
                : Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    @Override public String toString() { return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}"; }
}
