/*
 * Keeps each player's gender as a string id in PalaStorage and turns it into a byte code for
 * commands, name suffixes and network sync. The gender and genre commands either show the current
 * value or change it. A change saves storage, sends a one-entry GenderPayload to every online
 * player, updates body scale and answers with a popup. A joining player gets a full payload (flag
 * true) listing every online player who has a gender, and the others get the newcomer's entry. On
 * disconnect, the other players get a NONE entry for the player who left.
 */
package fr.lanrario.pala.core;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.lanrario.pala.network.GenderPayload;
import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Le genre (homme/femme) choisi via {@code /gender} (et son alias {@code /genre}) :
 *  - couleurs d'affichage : ♂ bleu (#55AAFF), ♀ rose (#FF6EC7) ;
 *  - re-sélectionner le genre déjà actif ne change rien ;
 *  - statut synchronisé vers les clients (payload) pour l'affichage du suffixe.
 */
public final class PalaGender {
	/**
	 * Byte codes used in payloads and comparisons; NONE also stands for any stored string that
	 * parse does not recognise.
	 */
	public static final byte NONE = 0, MALE = 1, FEMALE = 2;
	private static final TextColor MALE_COLOR = TextColor.fromRgb(0x55AAFF);
	private static final TextColor FEMALE_COLOR = TextColor.fromRgb(0xFF6EC7);

	private PalaGender() {
	}

	/**
	 * Exact, case-sensitive match on the ids written by id(), so null, "" or "Male" all give NONE.
	 */
	public static byte parse(String value) {
		if ("male".equals(value)) {
			return MALE;
		}
		if ("female".equals(value)) {
			return FEMALE;
		}
		return NONE;
	}

	public static String id(byte gender) {
		// Inverse of parse: NONE and any unknown byte become the empty string, which parse reads
		// back as NONE.
		return gender == MALE ? "male" : gender == FEMALE ? "female" : "";
	}

	/** Suffixe coloré du pseudo ; {@code null} sans genre. */
	public static Component suffix(byte gender) {
		if (gender == MALE) {
			return symbol("♂", MALE_COLOR);
		}
		if (gender == FEMALE) {
			return symbol("♀", FEMALE_COLOR);
		}
		return null;
	}

	private static Component symbol(String glyph, TextColor color) {
		// Bold and italic are set to false explicitly so the glyph does not pick up formatting
		// from a parent component; the result is an unstyled space followed by the coloured glyph.
		MutableComponent glyphPart = Component.literal(glyph).withStyle(Style.EMPTY.withColor(color).withBold(false).withItalic(false));
		return Component.literal(" ").append(glyphPart);
	}

	public static byte of(ServerPlayer player) {
		return parse(PalaStorage.get().data(player.getUUID()).gender);
	}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> {
			dispatcher.register(command("gender"));
			// Alias /genre si aucune autre commande ne le détient déjà.
			if (dispatcher.getRoot().getChild("genre") == null) {
				dispatcher.register(command("genre"));
			}
		});

		// Synchro du statut genre : envoi de tous les genres au joueur qui rejoint, puis notification des autres.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ServerPlayer joined = handler.player;
			// Only players with a gender go into the snapshot; players with NONE are left out.
			Map<UUID, Byte> all = new HashMap<>();
			for (ServerPlayer p : server.getPlayerList().getPlayers()) {
				byte g = of(p);
				if (g != NONE) {
					all.put(p.getUUID(), g);
				}
			}
			// The joiner's own entry is put explicitly, so it is present whether or not the player
			// list already holds the joiner.
			byte own = of(joined);
			if (own != NONE) {
				all.put(joined.getUUID(), own);
			}
			// Flag true marks a full snapshot for the joiner; broadcast sends flag false with a
			// single entry.
			send(joined, new GenderPayload(true, all));
			if (own != NONE) {
				// The joiner is excluded because it already received its own entry in the
				// snapshot.
				broadcast(server, joined.getUUID(), own, joined);
			}
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> broadcast(server, handler.player.getUUID(), NONE, handler.player));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> command(String name) {
		// With no argument the command shows the current gender; "none" clears it through the same
		// set path.
		return Commands.literal(name).executes(c -> show(c.getSource()))
				.then(Commands.literal("male").executes(c -> set(c.getSource(), MALE)))
				.then(Commands.literal("female").executes(c -> set(c.getSource(), FEMALE)))
				.then(Commands.literal("none").executes(c -> set(c.getSource(), NONE)));
	}

	private static String label(byte gender) {
		return gender == MALE ? "§9Homme ♂" : gender == FEMALE ? "§dFemme ♀" : "§7aucun";
	}

	private static int show(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		PalaPopup.send(player, "§7Genre : " + label(PalaGender.of(player)) + " §8(/gender male|female|none)");
		return 1;
	}

	private static int set(CommandSourceStack source, byte gender) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		// Choosing the current value returns early, with no save, broadcast or body-scale update;
		// for example, "none" when no gender is set only shows the popup.
		if (PalaGender.of(player) == gender) {
			PalaPopup.send(player, "§7Genre déjà réglé : " + label(gender));
			return 1;
		}
		// Stored as the string id, so NONE is saved as the empty string.
		PalaStorage.get().data(player.getUUID()).gender = PalaGender.id(gender);
		PalaStorage.get().markDirty();
		// except is null here, so the player who changed gender also receives the update.
		broadcast(source.getServer(), player.getUUID(), gender, null);
		PalaBodyScale.update(player);
		PalaPopup.send(player, gender == NONE ? "§7Genre retiré." : "§aGenre : " + label(gender));
		return 1;
	}

	/**
	 * except is compared by reference; null sends to everyone online.
	 */
	private static void broadcast(MinecraftServer server, UUID id, byte gender, ServerPlayer except) {
		GenderPayload payload = new GenderPayload(false, Map.of(id, gender));
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (p != except) {
				send(p, payload);
			}
		}
	}

	private static void send(ServerPlayer player, GenderPayload payload) {
		// Players whose client has not declared it can receive this payload type are skipped
		// rather than sent to.
		if (ServerPlayNetworking.canSend(player, GenderPayload.TYPE)) {
			ServerPlayNetworking.send(player, payload);
		}
	}
}
