/*
 * Draws the crusher panel from a 256x256 sheet and reads all its state from the menu. For each
 * gauge it shows melt fill, coal reserve and the ingot slot, and it adds global melt and crush
 * progress bars. Each frame, extractBackground draws the panel and extractRenderState builds at
 * most one tooltip, testing gauges first and then the melt and crush areas. A right click on an
 * ingot sends the gauge index to the server as an inventory button id.
 */
package fr.lanrario.pala.client;

import fr.lanrario.pala.machine.PalaCrusherMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Écran du Broyeur : 4 jauges dessinées sur {@code paladium_crusher.png}.
 * Un clic droit sur le lingot d'une jauge lance le broyage (le menu porte le travail).
 */
public class PalaCrusherScreen extends AbstractContainerScreen<PalaCrusherMenu> {

	private static final Identifier BACKGROUND =
			Identifier.fromNamespaceAndPath("pala", "textures/gui/container/paladium_crusher.png");

	/** Nombre de jauges. */
	private static final int GAUGES = 4;
	/** Hauteur d'une jauge pleine. */
	private static final int GAUGE_H = 34;

	public PalaCrusherScreen(PalaCrusherMenu menu, Inventory inventory, Component title) {
		// Panel size 176x184, matching the full-panel blit in extractBackground.
		super(menu, inventory, title, 176, 184);
	}

	/** Abscisse de la colonne de la jauge. */
	private static int columnX(int gauge) {
		// Gauges sit 22 pixels apart: gauge 0 at x 40, gauge 3 at x 106.
		return 40 + 22 * gauge;
	}

	/** Crop de la feuille, décalé du panneau. */
	private void blit(GuiGraphicsExtractor graphics, int x, int y, int u, int v, int w, int h) {
		// Skips zero-size crops, e.g. an empty gauge or coal bar.
		if (w <= 0 || h <= 0) return; // rien à dessiner
		graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos + x, topPos + y, u, v, w, h, 256, 256);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		// Panneau.
		blit(graphics, 0, 0, 0, 0, imageWidth, imageHeight);

		PalaCrusherMenu.Info info = menu.info();
		int capacity = info.coalCapacity();
		for (int i = 0; i < GAUGES; i++) {
			// Absent gauges draw nothing and ignore clicks and hover.
			if (!info.present(i)) continue;
			int x = columnX(i);
			// Jauge de fonte : monte à mesure que les lingots fondent.
			int need = info.need(i);
			// Clamped so an overfilled gauge never draws taller than GAUGE_H.
			int melted = Math.min(menu.melted(i), need);
			// Computed as a long to avoid overflow, e.g. need 8 and melted 3 give 34*3/8 = 12
			// pixels.
			int h = (int) ((long) GAUGE_H * melted / need);
			// The fill grows upward from its base at y 72, taking the bottom h rows of the gauge
			// sprite via v = GAUGE_H - h.
			blit(graphics, x + 4, 72 - h, 176 + 10 * i, GAUGE_H - h, 10, h);
			// Réserve de charbon de la jauge.
			int coal = Math.min(menu.coalStored(i), capacity);
			// Bar width scales to 16 pixels, e.g. 16 coal out of a capacity of 64 gives 4 pixels.
			blit(graphics, x + 1, 78, 176 + 16 * i, 36, (int) ((long) 16 * coal / capacity), 4);
			// Fond du lingot mis en valeur quand la jauge est pleine ou en cours de broyage.
			if (menu.melted(i) >= need || menu.crushingGauge() == i) {
				blit(graphics, x, 16, 176, 58, 18, 18);
			}
			graphics.item(new ItemStack(info.result(i)), leftPos + x + 1, topPos + 17);
			if (overIngot(i, mouseX, mouseY)) {
				// Translucent white hover overlay over the 16x16 item area.
				graphics.fill(leftPos + x + 1, topPos + 17, leftPos + x + 17, topPos + 33, 0x80FFFFFF);
			}
		}
		// Progression de la fonte.
		int melt = menu.meltProgress();
		if (melt > 0) {
			// Rounded up with a minimum of 1 so any progress shows, e.g. melt 1 of 200 ticks gives
			// ceil(0.07) = 1 pixel.
			int h = Math.max(1, (int) Math.ceil((double) 14 * melt / menu.meltTicks()));
			blit(graphics, 18, 53 - h, 176, 56 - h, 14, h);
		}
		// Progression du broyage.
		if (menu.crushingGauge() >= 0) {
			// Unlike the melt bar this rounds down, but it is still at least 1 pixel and clamped
			// to 16.
			int w = Math.max(1, (int) (16L * Math.min(menu.crushProgress(), menu.crushTotal()) / menu.crushTotal()));
			blit(graphics, 128, 44, 192, 42, w, 11);
		}
	}

	private boolean over(int x, int y, int w, int h, double mouseX, double mouseY) {
		// Half-open bounds, so adjacent areas never both match one pixel.
		return mouseX >= leftPos + x && mouseX < leftPos + x + w
				&& mouseY >= topPos + y && mouseY < topPos + y + h;
	}

	private boolean overIngot(int gauge, double mouseX, double mouseY) {
		return over(columnX(gauge), 16, 18, 18, mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Clic droit sur un lingot : lance le broyage de la jauge.
		if (fr.lanrario.pala.client.spc.util.InputCompat.mouseButton(event.button()) == 1) {
			for (int i = 0; i < GAUGES; i++) {
				if (menu.info().present(i) && overIngot(i, event.x(), event.y())) {
					// The button id is the gauge index, which the server-side menu uses to start
					// crushing that gauge.
					minecraft.gameMode.handleInventoryButtonClick(menu.containerId, i);
					minecraft.getSoundManager().play(SimpleSoundInstance
							.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
					// Consumed so the superclass does not also treat the click as a slot
					// interaction.
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	private static Component name(Item item) {
		return new ItemStack(item).getHoverName();
	}

	private static String percent(long part, long whole) {
		// A zero or negative whole gives "0" and the result is capped at 100, e.g. 9 of 8 reads
		// "100".
		return whole <= 0 ? "0" : Long.toString(Math.min(100, part * 100 / whole));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		PalaCrusherMenu.Info info = menu.info();
		List<Component> lines = new ArrayList<>();
		// The loop stops at the first gauge that produced lines, so only one tooltip is built.
		for (int i = 0; i < GAUGES && lines.isEmpty(); i++) {
			if (!info.present(i)) continue;
			int x = columnX(i);
			// The 18x58 area spans from the ingot at y 16 down through the gauge to y 74.
			if (over(x, 16, 18, 58, mouseX, mouseY)) {
				int need = info.need(i);
				int melted = menu.melted(i);
				int count = info.yieldFor(i, melted);
				lines.add(name(info.result(i)).copy().withStyle(ChatFormatting.GOLD));
				// Pourcentage et lingots fondus sur le besoin de la jauge.
				lines.add(Component.translatable("gui.pala.crusher.gauge",
						percent(melted, need), Math.min(melted, need), need, name(info.fruit(i))));
				lines.add(Component.translatable("gui.pala.crusher.max", info.max(i), name(info.result(i)))
						.withStyle(ChatFormatting.GRAY));
				// Shown only below 1000 permille, e.g. 755 displays "75.5".
				if (info.chancePermille(i) < 1000) {
					lines.add(Component.translatable("gui.pala.crusher.chance",
							String.format(Locale.ROOT, "%.1f", info.chancePermille(i) / 10.0))
							.withStyle(ChatFormatting.GRAY));
				}
				if (menu.crushingGauge() == i) {
					lines.add(Component.translatable("gui.pala.crusher.crushing",
							percent(menu.crushProgress(), menu.crushTotal())).withStyle(ChatFormatting.AQUA));
				} else if (count > 0) {
					lines.add(Component.translatable("gui.pala.crusher.click", count,
							name(info.result(i))).withStyle(ChatFormatting.GREEN));
				} else {
					// Ceiling division of need by max, guarded against a zero max, e.g. need 10
					// and max 4 give (10+3)/4 = 3.
					int first = (need + info.max(i) - 1) / Math.max(1, info.max(i));
					lines.add(Component.translatable("gui.pala.crusher.click_empty", first,
							name(info.fruit(i))).withStyle(ChatFormatting.RED));
				}
			} else if (over(x, 76, 18, 7, mouseX, mouseY)) {
				// Réserve de charbon de la jauge.
				lines.add(Component.translatable("gui.pala.crusher.coal",
						name(info.coal(i)), menu.coalStored(i), info.coalCapacity()));
				lines.add(Component.translatable("gui.pala.crusher.coal_for", name(info.fruit(i)))
						.withStyle(ChatFormatting.GRAY));
			}
		}
		// The melt area is checked only when no gauge tooltip was built.
		if (lines.isEmpty() && over(18, 39, 14, 14, mouseX, mouseY)) {
			lines.add(Component.translatable("gui.pala.crusher.melting",
					percent(menu.meltProgress(), menu.meltTicks())));
			lines.add(Component.translatable("gui.pala.crusher.melting_hint").withStyle(ChatFormatting.GRAY));
		}
		if (lines.isEmpty() && over(128, 42, 16, 14, mouseX, mouseY)) {
			lines.add(menu.crushingGauge() >= 0
					? Component.translatable("gui.pala.crusher.crushing",
							percent(menu.crushProgress(), menu.crushTotal()))
					: Component.translatable("gui.pala.crusher.idle"));
		}
		if (!lines.isEmpty()) {
			// Nothing is set when the mouse is over none of the areas.
			graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
		}
	}
}
