/*
 * Rewrites packets sent to a client so that the real name of each online player who is in a couple
 * becomes that couple's label. Chat components and raw popup strings are both covered. The public
 * filter builds or reuses the rule list from rules, then chooses by packet type between rewrite
 * for components and replace for plain strings. A packet is rebuilt only when a rewritten piece
 * differs by identity; otherwise the same instance is returned. The rule list is static state
 * shared by every caller and keyed on the server tick count, so all packets filtered within one
 * tick use one list.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PopupPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Anonymisation des pseudos de couple : dans tout texte envoyé aux clients, le
 * pseudo réel d'un joueur en couple est remplacé par son libellé de couple.
 * On se masque soi-même comme tout le monde.
 *
 * <p>Deux passes complémentaires : {@link #rewrite} sur les Component
 * (chat, titres, onglet, entity data) et {@link #replace} sur le texte brut
 * (popups). La correspondance ignore la casse et s'arrête aux frontières de
 * pseudo.
 */
public final class PalaCoupleNames {
	/**
	 * A compiled matcher for one real name, paired with the label that replaces each match.
	 */
	private record Rule(Pattern pattern, String label) {
	}

	/**
	 * Tick at which cached was built; Long.MIN_VALUE means the first call always rebuilds.
	 */
	private static volatile long cachedTick = Long.MIN_VALUE;
	private static volatile List<Rule> cached = List.of();

	private PalaCoupleNames() {
	}

	/** Règles des joueurs connectés, recalculées au plus une fois par tick serveur. */
	private static List<Rule> rules(MinecraftServer server) {
		if (server == null) {
			return List.of();
		}
		long tick = server.getTickCount();
		// A player who joins or forms a couple during a tick is only picked up once the tick count
		// changes.
		if (tick == cachedTick) {
			return cached;
		}
		List<Rule> rules = new ArrayList<>();
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			String owner = PalaCouple.coupleOwnerName(p.getUUID());
			if (owner == null) {
				continue; // pas en couple : rien à masquer
			}
			String real = p.getName().getString();
			if (real.isEmpty()) {
				continue;
			}
			var label = PalaCouple.label(owner, PalaGender.of(p));
			// The lookarounds keep matches to whole names. For the name Alex, "alex" and "Alex!"
			// match, but "Alex_2" and "BigAlex" do not. Pattern.quote makes any regex characters
			// in the name literal.
			rules.add(new Rule(Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(real)
					+ "(?![A-Za-z0-9_])", Pattern.CASE_INSENSITIVE), label));
		}
		cached = rules;
		cachedTick = tick;
		return rules;
	}

	/** Variante texte brut. */
	public static String replace(String text, MinecraftServer server) {
		return replace(text, rules(server));
	}

	private static String replace(String text, List<Rule> rules) {
		if (text == null || text.isEmpty() || rules.isEmpty()) {
			return text;
		}
		String out = text;
		// Rules run one after another, each on the previous output, so a later rule also sees text
		// that earlier labels inserted.
		for (Rule r : rules) {
			// quoteReplacement stops a dollar sign or backslash in a label from being read as a
			// group reference.
			out = r.pattern().matcher(out).replaceAll(
					Matcher.quoteReplacement(r.label()));
		}
		return out;
	}

	public static Component rewrite(Component c, MinecraftServer server) {
		return rewrite(c, rules(server));
	}

	private static Component rewrite(Component c, List<Rule> rules) {
		if (c == null || rules.isEmpty()) {
			return c;
		}
		ComponentContents contents = c.getContents();
		ComponentContents newContents = contents;
		if (contents instanceof PlainTextContents.LiteralContents lit) {
			String t = replace(lit.text(), rules);
			// The original contents object is kept when nothing matched, so the identity checks
			// further up can tell that nothing changed.
			if (!t.equals(lit.text())) {
				newContents = new PlainTextContents.LiteralContents(t);
			}
		} else if (contents instanceof TranslatableContents tr) {
			Object[] args = tr.getArgs();
			// The array is copied so the original arguments stay untouched; arguments that are
			// neither Component nor String are carried over as they are.
			Object[] out = args.clone();
			boolean changed = false;
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Component ac) {
					Component r = rewrite(ac, rules);
					// This relies on the recursive rewrite returning the very same instance when
					// it found nothing to replace.
					changed |= r != ac;
					out[i] = r;
				} else if (args[i] instanceof String s) {
					String r = replace(s, rules);
					changed |= !r.equals(s);
					out[i] = r;
				}
			}
			if (changed) {
				newContents = new TranslatableContents(tr.getKey(), tr.getFallback(), out);
			}
		}
		List<Component> siblings = c.getSiblings();
		List<Component> newSiblings = new ArrayList<>(siblings.size());
		boolean siblingChanged = false;
		for (Component s : siblings) {
			Component r = rewrite(s, rules);
			siblingChanged |= r != s;
			newSiblings.add(r);
		}
		// Returning c itself is what lets every caller compare with == and skip building a new
		// packet.
		if (newContents == contents && !siblingChanged) {
			return c;
		}
		// The rebuilt component keeps the original style and the rewritten siblings in their
		// order. Its hover, click and insertion are dropped, since they can carry the real name.
		var m = MutableComponent.create(newContents)
				.setStyle(c.getStyle().withHoverEvent(null).withClickEvent(null).withInsertion(null));
		for (Component s : newSiblings) {
			m.append(s);
		}
		return m;
	}

	/** Filtre un paquet avant son envoi à {@code recipient}. */
	public static Packet<?> filter(Packet<?> packet, ServerPlayer recipient) {
		try {
			if (recipient == null) {
				return packet;
			}
			// The rules come from the recipient's server, so every recipient gets the same
			// replacements.
			var server = recipient.level().getServer();
			List<Rule> rules = rules(server);
			return rules.isEmpty() ? packet : filter(packet, rules);
		} catch (RuntimeException e) {
			// Any runtime failure while building rules or rewriting sends the packet unchanged.
			return packet; // jamais d'envoi cassé pour une décoration
		}
	}

	private static Packet<?> filter(Packet<?> packet, List<Rule> rules) {
		var p = packet;
		if (p instanceof ClientboundSystemChatPacket chat) {
			Component r = rewrite(chat.content(), rules);
			// Each branch below builds a new packet only on an identity change, carrying over
			// fields such as overlay or chat type.
			return r == chat.content() ? p : new ClientboundSystemChatPacket(r, chat.overlay());
		}
		if (p instanceof ClientboundDisguisedChatPacket disguised) {
			Component r = rewrite(disguised.message(), rules);
			return r == disguised.message() ? p
					: new ClientboundDisguisedChatPacket(r, disguised.chatType());
		}
		if (p instanceof ClientboundSetTitleTextPacket title) {
			Component r = rewrite(title.text(), rules);
			return r == title.text() ? p : new ClientboundSetTitleTextPacket(r);
		}
		if (p instanceof ClientboundSetSubtitleTextPacket subtitle) {
			Component r = rewrite(subtitle.text(), rules);
			return r == subtitle.text() ? p : new ClientboundSetSubtitleTextPacket(r);
		}
		if (p instanceof ClientboundSetActionBarTextPacket actionBar) {
			Component r = rewrite(actionBar.text(), rules);
			return r == actionBar.text() ? p : new ClientboundSetActionBarTextPacket(r);
		}
		if (p instanceof ClientboundTabListPacket tabList) {
			Component h = rewrite(tabList.header(), rules);
			Component f = rewrite(tabList.footer(), rules);
			// Header and footer are rewritten independently, and one new packet is built if either
			// changed.
			return h == tabList.header() && f == tabList.footer() ? p
					: new ClientboundTabListPacket(h, f);
		}
		// popups du mod : titre et texte bruts
		if (p instanceof ClientboundCustomPayloadPacket customPayload
				&& customPayload.payload() instanceof PopupPayload pop) {
			String title = replace(pop.title(), rules);
			String text = replace(pop.text(), rules);
			// Objects.equals is used because replace hands back a null title or text unchanged.
			return Objects.equals(title, pop.title()) && Objects.equals(text, pop.text()) ? p
					: new ClientboundCustomPayloadPacket(new PopupPayload(title, text));
		}
		// données d'entité contenant des Component (noms affichés)
		if (p instanceof ClientboundSetEntityDataPacket entityData) {
			// out is created on the first changed item as a copy of the whole list. For example,
			// if only index 2 holds a changed name, all items are copied and only index 2 is
			// replaced; an untouched packet allocates no list.
			List<SynchedEntityData.DataValue<?>> out = null;
			List<SynchedEntityData.DataValue<?>> items = entityData.packedItems();
			for (int i = 0; i < items.size(); i++) {
				var v = items.get(i);
				Object nv = v.value();
				if (nv instanceof Component comp) {
					nv = rewrite(comp, rules);
				} else if (nv instanceof Optional<?> opt && opt.isPresent()
						&& opt.get() instanceof Component optComponent) {
					Component r = rewrite(optComponent, rules);
					// Empty optionals are skipped, and a new Optional is made only when its
					// component was actually rewritten.
					nv = r == optComponent ? nv : Optional.of(r);
				}
				if (nv != v.value()) {
					if (out == null) {
						out = new ArrayList<>(items);
					}
					out.set(i, new SynchedEntityData.DataValue(v.id(), v.serializer(), nv));
				}
			}
			return out == null ? p
					: new ClientboundSetEntityDataPacket(entityData.id(), out);
		}
		if (p instanceof ClientboundBundlePacket bundle) {
			List<Packet<? super ClientGamePacketListener>> out = new ArrayList<>();
			boolean changed = false;
			for (Packet<? super ClientGamePacketListener> sub : bundle.subPackets()) {
				// Sub-packets go through the same dispatch. The bundle is rebuilt only if at least
				// one of them changed, and the cast restores the listener type that filter's
				// return type loses.
				Packet<?> f = filter(sub, rules);
				changed |= f != sub;
				out.add((Packet<? super ClientGamePacketListener>) f);
			}
			return changed ? new ClientboundBundlePacket(out) : p;
		}
		// Every other packet type passes through as it is.
		return p;
	}
}
