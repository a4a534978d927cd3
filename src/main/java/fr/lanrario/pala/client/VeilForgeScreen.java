package fr.lanrario.pala.client;

import fr.lanrario.pala.veil.VeilForgeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Écran de la Forge du voile : panneau simple dessiné sans texture, avec un
 * cadre sous chaque emplacement du menu (pièce, catalyseur, résultat, inventaire).
 */
public class VeilForgeScreen extends AbstractContainerScreen<VeilForgeMenu> {

	public VeilForgeScreen(VeilForgeMenu menu, Inventory inventory, Component title) {
		// Standard 176x166 panel: the player inventory sits at the vanilla place.
		super(menu, inventory, title);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		int x = leftPos, y = topPos;
		// Panneau gris à bord clair en haut à gauche, sombre en bas à droite.
		graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF555555);
		graphics.fill(x, y, x + imageWidth - 1, y + imageHeight - 1, 0xFFFFFFFF);
		graphics.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xFFC6C6C6);
		for (Slot slot : menu.slots) {
			// The frame is 18x18 around the 16x16 item at (slot.x, slot.y).
			int sx = x + slot.x - 1, sy = y + slot.y - 1;
			graphics.fill(sx, sy, sx + 18, sy + 18, 0xFFFFFFFF);
			graphics.fill(sx, sy, sx + 17, sy + 17, 0xFF373737);
			graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
		}
	}
}
