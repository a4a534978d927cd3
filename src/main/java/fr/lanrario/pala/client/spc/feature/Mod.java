package fr.lanrario.pala.client.spc.feature;

import fr.lanrario.pala.client.spc.LanraRioClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Un module du client : identité, catégorie, état activé et réglages. */
public abstract class Mod {

	/**
	 * The id is the module's key in the config file, so changing it drops the saved state.
	 */
	private final String id;
	private final String name;
	private final String description;
	private final Type type;
	private final List<Setting> settings = new ArrayList<>();
	private boolean toggled;

	protected Mod(String id, String name, String description, Type type) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public Type getType() {
		return this.type;
	}

	public boolean isToggled() {
		return this.toggled;
	}

	/**
	 * Calls onEnable or onDisable only on a real change. This also runs from constructors and
	 * from ClientConfig.load, before the game GUI exists.
	 */
	public void setToggled(boolean toggled) {
		if (this.toggled == toggled) {
			return;
		}
		this.toggled = toggled;
		if (toggled) {
			onEnable();
		} else {
			onDisable();
		}
	}

	/** Appelé quand le module passe à l'état activé. */
	public void onEnable() {
	}

	/** Appelé quand le module passe à l'état désactivé. */
	public void onDisable() {
	}

	/** Appelé en fin de tick client, tant que le module est activé. */
	public void onTick(Minecraft client) {
	}

	/** Appelé en début de tick client, tant que le module est activé. */
	public void onStartTick(Minecraft client) {
	}

	public void addSetting(Setting setting) {
		this.settings.add(setting);
	}

	/**
	 * Exact, case-sensitive match on the name; null if absent.
	 */
	public Setting getSetting(String name) {
		for (Setting s : this.settings) {
			if (s.getName().equals(name)) {
				return s;
			}
		}
		return null;
	}

	public List<Setting> getSettings() {
		return this.settings;
	}

	/** Journalise l'erreur puis désactive le module. */
	public void disableAfterError(Throwable t) {
		LanraRioClient.LOGGER.error("Module {} désactivé après une erreur", this.id, t);
		setToggled(false);
	}

}
