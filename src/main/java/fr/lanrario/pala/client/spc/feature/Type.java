package fr.lanrario.pala.client.spc.feature;

/**
 * Catégories des modules. L'ordre des constantes est celui des filtres du menu.
 */
public enum Type {

	/** Filtre seulement : aucun module n'a ce type. */
	ALL("Tout", "all.png"),
	HUD("HUD", "hud.png"),
	VISUAL("Visuel", "visual.png"),
	TWEAKS("Ajustements", "tweaks.png"),
	MECHANIC("Mécanique", "mechanic.png");

	private final String label;
	/**
	 * A file name under textures/gui/spc/icon/.
	 */
	private final String icon;

	Type(String label, String icon) {
		this.label = label;
		this.icon = icon;
	}

	public String getLabel() {
		return this.label;
	}

	public String getIcon() {
		return this.icon;
	}

}
