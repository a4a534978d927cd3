/*
 * Interface to cast an AbstractContainerScreen to, for reading its leftPos and topPos, the
 * top-left corner of the container panel.
 */
package fr.lanrario.pala.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès à leftPos/topPos d'AbstractContainerScreen. */
@Mixin(AbstractContainerScreen.class)
public interface SpcContainerScreenAccessor {
    /**
     * Each call reads the field's current value, so results follow any re-layout.
     */
    @Accessor("leftPos")
    int pala$leftPos();

    @Accessor("topPos")
    int pala$topPos();
}
