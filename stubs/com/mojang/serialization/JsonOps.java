// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * No compressed mode: DFU's JsonOps also has a COMPRESSED instance, built by passing true to
     * its protected constructor.
     */
    protected JsonOps() {}

    @Override public Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey(), toJava(en.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(toJava(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }

    @Override public JsonElement fromJava(Object tree) {
        if (tree == null) return JsonNull.INSTANCE;
        if (tree instanceof Map<?, ?> m) {
            JsonObject o = new JsonObject();
            m.forEach((k, v) -> o.add((String) k, fromJava(v)));
            return o;
        }
        if (tree instanceof List<?> l) {
            JsonArray a = new JsonArray();
            l.forEach(v -> a.add(fromJava(v)));
            return a;
        }
        if (tree instanceof Boolean b) return new JsonPrimitive(b);
        if (tree instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive(tree.toString());
    }
}
