/*
 * Saves and restores the client's configuration as one JSON file: Style flags, then for each
 * registered mod its enabled state, HUD position and size and its settings, then the global
 * options. save builds the whole tree and writes it to a temporary file before moving it over the
 * real one. load reads it back and applies only the keys it finds, so anything absent keeps its
 * current value. load can only restore the mods and options already registered when it runs. It
 * decides from the keyCodes marker whether stored key bindings need converting, and readSetting
 * relies on that decision.
 */
package fr.lanrario.pala.client.spc.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.InputCompat;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persiste et restaure {@code config/lanrario-client.json} : état des modules, position et
 * taille des éléments du HUD, options et choix d'apparence.
 */
public final class ClientConfig {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Set by load before any readSetting call and read only by the KEYBIND branch, so readSetting
	 * must run after this is set for the same file.
	 */
	private static boolean legacyKeys; // fichiers écrits avant la migration GLFW → SDL3

	private ClientConfig() {}

	public static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve("lanrario-client.json");
	}

	/** Applique la configuration sur les modules chargés et les options ; crée le fichier s'il est absent. */
	public static void load() {
		Path path = file();
		// A missing file is created from the current in-memory values.
		if (!Files.isRegularFile(path)) {
			save();
			return;
		}
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			JsonElement parsed = JsonParser.parseReader(reader);
			// A root that is not an object leaves every value unchanged without a warning.
			if (!parsed.isJsonObject()) {
				return;
			}
			JsonObject root = parsed.getAsJsonObject();
			// True when keyCodes is absent or is anything other than "sdl", so every file without
			// the marker written by save has its key codes converted.
			legacyKeys = !root.has("keyCodes") || !"sdl".equals(root.get("keyCodes").getAsString());

			if (root.has("darkMode")) {
				Style.setDarkMode(root.get("darkMode").getAsBoolean());
			}
			if (root.has("snapping")) {
				Style.setSnapping(root.get("snapping").getAsBoolean());
			}

			JsonObject mods = obj(root, "mods");
			for (Mod mod : LanraRioClient.mods().getMods()) {
				JsonObject m = obj(mods, mod.getId());
				// Also covers a mods entry whose value is not an object, since obj returns a fresh
				// empty object for it.
				if (m.size() == 0) {
					continue; // module jamais enregistré : on garde ses défauts
				}
				JsonObject settings = obj(m, "settings");
				for (Setting s : mod.getSettings()) {
					readSetting(s, settings);
				}
				if (mod instanceof HudMod hud) {
					if (m.has("x")) {
						hud.setX(m.get("x").getAsInt());
					}
					if (m.has("y")) {
						hud.setY(m.get("y").getAsInt());
					}
					if (m.has("size")) {
						hud.setSize(m.get("size").getAsFloat());
					}
				}
				// Applied after settings and position, so the mod is toggled with its restored
				// values already in place.
				if (m.has("enabled")) {
					mod.setToggled(m.get("enabled").getAsBoolean());
				}
			}

			JsonObject options = obj(root, "options");
			for (Setting s : LanraRioClient.options().getOptions()) {
				readSetting(s, options);
			}
		} catch (Exception e) {
			LanraRioClient.LOGGER.warn("Config LanraRio Client illisible ({}), valeurs par défaut", path, e);
		}
	}

	/** Écrit la configuration courante dans un fichier temporaire, puis remplace l'ancien. */
	public static void save() {
		JsonObject root = new JsonObject();
		// Marker that makes the next load read key codes as they are.
		root.addProperty("keyCodes", "sdl"); // valeurs de touches au référentiel SDL3
		root.addProperty("darkMode", Style.isDarkMode());
		root.addProperty("snapping", Style.isSnapping());

		JsonObject mods = new JsonObject();
		for (Mod mod : LanraRioClient.mods().getMods()) {
			JsonObject m = new JsonObject();
			m.addProperty("enabled", mod.isToggled());
			if (mod instanceof HudMod hud) {
				// Coordinates are written only for placed elements, so an unplaced one keeps its
				// default position after reload. Size is always written.
				if (hud.isPlaced()) {
					m.addProperty("x", hud.getX());
					m.addProperty("y", hud.getY());
				}
				m.addProperty("size", hud.getSize());
			}
			JsonObject settings = new JsonObject();
			for (Setting s : mod.getSettings()) {
				writeSetting(s, settings);
			}
			m.add("settings", settings);
			// Entries are keyed by id, so a second mod with the same id replaces the first one's
			// entry.
			mods.add(mod.getId(), m);
		}
		root.add("mods", mods);

		JsonObject options = new JsonObject();
		for (Setting s : LanraRioClient.options().getOptions()) {
			writeSetting(s, options);
		}
		root.add("options", options);

		Path path = file();
		try {
			Files.createDirectories(path.getParent());
			// Writing to "lanrario-client.json.tmp" first means a failure during writing leaves
			// the previous file untouched.
			Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
			try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
				GSON.toJson(root, writer);
			}
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LanraRioClient.LOGGER.warn("Impossible d'écrire la config LanraRio Client ({})", path, e);
		}
	}

	private static JsonObject obj(JsonObject parent, String key) {
		JsonElement e = parent.get(key);
		// Returns a new, detached empty object for a missing or non-object value, so callers can
		// read from it without null checks.
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/**
	 * Stores each setting under its name, so two settings with the same name in one object
	 * overwrite each other. Kinds not listed fall into the default branch and write nothing.
	 */
	private static void writeSetting(Setting s, JsonObject out) {
		switch (s.getKind()) {
			case CHECKBOX -> out.addProperty(s.getName(), s.isCheckToggled());
			case SLIDER -> out.addProperty(s.getName(), s.getCurrentNumber());
			case MODE -> out.addProperty(s.getName(), s.getCurrentMode());
			case KEYBIND -> out.addProperty(s.getName(), s.getKey());
			case TEXT -> out.addProperty(s.getName(), s.getText());
			case COLOR -> {
				JsonObject c = new JsonObject();
				// getRGB includes alpha, which the true flag in readSetting restores.
				c.addProperty("rgb", s.getColor().getRGB());
				c.addProperty("hue", s.getSideSlider());
				c.addProperty("sx", s.getMainSlider()[0]);
				c.addProperty("sy", s.getMainSlider()[1]);
				out.add(s.getName(), c);
			}
			case CELLGRID -> {
				JsonArray rows = new JsonArray();
				// Each row becomes a string of 0s and 1s; a row {true, false, true} is stored as
				// "101".
				for (boolean[] row : s.getCells()) {
					StringBuilder sb = new StringBuilder();
					for (boolean cell : row) {
						sb.append(cell ? '1' : '0');
					}
					rows.add(sb.toString());
				}
				out.add(s.getName(), rows);
			}
			default -> {
			}
		}
	}

	/**
	 * Reads one setting back; an absent or JSON null value keeps the current one. A wrong type or
	 * a missing colour sub-key skips only this setting. For COLOR, fields set before the failing
	 * one stay applied.
	 */
	private static void readSetting(Setting s, JsonObject in) {
		JsonElement e = in.get(s.getName());
		if (e == null || e.isJsonNull()) {
			return;
		}
		try {
			switch (s.getKind()) {
				case CHECKBOX -> s.setCheckToggled(e.getAsBoolean());
				case SLIDER -> s.setCurrentNumber(e.getAsFloat());
				case MODE -> s.setCurrentMode(e.getAsString());
				// Files without the sdl marker hold key codes converted here through
				// InputCompat.glfwToSdl.
				case KEYBIND -> s.setKey(legacyKeys ? InputCompat.glfwToSdl(e.getAsInt()) : e.getAsInt());
				case TEXT -> s.setText(e.getAsString());
				case COLOR -> {
					JsonObject c = e.getAsJsonObject();
					s.setColor(new Color(c.get("rgb").getAsInt(), true));
					float hue = c.get("hue").getAsFloat();
					s.setSideSlider(hue);
					s.setSideColor(Color.getHSBColor(hue / 65f, 1f, 1f)); // recalcule la colonne, non stockée
					s.setMainSlider(new float[] {c.get("sx").getAsFloat(), c.get("sy").getAsFloat()});
				}
				case CELLGRID -> {
					JsonArray rows = e.getAsJsonArray();
					boolean[][] cells = s.getCells();
					// Fills the existing grid in place, bounded by both sizes. A saved "10" read
					// into a row of width 3 sets the first two cells and leaves the third as it
					// was. Any character other than '1' gives false.
					for (int r = 0; r < Math.min(rows.size(), cells.length); r++) {
						String row = rows.get(r).getAsString();
						for (int c = 0; c < Math.min(row.length(), cells[r].length); c++) {
							cells[r][c] = row.charAt(c) == '1';
						}
					}
				}
				default -> {
				}
			}
		} catch (RuntimeException ex) {
			LanraRioClient.LOGGER.warn("Réglage « {} » ignoré (valeur invalide)", s.getName());
		}
	}

}
