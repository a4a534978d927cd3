// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record EquipmentClientInfo(Map<LayerType, List<Layer>> layers) {
    public List<Layer> getLayers(LayerType type) {
        return layers.getOrDefault(type, List.of());
    }

    /**
     * This layer holds only the texture id, without the game's dye and player-texture options.
     */
    public record Layer(Identifier textureId) {
    }

    public enum LayerType {
        HUMANOID("humanoid"), HUMANOID_LEGGINGS("humanoid_leggings"), WINGS("wings"), WOLF_BODY("wolf_body"),
        HORSE_BODY("horse_body"), LLAMA_BODY("llama_body"), PIG_SADDLE("pig_saddle"), STRIDER_SADDLE("strider_saddle"),
        CAMEL_SADDLE("camel_saddle"), HORSE_SADDLE("horse_saddle"), DONKEY_SADDLE("donkey_saddle"), MULE_SADDLE("mule_saddle"),
        ZOMBIE_HORSE_SADDLE("zombie_horse_saddle"), SKELETON_HORSE_SADDLE("skeleton_horse_saddle"), HAPPY_GHAST_BODY("happy_ghast_body");

        private final String id;

        LayerType(String id) {
            this.id = id;
        }

        public String getSerializedName() {
            return id;
        }
    }
}
