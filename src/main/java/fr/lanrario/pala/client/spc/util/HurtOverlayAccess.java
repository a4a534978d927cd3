package fr.lanrario.pala.client.spc.util;

/**
 * Access to the hurt-overlay tint of an entity renderer.
 */
public interface HurtOverlayAccess {
	/** Vanilla's hurt tint, packed ARGB. */
	int VANILLA_COLOR = 0xB2FF0000;

	/** the hurt-overlay tint: replaces the renderer's vanilla red. */
	void pala$setHurtColor(int packedArgb);
}
