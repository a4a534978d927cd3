package fr.lanrario.pala.client;

import fr.lanrario.pala.machine.PalaGrinderMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Écran du Grinder : panneau {@code paladium_grinder.png}, jauge de paladium
 * stocké et trois barres de progression (création, amélioration, absorption du paladium).
 */
public class PalaGrinderScreen extends AbstractContainerScreen<PalaGrinderMenu> {

	private static final Identifier BACKGROUND =
			Identifier.fromNamespaceAndPath("pala", "textures/gui/container/paladium_grinder.png");

	/** Toutes les valeurs du menu sont lues sur 0-100. */
	private static final int MAX = 100;
	private static final int BAR = 0xFFE05A00;
	private static final int BAR_BACK = 0xFF373737;

	public PalaGrinderScreen(PalaGrinderMenu menu, Inventory inventory, Component title) {
		// Slots span x 23-183 and y 12-165, so the panel is 206 wide and 173 high.
		super(menu, inventory, title, 206, 173);
		this.inventoryLabelX = 23;
		// Just above the first inventory row (y 91).
		this.inventoryLabelY = 80;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
		// Paladium stocké : jauge verticale à droite de son emplacement (125, 12), pleine à 100.
		vertical(graphics, 147, 12, 12, 70, menu.paladium());
		// Absorption de l'ingot en cours, sous son emplacement.
		horizontal(graphics, 125, 32, 16, 4, menu.paladiumProgress());
		// Création : des entrées (23, 20 et 38) vers la sortie (77, 29).
		horizontal(graphics, 45, 33, 26, 6, menu.creationProgress());
		// Amélioration : de l'emplacement (23, 69) vers la pièce à améliorer (77, 69).
		horizontal(graphics, 45, 74, 26, 6, menu.upgradeProgress());
	}

	/** Barre qui se remplit vers la droite ; coordonnées relatives au panneau. */
	private void horizontal(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int value) {
		int x0 = leftPos + x, y0 = topPos + y;
		graphics.fill(x0, y0, x0 + w, y0 + h, BAR_BACK);
		graphics.fill(x0, y0, x0 + scaled(w, value), y0 + h, BAR);
	}

	/** Jauge qui monte depuis le bas. */
	private void vertical(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int value) {
		int x0 = leftPos + x, y0 = topPos + y;
		graphics.fill(x0, y0, x0 + w, y0 + h, BAR_BACK);
		graphics.fill(x0, y0 + h - scaled(h, value), x0 + w, y0 + h, BAR);
	}

	/** {@code value} sur 0-100 ramené à {@code size} pixels ; par exemple 50 sur 70 donne 35. */
	private static int scaled(int size, int value) {
		return size * Math.max(0, Math.min(MAX, value)) / MAX;
	}
}
