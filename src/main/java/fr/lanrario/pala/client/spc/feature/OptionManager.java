package fr.lanrario.pala.client.spc.feature;

import fr.lanrario.pala.client.spc.LanraRioClient;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** Options globales du client, affichées dans l'onglet Options. */
public final class OptionManager {

	public static final String ACCENT_COLOR = "Couleur";
	public static final String ROUNDED_CORNERS = "Coins arrondis";
	public static final String MINIMAL_VIEW_BOBBING = "Balancement minimal";
	public static final String FIRE_HEIGHT = "Hauteur du feu";

	private final List<Setting> options = new ArrayList<>();

	/**
	 * Option names are also their keys in the config file, so changing a constant drops the saved
	 * value.
	 */
	public OptionManager() {
		addOption(Setting.category("Style"));
		addOption(Setting.color(ACCENT_COLOR, new Color(255, 255, 255)));
		addOption(Setting.category("Divers"));
		addOption(Setting.checkBox(MINIMAL_VIEW_BOBBING, true));
		addOption(Setting.slider(FIRE_HEIGHT, 50f, 0f));
		addOption(Setting.category("Performances"));
		addOption(Setting.checkBox(ROUNDED_CORNERS, true));
	}

	public void addOption(Setting option) {
		this.options.add(option);
	}

	public List<Setting> getOptions() {
		return this.options;
	}

	/** Raccourci de lecture : la valeur d'une case à cocher de l'onglet Options, {@code false} si absente. */
	public static boolean isChecked(String name) {
		// Returns false while the options object does not exist yet, or if the name is unknown.
		OptionManager m = LanraRioClient.options();
		Setting s = m == null ? null : m.getOption(name);
		return s != null && s.isCheckToggled();
	}

	/** Raccourci de lecture : la valeur d'un curseur de l'onglet Options, {@code 0} si absent. */
	public static float number(String name) {
		OptionManager m = LanraRioClient.options();
		Setting s = m == null ? null : m.getOption(name);
		// Returns 0 for an unknown name or a missing options object, which callers cannot tell
		// apart from a real 0.
		return s == null ? 0f : s.getCurrentNumber();
	}

	public Setting getOption(String name) {
		for (Setting o : this.options) {
			// The match ignores case, and the first match wins. Category entries are in the same
			// list and can match too.
			if (o.getName().equalsIgnoreCase(name)) {
				return o;
			}
		}
		return null;
	}

}
