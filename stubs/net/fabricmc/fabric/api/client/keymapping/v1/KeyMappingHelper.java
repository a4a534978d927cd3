// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    /**
     * Only the duplicate checks read this list. Unlike Fabric, nothing here adds these mappings to
     * the game's key options.
     */
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : MODDED) {
            if (existing == mapping) throw new IllegalArgumentException("Attempted to register a key mapping twice: " + mapping.getName());
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Attempted to register two key mappings with equal ID: " + mapping.getName() + "!");
            }
        }
        MODDED.add(mapping);
        return mapping;
    }

    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) { return mapping.getKey(); }
}
