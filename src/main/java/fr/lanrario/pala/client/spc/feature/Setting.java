package fr.lanrario.pala.client.spc.feature;

import java.awt.Color;

/**
 * Un réglage de module ou d'option. Un seul type de classe pour toutes les sortes : seuls les
 * champs de sa {@link Kind} sont utilisés.
 */
public final class Setting {

	/** Sorte de réglage ; chacune a son widget dans le menu. */
	public enum Kind {
		CHECKBOX, SLIDER, MODE, KEYBIND, TEXT, COLOR, CELLGRID, CATEGORY
	}

	/** Côté du carré et hauteur de la colonne de teinte du sélecteur de couleur. */
	public static final float COLOR_SCALE = 65f;

	/**
	 * The name is also the setting's key in the config file.
	 */
	private final String name;
	private final Kind kind;

	private boolean checkToggled;

	private float currentNumber;
	private float min;
	private float max;

	private String[] options = new String[0];
	private String currentMode = "";

	private int key = -1;

	private String text = "";
	private String placeholderText = "";
	private int cursorPosition;

	private Color color = Color.WHITE;
	/**
	 * Hue on the 0..65 column; sideColor is the pure hue it points at.
	 */
	private float sideSlider;
	private Color sideColor = Color.RED;
	/**
	 * {x, y} in the 65 px square: x is the saturation, y runs from full to no brightness.
	 */
	private float[] mainSlider = {0f, 0f};

	private final boolean[][] cells = new boolean[11][11];

	private Setting(String name, Kind kind) {
		this.name = name;
		this.kind = kind;
	}

	public static Setting checkBox(String name, boolean value) {
		Setting s = new Setting(name, Kind.CHECKBOX);
		s.checkToggled = value;
		return s;
	}

	/** Curseur de 0 à {@code max}. */
	public static Setting slider(String name, float max, float value) {
		Setting s = new Setting(name, Kind.SLIDER);
		s.max = max;
		s.setCurrentNumber(value);
		return s;
	}

	/** Liste de choix ; le premier est la valeur de départ. */
	public static Setting mode(String name, String... modes) {
		Setting s = new Setting(name, Kind.MODE);
		s.options = modes;
		s.currentMode = modes.length > 0 ? modes[0] : "";
		return s;
	}

	public static Setting color(String name, Color value) {
		Setting s = new Setting(name, Kind.COLOR);
		s.color = value;
		// The sliders start where the colour sits, so the picker opens on it.
		float[] hsb = Color.RGBtoHSB(value.getRed(), value.getGreen(), value.getBlue(), null);
		s.sideSlider = hsb[0] * COLOR_SCALE;
		s.sideColor = Color.getHSBColor(hsb[0], 1f, 1f);
		s.mainSlider = new float[] {hsb[1] * COLOR_SCALE, (1f - hsb[2]) * COLOR_SCALE};
		return s;
	}

	/** Touche en code SDL ; -1 = aucune. */
	public static Setting keybind(String name, int key) {
		Setting s = new Setting(name, Kind.KEYBIND);
		s.key = key;
		return s;
	}

	/** Champ de texte : le texte d'aide (affiché quand il est vide), puis la valeur de départ. */
	public static Setting text(String name, String placeholder, String value) {
		Setting s = new Setting(name, Kind.TEXT);
		s.placeholderText = placeholder;
		s.setText(value);
		s.cursorPosition = s.text.length();
		return s;
	}

	/** Titre de section, sans valeur. */
	public static Setting category(String name) {
		return new Setting(name, Kind.CATEGORY);
	}

	public String getName() {
		return this.name;
	}

	public Kind getKind() {
		return this.kind;
	}

	// --- CHECKBOX -----------------------------------------------------------

	public boolean isCheckToggled() {
		return this.checkToggled;
	}

	public void setCheckToggled(boolean checkToggled) {
		this.checkToggled = checkToggled;
	}

	// --- SLIDER -------------------------------------------------------------

	public float getCurrentNumber() {
		return this.currentNumber;
	}

	/**
	 * Clamped to min..max, so an out-of-range saved value cannot escape the slider.
	 */
	public void setCurrentNumber(float currentNumber) {
		this.currentNumber = Math.max(this.min, Math.min(this.max, currentNumber));
	}

	public float getMin() {
		return this.min;
	}

	public float getMax() {
		return this.max;
	}

	// --- MODE ---------------------------------------------------------------

	public String getCurrentMode() {
		return this.currentMode;
	}

	/**
	 * A value that is not one of the options (e.g. a renamed mode in an old file) is ignored.
	 */
	public void setCurrentMode(String currentMode) {
		for (String o : this.options) {
			if (o.equals(currentMode)) {
				this.currentMode = o;
				return;
			}
		}
	}

	public String[] getOptions() {
		return this.options;
	}

	// --- KEYBIND ------------------------------------------------------------

	public int getKey() {
		return this.key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	// --- TEXT ---------------------------------------------------------------

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// Keeps the cursor inside the new text.
		setCursorPosition(this.cursorPosition);
	}

	public String getPlaceholderText() {
		return this.placeholderText;
	}

	public int getCursorPosition() {
		return this.cursorPosition;
	}

	/** Borné à [0, longueur du texte]. */
	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = Math.max(0, Math.min(this.text.length(), cursorPosition));
	}

	// --- COLOR --------------------------------------------------------------

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** La couleur en ARGB, toujours opaque. */
	public int getRGB() {
		return this.color.getRGB() | 0xFF_000000;
	}

	public float getSideSlider() {
		return this.sideSlider;
	}

	public void setSideSlider(float sideSlider) {
		this.sideSlider = sideSlider;
	}

	public Color getSideColor() {
		return this.sideColor;
	}

	public void setSideColor(Color sideColor) {
		this.sideColor = sideColor;
	}

	public float[] getMainSlider() {
		return this.mainSlider;
	}

	public void setMainSlider(float[] mainSlider) {
		this.mainSlider = mainSlider;
	}

	// --- CELLGRID -----------------------------------------------------------

	/** La grille 11x11, modifiée sur place. */
	public boolean[][] getCells() {
		return this.cells;
	}

}
