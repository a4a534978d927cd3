package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

/** Conserve davantage de messages dans le tchat que le plafond vanilla de {@value #VANILLA}. */
public class ChatHistoryMod extends Mod {

	public static final String SIZE = "Messages gardés";
	public static final int VANILLA = 100;
	public static final int MAX = 16384;

	private static ChatHistoryMod instance;

	public ChatHistoryMod() {
		super("chat_history", "Historique du tchat", "Garde bien plus de messages dans le tchat.", Type.TWEAKS);
		addSetting(Setting.slider(SIZE, MAX, 1000f));
		setToggled(true);
		instance = this;
	}

	public static ChatHistoryMod get() {
		return instance;
	}

	/** Le plafond à substituer à la constante, {@code vanilla} tant que le module est fermé. */
	public static int limit(int vanilla) {
		ChatHistoryMod m = instance;
		if (m == null || !m.isToggled()) {
			return vanilla;
		}
		Setting s = m.getSetting(SIZE);
		if (s == null) {
			return vanilla;
		}
		// Jamais moins que vanilla : réduire le tchat n'est pas le rôle de ce module.
		return Math.max(vanilla, Math.min(MAX, Math.round(s.getCurrentNumber())));
	}

}
