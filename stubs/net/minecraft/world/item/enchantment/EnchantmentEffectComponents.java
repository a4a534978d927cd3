// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

/**
 * Only two effect types are registered here, so byId gives null for every other id, whereas the
 * game registers many more.
 */
public interface EnchantmentEffectComponents {
    Map<Identifier, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
    DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = register("prevent_equipment_drop");
    DataComponentType<Unit> PREVENT_ARMOR_CHANGE = register("prevent_armor_change");

    private static DataComponentType<Unit> register(String name) {
        DataComponentType<Unit> type = DataComponentType.<Unit>builder().persistent(Unit.CODEC).build();
        BY_ID.put(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    static DataComponentType<?> byId(Identifier id) { return BY_ID.get(id); }

    static Identifier idOf(DataComponentType<?> type) {
        for (Map.Entry<Identifier, DataComponentType<?>> e : BY_ID.entrySet()) if (e.getValue() == type) return e.getKey();
        return null;
    }
}
