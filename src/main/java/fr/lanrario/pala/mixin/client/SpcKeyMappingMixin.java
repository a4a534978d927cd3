package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.util.KeyMappingAccess;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Permet de poser directement l'état enfoncé d'un {@link KeyMapping}.
 */
@Mixin(KeyMapping.class)
public abstract class SpcKeyMappingMixin implements KeyMappingAccess {

    @Shadow
    private boolean isDown;

    /**
     * Reached by casting a KeyMapping to KeyMappingAccess, since this mixin implements that
     * interface.
     */
    @Override
    public void pala$setRawDown(boolean value) {
        // écrit le champ brut, sans passer par setDown
        this.isDown = value;
    }
}
