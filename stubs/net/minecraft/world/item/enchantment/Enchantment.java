// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;

/** Data-driven enchantment: description, max level and the ids of its effect components ({} is a valid definition). */
public record Enchantment(Component description, int maxLevel, Set<DataComponentType<?>> effects) {
    /**
     * Missing description or max_level decode to empty text and 1, unknown effect ids are dropped
     * and effect contents are ignored, where the game's codec requires those fields and rejects
     * unknown effect types.
     */
    public static final Codec<Enchantment> DIRECT_CODEC = Codec.of(e -> {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("description", ComponentSerialization.CODEC.toTree(e.description));
        m.put("max_level", e.maxLevel);
        Map<String, Object> fx = new LinkedHashMap<>();
        for (DataComponentType<?> t : e.effects) fx.put(EnchantmentEffectComponents.idOf(t).toString(), new LinkedHashMap<String, Object>());
        if (!fx.isEmpty()) m.put("effects", fx);
        return m;
    }, t -> {
        Map<String, Object> m = Codec.asMap(t);
        Component description = m.containsKey("description") ? ComponentSerialization.CODEC.fromTree(m.get("description")) : Component.empty();
        int maxLevel = m.get("max_level") instanceof Number n ? n.intValue() : 1;
        Set<DataComponentType<?>> effects = new LinkedHashSet<>();
        if (m.get("effects") != null) {
            for (String key : Codec.asMap(m.get("effects")).keySet()) {
                DataComponentType<?> type = EnchantmentEffectComponents.byId(Identifier.parse(key));
                if (type != null) effects.add(type);
            }
        }
        return new Enchantment(description, maxLevel, Set.copyOf(effects));
    });

    public int getMaxLevel() { return maxLevel; }

    public boolean has(DataComponentType<?> effect) { return effects.contains(effect); }
}
