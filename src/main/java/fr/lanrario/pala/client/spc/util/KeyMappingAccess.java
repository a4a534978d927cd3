package fr.lanrario.pala.client.spc.util;

/**
 * Access to the raw pressed state of a key mapping.
 */
public interface KeyMappingAccess {
	/** sets the mapping's raw pressed state. */
	void pala$setRawDown(boolean down);
}
