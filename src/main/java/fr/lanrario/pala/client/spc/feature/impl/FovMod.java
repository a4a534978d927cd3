package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import net.minecraft.client.Minecraft;

/** Fixe le champ de vision et ignore l'effet Vitesse. */
public class FovMod extends Mod {

	public static final String FOV = "FOV personnalisé";
	public static final String USE_FOV = "Utiliser ce FOV";
	public static final String NO_SPEED = "Ignorer l'effet Vitesse";

	private static final float MIN_FOV = 30f;

	private static FovMod instance;

	public FovMod() {
		super("fov_changer", "FOV", "Change le champ de vision et ignore l'effet Vitesse.", Type.VISUAL);
		addSetting(Setting.slider(FOV, 150f, 90f));
		addSetting(Setting.checkBox(USE_FOV, false));
		addSetting(Setting.checkBox(NO_SPEED, true));
		setToggled(true);
		instance = this;
	}

	private static boolean on(String setting) {
		try {
			// False when there is no instance, the module is off, or the setting is missing (the
			// NullPointerException is caught).
			return instance != null && instance.isToggled() && instance.getSetting(setting).isCheckToggled();
		} catch (RuntimeException e) {
			return false; // réglage absent : on ne casse jamais le jeu
		}
	}

	/** Faut-il ignorer l'allongement du FOV dû à l'effet Vitesse ? */
	public static boolean ignoreSpeed() {
		return on(NO_SPEED);
	}

	/** Met à l'échelle le FOV voulu par le jeu vers la valeur choisie. */
	public static float applyFov(float fov) {
		if (!on(USE_FOV)) {
			return fov;
		}
		try {
			// The player's FOV option, truncated to an integer.
			float base = Minecraft.getInstance().options.fov().get().intValue();
			// Values below 30 are raised to 30.
			float custom = Math.max(MIN_FOV, instance.getSetting(FOV).getCurrentNumber());
			// Scaling by a ratio keeps the game's own changes. With option 70 and custom 90, 70
			// becomes 90 and 84 becomes 108. A base of 0 or less would divide by zero, so the game
			// value is returned instead.
			return base <= 0f ? fov : fov * custom / base;
		} catch (RuntimeException e) {
			// Any failure turns the module off and returns the game's FOV.
			instance.disableAfterError(e);
			return fov;
		}
	}

}
