// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.special;

/** Renders items whose model is drawn in code (banners, shields, ...). */
public interface SpecialModelRenderer<T> {
}
