/*
 * Keeps modules in registration order and passes the two tick callbacks to each enabled one.
 * ClientConfig iterates the same live list for saving and loading. A module whose tick throws is
 * switched off, and the loop carries on with the others.
 */
package fr.lanrario.pala.client.spc.feature;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Liste des modules. Un module qui lève une erreur pendant son tick est désactivé. */
public final class ModManager {

	private final List<Mod> mods = new ArrayList<>();

	/**
	 * No duplicate check; getMod returns the first module with a matching id.
	 */
	public void addMod(Mod mod) {
		this.mods.add(mod);
	}

	public List<Mod> getMods() {
		return this.mods;
	}

	public Mod getMod(String id) {
		for (Mod m : this.mods) {
			if (m.getId().equals(id)) {
				return m;
			}
		}
		return null;
	}

	public List<HudMod> getHudMods() {
		List<HudMod> list = new ArrayList<>();
		for (Mod m : this.mods) {
			if (m instanceof HudMod h) {
				list.add(h);
			}
		}
		return list;
	}

	public void startTick(Minecraft client) {
		for (Mod m : this.mods) {
			if (!m.isToggled()) {
				continue;
			}
			try {
				m.onStartTick(client);
			} catch (Throwable t) {
				LanraRioClient.LOGGER.error("Module {} désactivé après une erreur de tick", m.getId(), t);
				m.setToggled(false);
			}
		}
	}

	public void tick(Minecraft client) {
		for (Mod m : this.mods) {
			if (!m.isToggled()) {
				continue;
			}
			try {
				m.onTick(client);
			} catch (Throwable t) {
				LanraRioClient.LOGGER.error("Module {} désactivé après une erreur de tick", m.getId(), t);
				m.setToggled(false);
			}
		}
	}

}
