package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Type;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;

/**
 * Affiche la tête du joueur à gauche des messages du tchat.
 *
 * <p>L'expéditeur est cherché, dans l'ordre :</p>
 * <ol>
 *   <li>dans une traduction vanilla connue, par l'UUID du survol {@code show_entity} ou par le nom ;</li>
 *   <li>dans les préfixes propres au serveur ;</li>
 *   <li>dans les préfixes « &lt;Nom&gt; » ou « * Nom », résolus en un joueur connecté.</li>
 * </ol>
 */
public class ChatHeadsMod extends Mod {

	/**
	 * The head is drawn 8 px wide at x 0, so a 10 px shift leaves a 2 px gap before the text.
	 */
	public static final int OFFSET = 10;

	// Préfixes du serveur : message privé reçu « [Pseudo -> Moi] » et tchat préfixé « [F…] Pseudo ».
	private static final List<Pattern> PALA_SENDER = List.of(
			Pattern.compile("§d\\[(\\w{1,16}) -> Moi\\] §f"),
			Pattern.compile("§2\\[F[^\\]§]{0,32}\\] (\\w{1,16}) §f"));
	// « [Moi -> Pseudo] » : message privé envoyé, donc soi-même.
	private static final Pattern PALA_SELF = Pattern.compile("§d\\[Moi -> \\w{1,16}\\] §f");
	// « <Nom> message » et « * Nom action » : le chat vanilla.
	private static final List<Pattern> SENDER = List.of(Pattern.compile("<([^<>]{1,48})> "),
			Pattern.compile("\\* (\\w{1,16}) "));

	private static ChatHeadsMod instance;

	public ChatHeadsMod() {
		super("chat_heads", "Têtes dans le tchat", "Affiche la tête du joueur à gauche de ses messages.", Type.VISUAL);
		setToggled(true);
		instance = this;
	}

	public static ChatHeadsMod get() {
		return instance;
	}

	public static boolean active() {
		return instance != null && instance.isToggled();
	}

	@Override
	public void onEnable() {
		// textOffset depends on the enabled state, so the chat is rescaled on every toggle.
		rewrap();
	}

	@Override
	public void onDisable() {
		rewrap();
	}

	private static void rewrap() {
		Minecraft mc = Minecraft.getInstance();
		// These guards let a toggle happen before the GUI exists.
		if (mc != null && mc.gui != null && mc.gui.hud != null) {
			mc.gui.hud.getChat().rescaleChat();
		}
	}

	// --- Dessin --------------------------------------------------------------

	private static GuiMessage.Line current;

	/**
	 * ownerOf only answers between beginLine and endLines. Outside that, no head is drawn and no
	 * shift is applied.
	 */
	public static void beginLine(GuiMessage.Line line) {
		current = line;
	}

	public static void endLines() {
		current = null;
	}

	/** L'auteur du message, si ce texte est celui de la ligne en cours de dessin. */
	private static PlayerInfo ownerOf(FormattedCharSequence text) {
		GuiMessage.Line line = current;
		// Reference comparison: only the exact text object of the line being drawn counts, not an
		// equal copy.
		if (line == null || line.content() != text || !active()) {
			return null;
		}
		// Throws ClassCastException if the parent message does not implement ChatHeadOwner.
		return ((ChatHeadOwner) (Object) line.parent()).pala$chatHead();
	}

	public static int textOffset(FormattedCharSequence text) {
		return ownerOf(text) == null ? 0 : OFFSET;
	}

	/** Peint la tête sur la première ligne visuelle du message, avec l'opacité du texte. */
	public static void drawHead(GuiGraphicsExtractor graphics, int y, float opacity, FormattedCharSequence text) {
		PlayerInfo owner = ownerOf(text);
		// Every line of the message is shifted, which keeps them aligned, but the head is painted
		// only on the first one.
		if (owner == null || ((ChatHeadOwner) (Object) current.parent()).pala$chatHeadFirstLine() != text) {
			return;
		}
		PlayerFaceExtractor.extractRenderState(graphics, owner.getSkin(), 0, y, 8, ARGB.white(opacity));
	}

	// --- Résolution ----------------------------------------------------------

	public static PlayerInfo resolve(Component content) {
		Minecraft mc = Minecraft.getInstance();
		ClientPacketListener connection = mc.getConnection();
		if (connection == null || content == null) {
			return null;
		}

		// Structured data is tried first. Text patterns are used only when the message is not a
		// known translation.
		PlayerInfo fromStructure = fromTranslation(mc, connection, content);
		if (fromStructure != null) {
			return fromStructure;
		}

		String raw = content.getString();
		if (raw == null || raw.isEmpty()) {
			return null;
		}

		// The server patterns run on the raw text because they match the § codes, and lookingAt
		// ties them to the start of the message.
		PlayerInfo info = firstMatch(connection, PALA_SENDER, raw);
		if (info != null) {
			return info;
		}
		// A sent private message is tested only after no sender prefix matched.
		if (PALA_SELF.matcher(raw).lookingAt()) {
			return self(mc, connection);
		}
		// The vanilla prefixes are matched only after formatting codes are stripped.
		return firstMatch(connection, SENDER, ChatFormatting.stripFormatting(raw));
	}

	private static PlayerInfo firstMatch(ClientPacketListener connection, List<Pattern> patterns, String text) {
		for (Pattern pattern : patterns) {
			Matcher m = pattern.matcher(text);
			if (m.lookingAt()) {
				PlayerInfo info = byName(connection, m.group(1));
				if (info != null) {
					return info;
				}
			}
		}
		return null;
	}

	/** Expéditeur d'une traduction vanilla connue : UUID du survol {@code show_entity}, sinon son nom. */
	private static PlayerInfo fromTranslation(Minecraft mc, ClientPacketListener connection, Component content) {
		if (!(content.getContents() instanceof TranslatableContents tr)) {
			return null;
		}
		int index;
		switch (tr.getKey()) {
			case "chat.type.text", "chat.type.emote", "chat.type.announcement", "commands.message.display.incoming" -> index = 0;
			// In team messages the team name comes first, so the sender is argument 1.
			case "chat.type.team.text", "chat.type.team.sent" -> index = 1;
			case "commands.message.display.outgoing" -> {
				return self(mc, connection);
			}
			default -> {
				return null;
			}
		}
		Object[] args = tr.getArgs();
		if (args.length <= index) {
			return null;
		}
		Object arg = args[index];
		if (arg instanceof Component name) {
			UUID id = shownEntity(name, 0);
			PlayerInfo info = id == null ? null : connection.getPlayerInfo(id);
			// The UUID from the hover event wins; the displayed name is only a fallback.
			return info != null ? info : byName(connection, ChatFormatting.stripFormatting(name.getString()));
		}
		if (args[index] instanceof String text) {
			return byName(connection, text);
		}
		return null;
	}

	private static UUID shownEntity(Component name, int depth) {
		if (name.getStyle().getHoverEvent() instanceof HoverEvent.ShowEntity show) {
			return show.entity().uuid;
		}
		// Depths 0, 1 and 2 are checked: the component itself and two levels of siblings.
		if (depth < 2) {
			// Cherche aussi dans les composants enfants, sur deux niveaux.
			for (Component sibling : name.getSiblings()) {
				UUID id = shownEntity(sibling, depth + 1);
				if (id != null) {
					return id;
				}
			}
		}
		return null;
	}

	private static PlayerInfo byName(ClientPacketListener connection, String raw) {
		if (raw == null) {
			return null;
		}
		String name = raw.trim();
		if (name.isEmpty()) {
			return null;
		}
		PlayerInfo info = connection.getPlayerInfo(name);
		if (info != null) {
			return info;
		}
		// Sinon, essaie chaque mot du nom en partant de la fin (grades et préfixes placés devant le pseudo).
		String[] words = name.split("[^A-Za-z0-9_]+");
		for (int i = words.length - 1; i >= 0; i--) {
			// Words longer than 16 characters are never looked up.
			if (!words[i].isEmpty() && words[i].length() <= 16) {
				info = connection.getPlayerInfo(words[i]);
				if (info != null) {
					return info;
				}
			}
		}
		return null;
	}

	private static PlayerInfo self(Minecraft mc, ClientPacketListener connection) {
		// Null before the local player exists.
		return mc.player == null ? null : connection.getPlayerInfo(mc.player.getUUID());
	}

}
