// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;

/** Equipment assets read from assets/<ns>/equipment/<path>.json on the class path, on first use. */
public class EquipmentAssetManager {
    public static final EquipmentClientInfo MISSING = new EquipmentClientInfo(Map.of());
    private final Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> equipmentAssets = new HashMap<>();

    public EquipmentClientInfo get(ResourceKey<EquipmentAsset> id) {
        return equipmentAssets.computeIfAbsent(id, EquipmentAssetManager::load);
    }

    private static EquipmentClientInfo load(ResourceKey<EquipmentAsset> key) {
        Identifier id = key.identifier();
        String path = "/assets/" + id.getNamespace() + "/equipment/" + id.getPath() + ".json";
        try (InputStream in = EquipmentAssetManager.class.getResourceAsStream(path)) {
            if (in == null) return MISSING;
            JsonObject layers = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("layers");
            if (layers == null) return MISSING;
            Map<EquipmentClientInfo.LayerType, List<EquipmentClientInfo.Layer>> out = new EnumMap<>(EquipmentClientInfo.LayerType.class);
            for (EquipmentClientInfo.LayerType type : EquipmentClientInfo.LayerType.values()) {
                if (!layers.has(type.getSerializedName())) continue;
                List<EquipmentClientInfo.Layer> list = new ArrayList<>();
                for (JsonElement e : layers.getAsJsonArray(type.getSerializedName())) {
                    // Only each layer's texture field is read; any other layer fields in the file
                    // are ignored.
                    list.add(new EquipmentClientInfo.Layer(Identifier.parse(e.getAsJsonObject().get("texture").getAsString())));
                }
                out.put(type, List.copyOf(list));
            }
            return new EquipmentClientInfo(out);
        } catch (Exception e) {
            return MISSING;
        }
    }
}
