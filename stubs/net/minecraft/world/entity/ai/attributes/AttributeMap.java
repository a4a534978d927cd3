// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

/** Instances are made on first use; a type's base values come from its EntityType. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final Map<Holder<Attribute>, Double> bases;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeMap(Map<Holder<Attribute>, Double> bases, Consumer<AttributeInstance> onDirty) {
        this.bases = bases;
        this.onDirty = onDirty;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Any attribute gets an instance here; in the game, an attribute the type does not define
        // gives null.
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, onDirty, bases.getOrDefault(a, a.value().getDefaultValue())));
    }
    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) { return getInstance(attribute).hasModifier(id); }
    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return getInstance(attribute).getBaseValue(); }
    public Collection<AttributeInstance> getSyncableAttributes() { return instances.values(); }
}
