package fr.lanrario.pala.client.spc.util;

import com.mojang.blaze3d.platform.InputConstants;

import fr.lanrario.pala.client.spc.feature.Setting;

import net.minecraft.client.Minecraft;

/**
 * Key polling helpers. Polling goes through {@link InputConstants}, guarded
 * once here so callers never see an exception from it.
 */
public final class KeyUtil {
	private KeyUtil() {
	}

	/** true when the key code is currently held; false for unset keys. */
	public static boolean isDown(final int key) {
		// A negative code marks an unset key and is never polled.
		if (key < 0) return false;
		try {
			return InputConstants.isKeyDown(key);
		} catch (final RuntimeException e) {
			// a failed key poll counts as "not held"
			return false;
		}
	}

	/** A configured key held during gameplay: a setting is given, and no GUI is open. */
	public static boolean isDownInGame(final Setting keySetting) {
		final Minecraft mc = Minecraft.getInstance();
		// The null check comes first, and the key is polled only when no screen is open.
		return keySetting != null && mc.gui.screen() == null && isDown(keySetting.getKey());
	}
}
