package fr.lanrario.pala.mixin.client;

import net.minecraft.client.gui.components.Button;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès à l'action d'un Button vanilla pour l'exécuter depuis un bouton custom. */
@Mixin(Button.class)
public interface SpButtonAccessor {
    /**
     * Exposes the button's onPress so a custom button can run the vanilla action without copying
     * it.
     */
    @Accessor("onPress")
    Button.OnPress spclient$getOnPress();
}
