package fr.lanrario.pala.client.spc.feature.impl;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.util.FormattedCharSequence;

/** Les lignes logiques d'un message restent liées à leur auteur afin de retracer sa tête. */
public interface ChatHeadOwner {

	/**
	 * Null when no author was found. The line then gets neither a head nor a text shift.
	 */
	PlayerInfo pala$chatHead();

	/** Le premier texte visuel du message, seul endroit où la tête est peinte. */
	FormattedCharSequence pala$chatHeadFirstLine();

}
