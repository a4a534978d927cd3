/*
 * Interface that any Screen can be cast to, exposing its private widget list for reading or
 * editing and its vanilla panorama drawing as a callable method.
 */
package fr.lanrario.pala.mixin.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Accès aux widgets et au panorama vanilla d'un Screen. */
@Mixin(Screen.class)
public interface SpScreenAccessor {
    /**
     * Returns the screen's own list object, so adding or removing through it changes what the
     * screen draws.
     */
    @Accessor("renderables")
    List<Renderable> spclient$getRenderables();

    /**
     * Calls the vanilla extractPanorama of the given screen.
     */
    @Invoker("extractPanorama")
    void spclient$extractVanillaPanorama(GuiGraphicsExtractor extractor, float partialTick);
}
