// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

public final class ResourceConditions {
    public static final String CONDITIONS_KEY = "fabric:load_conditions";
    public static final String CONDITION_ID_KEY = "condition";
    private static final Map<Identifier, ResourceConditionType<?>> TYPES = new LinkedHashMap<>();

    private ResourceConditions() {}

    public static synchronized void register(ResourceConditionType<?> type) {
        if (TYPES.putIfAbsent(type.id(), type) != null) throw new IllegalArgumentException("Condition type " + type.id() + " is already registered");
    }

    public static synchronized ResourceConditionType<?> getConditionType(Identifier id) { return TYPES.get(id); }

    /** Host entry for data loading: true when the object has no load conditions or all of them pass. */
    public static boolean objectMatchesConditions(JsonObject object, RegistryOps.RegistryInfoLookup registryInfo) {
        JsonElement conditions = object.get(CONDITIONS_KEY);
        if (conditions == null) return true;
        if (conditions.isJsonObject()) return conditionMatches(conditions.getAsJsonObject(), registryInfo);
        for (JsonElement e : conditions.getAsJsonArray()) if (!conditionMatches(e.getAsJsonObject(), registryInfo)) return false;
        return true;
    }

    private static boolean conditionMatches(JsonObject json, RegistryOps.RegistryInfoLookup registryInfo) {
        Identifier id = Identifier.tryParse(json.get(CONDITION_ID_KEY).getAsString());
        ResourceConditionType<?> type = id == null ? null : getConditionType(id);
        if (type == null) return false;
        ResourceCondition condition = type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        return condition.test(registryInfo);
    }
}
