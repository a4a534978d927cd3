/*
 * Swaps the local player's cape for the bundled texture while the module is on. A cape the account
 * already has is kept unless the override checkbox is ticked. apply is static and reaches the
 * module through the last constructed instance.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class CapeMod extends Mod {

	public static final String OVERRIDE = "Remplacer la cape du compte";

	private static final ClientAsset.ResourceTexture CAPE = new ClientAsset.ResourceTexture(
			Identifier.fromNamespaceAndPath("pala", "spc_cape"),
			Identifier.fromNamespaceAndPath("pala", "textures/entity/spc_cape.png"));

	/**
	 * Null until a CapeMod is constructed; until then apply returns the skin unchanged.
	 */
	private static CapeMod instance;

	public CapeMod() {
		super("cape_v2", "LanraRio Cape", "Porte la cape LanraRio Client (visible par toi seul).", Type.VISUAL);
		addSetting(Setting.checkBox(OVERRIDE, false));
		instance = this;
	}

	public static PlayerSkin apply(Player player, PlayerSkin skin) {
		CapeMod m = instance;
		// The reference comparison limits the change to the local player's own skin.
		if (m == null || !m.isToggled() || skin == null || player != Minecraft.getInstance().player) {
			return skin;
		}
		try {
			// Une cape propre au compte prime sauf choix explicite.
			if (skin.cape() != null && !m.getSetting(OVERRIDE).isCheckToggled()) {
				return skin;
			}
			// Only the cape is replaced; body, elytra, model and secure flag are carried over.
			return new PlayerSkin(skin.body(), CAPE, skin.elytra(), skin.model(), skin.secure());
		} catch (Throwable t) {
			// Any error switches the module off and falls back to the unmodified skin.
			m.disableAfterError(t);
			return skin;
		}
	}

}
