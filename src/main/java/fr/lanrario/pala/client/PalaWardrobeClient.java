/*
 * Client half of the outfit wardrobe. A server payload sets the worn outfit number and the stored
 * item stacks, both held in static fields that disconnect clears. Each inventory screen gets one
 * button per outfit; the buttons are repositioned and shown or hidden before every draw. Hovering
 * a button shows a tooltip built from the stored pieces, and clicking it asks the server to switch
 * outfits.
 */
package fr.lanrario.pala.client;

import fr.lanrario.pala.client.spc.feature.impl.WardrobeMod;
import fr.lanrario.pala.core.PalaWardrobe;
import fr.lanrario.pala.mixin.client.SpcContainerScreenAccessor;
import fr.lanrario.pala.network.WardrobePayload;
import fr.lanrario.pala.network.WardrobeSwitchPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * La garde-robe, côté client : boutons de tenue dans l'inventaire et bulles
 * décrivant chaque tenue.
 */
public final class PalaWardrobeClient {
	/**
	 * Button size and spacing in GUI pixels; place() derives every button position from these.
	 */
	private static final int BTN_W = 14;
	private static final int BTN_H = 12;
	private static final int GAP = 1;

	/**
	 * Outfits are numbered from 1, so 0 means no outfit is known; shown() hides the buttons while
	 * it is 0.
	 */
	private static int wornOutfit;
	/**
	 * Flat list holding PIECES stacks per outfit: outfit n's slot s sits at index (n-1)*PIECES+s.
	 */
	private static List<ItemStack> stacks = List.of();

	private PalaWardrobeClient() {
	}

	public static void register() {
		// The receiver runs off the client thread, so execute moves the writes onto the thread
		// that renders and reads these fields.
		ClientPlayNetworking.registerGlobalReceiver(WardrobePayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					wornOutfit = payload.active();
					stacks = List.copyOf(payload.stacks());
				}));

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
				client.execute(() -> {
					// The reset hides the buttons and empties the tooltips until the next server
					// gives new data.
					wornOutfit = 0;
					stacks = List.of();
				}));

		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (!(screen instanceof InventoryScreen inventory)) {
				return;
			}

			List<OutfitButton> buttons = new ArrayList<>();
			// Numbering starts at 1 to match wornOutfit and the indexing in piece().
			for (int n = 1; n <= WardrobePayload.OUTFITS; n++) {
				OutfitButton button = new OutfitButton(n);
				buttons.add(button);
				Screens.getWidgets(screen).add(button);
			}

			// Repositionnés avant chaque dessin : la position du panneau peut
			// changer après l'init.
			ScreenEvents.beforeExtract(screen).register((s, g, mouseX, mouseY, delta) -> place(inventory, buttons));
			// The first placement runs here so the buttons are right before the first draw hook
			// fires.
			place(inventory, buttons);

			// Passe HUD dessinée par-dessus l'écran tant que les boutons sont visibles.
			ScreenEvents.afterExtract(screen).register((s, g, mouseX, mouseY, delta) -> {
				if (shown()) {
					PalaHud.renderOverScreen(g);
				}
			});
		});
	}

	private static boolean shown() {
		// The buttons need all three: a known worn outfit, the feature switched on, and a server
		// that accepts switch requests.
		return wornOutfit > 0 && WardrobeMod.active() && ClientPlayNetworking.canSend(WardrobeSwitchPayload.TYPE);
	}

	private static void place(InventoryScreen screen, List<OutfitButton> buttons) {
		SpcContainerScreenAccessor pos = (SpcContainerScreenAccessor) screen;
		int left = pos.pala$leftPos();
		int top = pos.pala$topPos();

		// En rangée au-dessus du panneau quand il y a la place, sinon en
		// colonne sur sa gauche.
		boolean row = top >= BTN_H + GAP;
		boolean visible = shown();

		for (int i = 0; i < buttons.size(); i++) {
			OutfitButton b = buttons.get(i);
			b.visible = visible;
			b.active = visible;

			if (row) {
				// Row layout: button i=2 lands at left+7+2*15 = left+37, with y = top-13.
				b.setX(left + 7 + i * (BTN_W + GAP));
				b.setY(top - BTN_H - GAP);
			} else {
				// Column layout: x is left-18 for every button, and y steps down by 13 from
				// top+30.
				b.setX(left - BTN_W - 4);
				b.setY(top + 30 + i * (BTN_H + GAP));
			}
		}
	}

	private static ItemStack piece(int n, int slot) {
		// The worn outfit is read from the player's live equipment, so its tooltip reflects what
		// is actually equipped.
		if (n == wornOutfit) {
			LocalPlayer player = Minecraft.getInstance().player;
			return player == null ? ItemStack.EMPTY : player.getItemBySlot(PalaWardrobe.SLOTS[slot]);
		}
		int index = (n - 1) * WardrobePayload.PIECES + slot;
		// A short or empty list, as before any payload arrives, yields empty pieces instead of
		// failing.
		return index < stacks.size() ? stacks.get(index) : ItemStack.EMPTY;
	}

	private static boolean empty(int n) {
		for (int i = 0; i < WardrobePayload.PIECES; i++) {
			if (!piece(n, i).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static String slotKey(EquipmentSlot slot) {
		return "gui.pala.wardrobe.slot." + slot.getName();
	}

	private static List<Component> tooltip(int n) {
		List<Component> lines = new ArrayList<>();

		MutableComponent title = Component.translatable("gui.pala.wardrobe.title", n)
				.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
		if (n == wornOutfit) {
			title.append(Component.literal(" ").withStyle(s -> s.withBold(false)))
					.append(Component.translatable("gui.pala.wardrobe.worn")
							.withStyle(s -> s.withBold(false).withColor(ChatFormatting.GREEN)));
		}
		lines.add(title);

		for (int i = 0; i < WardrobePayload.PIECES; i++) {
			ItemStack stack = piece(n, i);

			MutableComponent line = Component.translatable(slotKey(PalaWardrobe.SLOTS[i]))
					.withStyle(ChatFormatting.GRAY)
					.append(Component.literal(" : ").withStyle(ChatFormatting.DARK_GRAY));
			line.append(stack.isEmpty()
					? Component.translatable("gui.pala.wardrobe.none").withStyle(ChatFormatting.DARK_GRAY)
					: stack.getStyledHoverName());
			lines.add(line);
		}

		// The hint depends on the button's state: worn, empty, or equippable.
		String hint = n == wornOutfit
				? "gui.pala.wardrobe.hint.active"
				: empty(n) ? "gui.pala.wardrobe.hint.empty" : "gui.pala.wardrobe.hint.equip";
		lines.add(Component.translatable(hint, wornOutfit)
				.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		return lines;
	}

	/**
	 * Numbered button for one outfit. It draws itself, shows the outfit tooltip on hover, and
	 * sends a switch request when clicked.
	 */
	private static final class OutfitButton extends AbstractButton {
		private final int outfit;

		OutfitButton(int outfit) {
			super(0, 0, BTN_W, BTN_H, Component.translatable("gui.pala.wardrobe.title", outfit));
			this.outfit = outfit;
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
			int x = getX();
			int y = getY();
			int w = getWidth();
			int h = getHeight();
			boolean worn = outfit == wornOutfit;
			boolean hovered = isHovered();

			int fill = worn ? 0xFFE8B84A : hovered ? 0xFFDADADA : 0xFFC6C6C6;
			// Each fill is inset from the one before it, so the earlier fills remain visible as a
			// border around the face colour.
			g.fill(x, y, x + w, y + h, 0xFF000000);
			g.fill(x + 1, y + 1, x + w - 1, y + h - 1, worn ? 0xFF7A5A12 : 0xFF555555);
			g.fill(x + 1, y + 1, x + w - 2, y + h - 2, 0xFFFFFFFF);
			g.fill(x + 2, y + 2, x + w - 2, y + h - 2, fill);

			Font font = Minecraft.getInstance().font;
			String label = Integer.toString(outfit);
			int textColour = worn ? 0xFF3A2A00 : empty(outfit) ? 0xFF9A9A9A : 0xFF303030;
			// Centering example: with w=14 and a label 5 wide, x offset is (14-5+1)/2 = 5; y
			// offset is (12-7)/2 = 2.
			g.text(font, label, x + (w - font.width(label) + 1) / 2, y + (h - 7) / 2, textColour, false);

			if (hovered) {
				// The tooltip is rebuilt on every hovered frame, so it follows payload updates and
				// equipment changes.
				g.setComponentTooltipForNextFrame(font, tooltip(outfit), mouseX, mouseY);
			}
		}

		@Override
		public void onPress(InputWithModifiers input) {
			// The worn state does not change here; it changes only when the server's next
			// WardrobePayload arrives.
			if (outfit != wornOutfit && ClientPlayNetworking.canSend(WardrobeSwitchPayload.TYPE)) {
				ClientPlayNetworking.send(new WardrobeSwitchPayload(outfit));
			}
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			defaultButtonNarrationText(output);
		}
	}
}
