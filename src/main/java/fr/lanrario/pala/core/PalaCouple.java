package fr.lanrario.pala.core;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.network.CouplePayload;
import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Le système de couple : un joueur offre un coquelicot à un autre pour
 * l'apprivoiser. Demandes en attente, lien maître / partenaire, appels du
 * partenaire par la rose ou par « Au pied Nom » dans le chat.
 *
 * <p>Interfaces :
 * <ul>
 *   <li>{@link #ownerOf}, {@link #tamedBy}, {@link #isCouple},
 *       {@link #coupleOwnerName} : savoir qui appartient à qui.</li>
 *   <li>{@link #label}, {@link #alias}, {@link #suffix} : le nom de scène.</li>
 *   <li>{@link #consentFree} : vrai seulement si {@code PalaDb.active()} ET
 *       {@code PalaConfig.get().coupleConsentFree}.</li>
 *   <li>{@link #PENDING} : demandes en attente
 *       ({@code cible -> (proposant -> demande)}). Réponses possibles :
 *       {@link #accept}, {@link #deny}.</li>
 * </ul></p>
 */
public final class PalaCouple
{
	/** Durée de validité d'une demande de couple, en millisecondes. */
	public static final long REQUEST_MS = 60_000L;

	/** Demande en attente : nom du proposant et expiration (ms). */
	record Request(String name, long expires) {}

	private PalaCouple() {}

	/** Cooldown de la rose : 200 ticks, soit 10 s. */
	public static final int SUMMON_COOLDOWN_TICKS = 200;

	/** Ticks de délai avant la TP d'appel : 60 = 3 secondes. */
	private static final int SUMMON_DELAY_TICKS = 60;

	/** Rose : #FF8FCF. */
	private static final TextColor PINK = TextColor.fromRgb(0xFF8FCF);

	/** Demandes en attente : cible -> (proposant -> nom du proposant, expiration). */
	static final Map<java.util.UUID, java.util.LinkedHashMap<java.util.UUID, Request>> PENDING = new HashMap<>();

	/** Appels en cours, par partenaire appelé. */
	private static final Map<UUID, Summon> SUMMONS = new HashMap<>();

	/** Un appel en cours sur un partenaire : ticks restants et propriétaire. */
	private static final class Summon { final UUID owner; int ticks; Summon(UUID owner, int ticks) { this.owner = owner; this.ticks = ticks; } }

	/** Compteur de ticks entre deux nettoyages des demandes expirées. */
	private static int sweepTicks;

	/** Libellé possessif : {@code Nom's girl}, {@code Nom's boy} ou {@code Nom's ♥}. */
	public static String label(String ownerName, byte gender)
	{
		// An empty or null owner name shows as "?". Gender 2 gives "girl", 1 gives "boy", and any
		// other value gives a heart. For example, label("Nom", 2) returns "Nom's girl".
		String who = (ownerName == null || ownerName.isEmpty()) ? "?" : ownerName;
		String what = gender == 2 ? "girl" : gender == 1 ? "boy" : "\u2665";
		return who + "'s " + what;
	}

	/**
	 * Libellé possessif en #FF8FCF, sans gras ni italique, posé sur le style
	 * de base donné.
	 */
	public static MutableComponent nameLabel(String ownerName, byte gender, Style base)
	{
		return Component.literal(label(ownerName, gender))
			.withStyle((base == null ? Style.EMPTY : base).withColor(PINK)
				.withBold(false).withItalic(false));
	}

	/** Le pseudo stocké du partenaire, ou vide s'il est inconnu. */
	private static String tamedNameOf(UUID tamed)
	{
		PalaStorage.PlayerData data = existing(tamed);
		return data != null && data.name != null ? data.name : "";
	}

	/** Nom de scène technique : {@code Nom_s_girl}. Pas d'espaces, pas d'emoji. */
	public static String alias(String ownerName, byte gender)
	{
		String what = gender == 2 ? "girl" : gender == 1 ? "boy" : "love";
		// An empty or null owner name becomes "x". For example, alias("Nom", 1) returns
		// "Nom_s_boy", and alias(null, 0) returns "x_s_love".
		return (ownerName == null || ownerName.isEmpty() ? "x" : ownerName) + "_s_" + what;
	}

	/** Alias du joueur s'il est en couple, sinon {@code null}. */
	public static String aliasOf(ServerPlayer player)
	{
		String owner = coupleOwnerName(player.getUUID());
		return owner == null ? null : alias(owner, PalaGender.of(player));
	}

	/** Le joueur connecté dont ce nom est l'alias actuel, sinon {@code null}. */
	public static ServerPlayer byAlias(MinecraftServer server, String name)
	{
		// Names without "_s_" can never be an alias and are rejected before the scan. The scan
		// compares ignoring case and returns the first match.
		if (server == null || name == null || !name.contains("_s_")) return null;
		for (ServerPlayer p : server.getPlayerList().getPlayers())
		{
			String aliasName = aliasOf(p);
			if (aliasName != null && aliasName.equalsIgnoreCase(name)) return p;
		}
		return null;
	}

	/** Nom du maître si ce joueur est en couple, sinon {@code null}. */
	public static String coupleOwnerName(UUID tamed)
	{
		UUID owner = ownerOf(tamed);
		// This returns the stored owner name, which may be empty, and only when both players are
		// adults.
		return owner != null && isCouple(owner, tamed) ? ownerNameOf(tamed) : null;
	}

	/** {@code " (Libellé)"} pour le suffixe de nom. */
	public static net.minecraft.network.chat.Component suffix(String ownerName, byte gender)
	{
		MutableComponent text = Component.literal("(" + label(ownerName, gender) + ")")
			.withStyle(Style.EMPTY.withColor(PINK).withBold(false).withItalic(false));
		return Component.literal(" ").append(text);
	}

	// === Données ===

	/** Données du joueur si elles existent déjà : on ne crée pas de fiche. */
	private static PalaStorage.PlayerData existing(UUID id)
	{
		// existing reads without creating a record. data(...) is used only where a write follows.
		return id == null ? null : PalaStorage.get().allPlayers().get(id.toString());
	}

	/** @return l'UUID, ou null si absent ou corrompu */
	private static UUID parse(String value)
	{
		if (value == null || value.isEmpty()) return null;
		try { return UUID.fromString(value); }
		catch (IllegalArgumentException e) { return null; }
	}

	/** @return le maître de ce joueur, ou null s'il n'appartient à personne */
	public static UUID ownerOf(UUID tamed)
	{
		PalaStorage.PlayerData data = existing(tamed);
		return data == null ? null : parse(data.owner);
	}

	/**
	 * @return le partenaire que ce joueur a apprivoisé, ou null. Parcourt les
	 *         données : pas d'index à tenir.
	 */
	public static UUID tamedBy(UUID owner)
	{
		// This is a linear scan over every stored player, and it returns the first whose owner
		// field holds this UUID. accept refuses an owner who already has a partner, which keeps
		// this to one match. Each call costs one pass over the storage.
		if (owner == null) return null;
		String key = owner.toString();
		for (java.util.Map.Entry<String, PalaStorage.PlayerData> e : PalaStorage.get().allPlayers().entrySet())
		{
			// A cleared couple stores an empty owner, which never equals a UUID string.
			if (key.equals(e.getValue().owner))
			{
				UUID id = parse(e.getKey());
				if (id != null) return id;
			}
		}
		return null;
	}

	private static String ownerNameOf(UUID tamed)
	{
		PalaStorage.PlayerData data = existing(tamed);
		return data != null && data.ownerName != null ? data.ownerName : "";
	}

	/** L'entrée réseau d'un joueur apprivoisé, ou {@code null} s'il n'a personne. */
	private static CouplePayload.Owner entry(UUID tamed)
	{
		UUID owner = ownerOf(tamed);
		// No entry is produced unless both sides are adults, so clients never receive a couple
		// involving a minor or an unanswered age question.
		return owner == null || !PalaAge.isAdult(tamed) || !PalaAge.isAdult(owner)
			? null : new CouplePayload.Owner(owner, ownerNameOf(tamed), tamedNameOf(tamed));
	}

	/** Mode sans consentement : effet seulement si la base de données tourne. */
	public static boolean consentFree()
	{
		return PalaDb.active() && PalaConfig.get().coupleConsentFree;
	}

	/** Vrai si {@code owner} possède {@code tamed} et que les deux sont majeurs. */
	public static boolean isCouple(UUID owner, UUID tamed)
	{
		return owner != null && tamed != null
			&& owner.equals(ownerOf(tamed))
			&& PalaAge.isAdult(owner) && PalaAge.isAdult(tamed);
	}

	/** {@code /pala-age} doit avoir été répondu, sans quoi rien ne marche. */
	static String ageBlocked(UUID player)
	{
		// null means allowed. An answered but non-adult player gets a generic message that does
		// not mention age.
		if (PalaAge.isAdult(player)) return null;
		return PalaAge.answered(player)
			? "§7Fonction indisponible."
			: "§7Réponds d'abord à la question d'âge. §8(/pala-age)";
	}

	/** Pseudo du joueur. */
	private static String name(ServerPlayer player)
	{
		return player.getName().getString();
	}

	/** Nom lisible : le joueur s'il est en ligne, sinon le nom stocké. */
	private static String nameOf(MinecraftServer server, UUID id)
	{
		ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(id);
		if (online != null) return name(online);
		PalaStorage.PlayerData data = existing(id);
		// Falls back to the first 8 characters of the UUID string, its first group, when no name
		// is stored.
		return data != null && data.name != null ? data.name : id.toString().substring(0, 8);
	}

	/** @return le joueur s'il est connecté, sinon null */
	private static ServerPlayer online(MinecraftServer server, UUID id)
	{
		return server == null || id == null ? null : server.getPlayerList().getPlayer(id);
	}

	private static void popup(ServerPlayer player, String text)
	{
		// The target may be null, as for offline players, and fake players get nothing.
		if (player != null && !(player instanceof net.fabricmc.fabric.api.entity.FakePlayer))
		{
			PalaPopup.send(player, text);
		}
	}

	// === Enregistrement ===
	public static void register()
	{
		// « Au pied Nom » dans le chat, traité sur le thread serveur.
		net.fabricmc.fabric.api.message.v1.ServerMessageEvents.CHAT_MESSAGE
			.register((message, sender, params) -> sender.level().getServer()
				.execute(() -> onChat(sender, message.signedContent())));

		// Un partenaire ne blesse pas son maître.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
		{
			// Only the partner's hits on its own master are cancelled. The master can still hurt
			// the partner, and a player's hits on itself are not affected.
			boolean friendly = entity instanceof ServerPlayer victim
				&& source.getEntity() instanceof ServerPlayer attacker
				&& victim != attacker && victim.getUUID().equals(ownerOf(attacker.getUUID()));
			return !friendly;
		});

		// Clic droit avec un coquelicot sur un joueur : demande de couple. Avec
		// un coquelicot dans chaque main, seule la main principale compte.
		UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
		{
			if (world.isClientSide()) return InteractionResult.PASS;
			if (!(player instanceof ServerPlayer from)) return InteractionResult.PASS;
			if (!(entity instanceof ServerPlayer to) || from == to) return InteractionResult.PASS;
			ItemStack held = from.getItemInHand(hand);
			if (!held.is(Items.POPPY)) return InteractionResult.PASS;
			if (hand == InteractionHand.OFF_HAND && from.getMainHandItem().is(Items.POPPY))
			{
				return InteractionResult.PASS;
			}
			offer(from, to, held);
			// SUCCESS is returned even when offer refuses with a popup, so the poppy click is
			// always consumed by this handler.
			return InteractionResult.SUCCESS;
		});

		// /couple | accept | deny | release | unleash | sortir | medaillon | cage | leave | summon
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
		{
				dispatcher.register(Commands.literal("couple")
					.executes(c -> status(c.getSource().getPlayerOrException()))
					.then(Commands.literal("accept")
						.executes(c -> accept(c.getSource().getPlayerOrException(), null))
						.then(Commands.argument("joueur", StringArgumentType.greedyString())
							.suggests(PalaCouple::suggestRequests)
							.executes(c -> accept(c.getSource().getPlayerOrException(),
								StringArgumentType.getString(c, "joueur")))))
					.then(Commands.literal("deny")
						.executes(c -> deny(c.getSource().getPlayerOrException(), null))
						.then(Commands.argument("joueur", StringArgumentType.greedyString())
							.suggests(PalaCouple::suggestRequests)
							.executes(c -> deny(c.getSource().getPlayerOrException(),
								StringArgumentType.getString(c, "joueur")))))
					.then(Commands.literal("release")
						.executes(c -> release(c.getSource().getPlayerOrException(), null))
						.then(Commands.argument("joueur", StringArgumentType.greedyString())
							.suggests(PalaCouple::suggestTamed)
							.executes(c -> release(c.getSource().getPlayerOrException(),
								StringArgumentType.getString(c, "joueur")))))
					.then(Commands.literal("unleash")
						.executes(c -> PalaPlayerLeash.unleashSelf(
							c.getSource().getPlayerOrException()) ? 1 : 0))
					.then(Commands.literal("sortir")
						.executes(c -> PalaCaptive.exit(c.getSource().getPlayerOrException())))
					.then(Commands.literal("medaillon")
						.then(Commands.literal("accept")
							.executes(c -> PalaCaptive.answer(c.getSource().getPlayerOrException(), true)))
						.then(Commands.literal("deny")
							.executes(c -> PalaCaptive.answer(c.getSource().getPlayerOrException(), false))))
					.then(Commands.literal("cage")
						.then(Commands.literal("accept")
							.executes(c -> PalaCage.answer(c.getSource().getPlayerOrException(), true)))
						.then(Commands.literal("deny")
							.executes(c -> PalaCage.answer(c.getSource().getPlayerOrException(), false))))
					.then(Commands.literal("leave")
						.executes(c -> leave(c.getSource().getPlayerOrException())))
					.then(Commands.literal("summon")
						.executes(c -> summonStatus(c.getSource().getPlayerOrException()))
						.then(Commands.literal("on")
							.executes(c -> setSummons(c.getSource().getPlayerOrException(), true)))
						.then(Commands.literal("off")
							.executes(c -> setSummons(c.getSource().getPlayerOrException(), false)))));

				// /unown libère, des deux côtés.
				dispatcher.register(Commands.literal("unown")
					.executes(c -> unown(c.getSource().getPlayerOrException(), null))
					.then(Commands.argument("joueur", StringArgumentType.greedyString())
						.suggests(PalaCouple::suggestTamed)
						.executes(c -> unown(c.getSource().getPlayerOrException(),
							StringArgumentType.getString(c, "joueur")))));
		});

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
			onJoin(server, handler.player));

		// À la déconnexion, ses appels en cours tombent et son entrée
		// disparaît chez les autres clients.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
		{
			ServerPlayer left = handler.player;
			// Calls where the leaving player is either the partner or the owner are dropped.
			SUMMONS.remove(left.getUUID());
			SUMMONS.values().removeIf(s -> s.owner.equals(left.getUUID()));
			// Couple entries are keyed by the partner, so a removal is broadcast only when the
			// leaving player belongs to someone.
			if (ownerOf(left.getUUID()) != null)
			{
				Map<UUID, CouplePayload.Owner> gone = new HashMap<>();
				gone.put(left.getUUID(), null);
				broadcast(server, new CouplePayload(false, gone), left);
			}
		});

		// Le décompte des appels se fait chaque tick.
		ServerTickEvents.END_SERVER_TICK.register(PalaCouple::tick);
	}

	/** @return les noms de ceux qui demandent au joueur */
	private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestRequests(
		CommandContext<CommandSourceStack> c, com.mojang.brigadier.suggestion.SuggestionsBuilder builder)
	{
		ServerPlayer player = c.getSource().getPlayer();
		java.util.List<String> names = new java.util.ArrayList<>();
		// Suggestions list live requests in arrival order, plus any expired ones the sweep has not
		// yet removed.
		java.util.LinkedHashMap<UUID, Request> reqs = player == null ? null : PENDING.get(player.getUUID());
		if (reqs != null) for (Request r : reqs.values()) names.add(r.name());
		return SharedSuggestionProvider.suggest(names, builder);
	}

	/** @return le nom du partenaire du joueur, vide sinon */
	private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestTamed(
		CommandContext<CommandSourceStack> c, com.mojang.brigadier.suggestion.SuggestionsBuilder builder)
	{
		ServerPlayer player = c.getSource().getPlayer();
		UUID tamed = player == null ? null : tamedBy(player.getUUID());
		return tamed == null ? builder.buildFuture()
			: SharedSuggestionProvider.suggest(
				java.util.List.of(nameOf(c.getSource().getServer(), tamed)), builder);
	}

	// === Demandes ===

	/** Clic droit coquelicot : on enregistre la demande et on prévient la cible. */
	static void offer(ServerPlayer from, ServerPlayer to, ItemStack held)
	{
		MinecraftServer server = from.level().getServer();
		UUID f = from.getUUID();
		UUID t = to.getUUID();
		String toName = name(to);
		String age = ageBlocked(f);
		if (age != null) { popup(from, age); return; }
		if (!PalaAge.isAdult(t)) { popup(from, "§7Impossible avec ce joueur."); return; }
		UUID fromOwner = ownerOf(f);
		// A player is either an owner or a partner, never both, and has at most one relation.
		if (fromOwner != null) { popup(from, "§7Tu appartiens déjà à §d" + ownerNameOf(f) + "§7. §8(/unown pour te détacher)"); return; }
		UUID fromTamed = tamedBy(f);
		if (fromTamed != null) { popup(from, "§7Tu as déjà apprivoisé §d" + nameOf(server, fromTamed) + "§7. §8(/unown pour libérer)"); return; }
		if (ownerOf(t) != null) { popup(from, "§d" + toName + " §7appartient déjà à quelqu'un."); return; }
		if (tamedBy(t) != null) { popup(from, "§d" + toName + " §7a déjà apprivoisé quelqu'un."); return; }
		long now = System.currentTimeMillis();
		java.util.LinkedHashMap<UUID, Request> reqs = PENDING.get(t);
		Request previous = reqs == null ? null : reqs.get(f);
		// A live request from the same proposer blocks a new one and the poppy is kept. An expired
		// one that has not yet been swept is replaced by the put below.
		if (previous != null && previous.expires() > now)
		{
			popup(from, "§7Demande déjà envoyée à §d" + toName + "§7, attends sa réponse."); return;
		}
		// The poppy is taken only once every check has passed. Creative players keep theirs.
		if (!from.isCreative()) held.shrink(1);
		String fromName = name(from);
		PENDING.computeIfAbsent(t, k -> new java.util.LinkedHashMap<>())
			.put(f, new Request(fromName, now + REQUEST_MS));
		// The label uses the target's gender, because it names what the target would become.
		to.sendSystemMessage(requestMessage(fromName,
			label(fromName, PalaGender.of(to))));
		popup(from, "§aCoquelicot offert à §d" + toName + "§a. §7Réponse sous 60 s.");
	}

	/** Message cliquable [Oui] / [Non] envoyé à la cible. */
	private static net.minecraft.network.chat.Component requestMessage(String fromName, String label)
	{
		MutableComponent yes = net.minecraft.network.chat.Component.literal("§a§l[Oui]")
			.withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/couple accept " + fromName))
				.withHoverEvent(new HoverEvent.ShowText(net.minecraft.network.chat.Component.literal(
					"§aAccepter : tu deviens §d" + label + "§a.\n§7/unown pour te détacher à tout moment."))));
		MutableComponent no = net.minecraft.network.chat.Component.literal("§c§l[Non]")
			.withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/couple deny " + fromName))
				.withHoverEvent(new HoverEvent.ShowText(net.minecraft.network.chat.Component.literal("§cRefuser"))));
		return net.minecraft.network.chat.Component.literal("§d\u2740 " + fromName +
			" §7t'offre un coquelicot et veut t'apprivoiser : tu deviendrais §d" + label + "§7. ")
			.append(yes).append(net.minecraft.network.chat.Component.literal(" "))
			.append(no).append(net.minecraft.network.chat.Component.literal(" §8(60 s)"));
	}

	/** @return la demande visée : par nom, sinon l'unique demande s'il n'y en a qu'une */
	private static Map.Entry<UUID, Request> find(ServerPlayer target, String fromName)
	{
		sweep(target.level().getServer(), System.currentTimeMillis()); // pas d'expirée cliquable
		LinkedHashMap<UUID, Request> reqs = PENDING.get(target.getUUID());
		if (reqs == null || reqs.isEmpty()) return null;
		if (fromName != null && !fromName.isBlank())
		{
			String wanted = fromName.trim();
			for (Map.Entry<UUID, Request> e : reqs.entrySet())
				if (e.getValue().name().equalsIgnoreCase(wanted)) return e;
			return null;
		}
		// Without a name, only an unambiguous single request is picked. With a name, there is no
		// fallback: the first proposer whose stored name matches, ignoring case, wins.
		return reqs.size() == 1 ? reqs.entrySet().iterator().next() : null;
	}

	/** Message quand aucune demande ne correspond : absente, expirée ou ambiguë. */
	private static int noRequest(ServerPlayer target, String fromName)
	{
		LinkedHashMap<UUID, Request> reqs = PENDING.get(target.getUUID());
		if (fromName == null || fromName.isBlank())
		{
			// find has just swept, so the count here only includes live requests.
			popup(target, reqs != null && reqs.size() > 1
				? "§7Plusieurs demandes en cours : §f/couple accept|deny <joueur>"
				: "§7Aucune demande en cours.");
		}
		else popup(target, "§7Aucune demande en cours de §d" + fromName.trim() + " §8(expirée ?)");
		return 0;
	}

	/** Accepte une demande : la cible devient le partenaire du proposant. */
	static int accept(ServerPlayer target, String fromName)
	{
		MinecraftServer server = target.level().getServer();
		Map.Entry<UUID, Request> found = find(target, fromName);
		if (found == null) return noRequest(target, fromName);
		UUID t = target.getUUID();
		UUID f = found.getKey();
		String ownerName = found.getValue().name();
		// Any accept that finds the request consumes it, even when a later check refuses the
		// couple. The proposer has to offer a new poppy.
		removeRequest(t, f);
		ServerPlayer requester = online(server, f);
		String age = ageBlocked(t);
		if (age != null) { popup(target, age); return 0; }
		if (!PalaAge.isAdult(f)) { popup(target, "§7Impossible avec ce joueur."); return 0; }
		if (ownerOf(t) != null || tamedBy(t) != null)
		{
			popup(target, "§7Tu es déjà dans une relation. §8(/unown d'abord)");
			return 0;
		}
		if (ownerOf(f) != null || tamedBy(f) != null)
		{
			popup(target, "§d" + ownerName + " §7est déjà dans une autre relation.");
			return 0;
		}
		// data(...) creates the target's record if needed, unlike existing.
		PalaStorage.PlayerData data = PalaStorage.get().data(t);
		data.owner = f.toString();
		data.ownerName = ownerName;
		PalaStorage.get().markDirty();
		// Les autres demandes des deux joueurs n'ont plus d'objet : on nettoie
		// dans les deux sens.
		PENDING.remove(t);
		PENDING.remove(f);
		// Other requests are removed in both directions: those the two players received, and those
		// they sent to anyone else. Targets left with no requests are then dropped.
		for (java.util.LinkedHashMap<UUID, Request> reqs : PENDING.values())
		{
			reqs.remove(t);
			reqs.remove(f);
		}
		PENDING.values().removeIf(java.util.Map::isEmpty);
		// Tous les clients apprennent le nouveau couple.
		Map<UUID, CouplePayload.Owner> change = new HashMap<>();
		change.put(t, new CouplePayload.Owner(f, ownerName, target.getName().getString()));
		broadcast(server, new CouplePayload(false, change), null);
		String label = label(ownerName, PalaGender.of(target));
		if ((net.minecraft.world.level.Level) target.level() instanceof ServerLevel level)
			level.sendParticles(ParticleTypes.HEART, target.getX(), target.getY() + 1.8, target.getZ(),
				7, 0.4, 0.3, 0.4, 0.0);
		popup(target, "§dTu es désormais « " + label + " ». §8(/unown pour te détacher)");
		popup(requester, "§d" + name(target) + " §aa accepté ton coquelicot : « " + label + " ».");
		return 1;
	}

	/** Refuse une demande et prévient le proposant s'il est en ligne. */
	static int deny(ServerPlayer target, String fromName)
	{
		Map.Entry<UUID, Request> found = find(target, fromName);
		if (found == null) return noRequest(target, fromName);
		removeRequest(target.getUUID(), found.getKey());
		popup(target, "§7Demande de §d" + found.getValue().name() + " §7refusée.");
		popup(online(target.level().getServer(), found.getKey()),
			"§d" + name(target) + " §7a refusé ton coquelicot.");
		return 1;
	}

	private static void removeRequest(UUID target, UUID from)
	{
		LinkedHashMap<UUID, Request> reqs = PENDING.get(target);
		if (reqs != null)
		{
			reqs.remove(from);
			if (reqs.isEmpty()) PENDING.remove(target);
		}
	}

	/** Le partenaire se détache lui-même de son maître. */
	static int leave(ServerPlayer tamed)
	{
		UUID owner = ownerOf(tamed.getUUID());
		if (owner == null) { popup(tamed, "§7Tu n'appartiens à personne."); return 0; }
		String ownerName = ownerNameOf(tamed.getUUID());
		clear(tamed.level().getServer(), tamed.getUUID());
		popup(tamed, "§7Tu n'appartiens plus à §d" + ownerName + "§7.");
		popup(online(tamed.level().getServer(), owner),
			"§d" + name(tamed) + " §7s'est détaché(e) de toi.");
		return 1;
	}

	/** Le maître libère le partenaire qu'il a apprivoisé. */
	static int release(ServerPlayer owner, String name)
	{
		MinecraftServer server = owner.level().getServer();
		UUID tamed = tamedBy(owner.getUUID());
		if (tamed == null) { popup(owner, "§7Tu n'as apprivoisé personne."); return 0; }
		String tamedName = nameOf(server, tamed);
		// The given name is compared with the online name first, then the stored one. With no
		// name, the single partner is released.
		if (name != null && !name.isBlank() && !name.trim().equalsIgnoreCase(tamedName))
		{
			popup(owner, "§7Tu n'as pas apprivoisé §d" + name.trim() + "§7.");
			return 0;
		}
		clear(server, tamed);
		popup(owner, "§7Tu as libéré §d" + tamedName + "§7.");
		popup(online(server, tamed), "§d" + name(owner) + " §7t'a libéré(e) : tu n'appartiens plus à personne.");
		return 1;
	}

	/** /unown : quitte son maître s'il en a un, sinon libère son partenaire. */
	static int unown(ServerPlayer player, String name)
	{
		// The partner side is tested first. A player holding both roles is refused by offer and
		// accept, so at most one branch applies.
		if (ownerOf(player.getUUID()) != null) return leave(player);
		if (tamedBy(player.getUUID()) != null) return release(player, name);
		popup(player, "§7Tu n'appartiens à personne et n'as apprivoisé personne.");
		return 0;
	}

	/** Défait le couple de ce partenaire et prévient tous les clients. */
	private static void clear(MinecraftServer server, UUID tamed)
	{
		PalaStorage.PlayerData data = PalaStorage.get().data(tamed);
		// An empty owner means "nobody": parse turns it into null and tamedBy never matches it.
		data.owner = "";
		data.ownerName = "";
		PalaStorage.get().markDirty();
		SUMMONS.remove(tamed);
		// Fin du couple : laisse, captivité, cage et portage cessent aussi.
		PalaPlayerLeash.releaseCouple(server, tamed);
		PalaCaptive.onCoupleEnd(server, tamed);
		PalaCage.onCoupleEnd(server, tamed);
		ServerPlayer carried = server == null ? null : server.getPlayerList().getPlayer(tamed);
		if (carried != null)
		{
			PalaCarry.drop(carried);
		}
		Map<UUID, CouplePayload.Owner> gone = new HashMap<>();
		gone.put(tamed, null);
		// A null entry tells clients to drop this partner's couple.
		broadcast(server, new CouplePayload(false, gone), null);
	}

	/** Met fin à toute relation et à toute demande de ce joueur. */
	static void breakFor(MinecraftServer server, UUID id)
	{
		// Both roles are handled: the player's own master and the partner the player tamed.
		// Requests are then removed in both directions.
		UUID owner = ownerOf(id);
		if (owner != null)
		{
			clear(server, id);
			popup(online(server, owner), "§7Ta relation a pris fin.");
			popup(online(server, id), "§7Ta relation a pris fin.");
		}
		UUID tamed = tamedBy(id);
		if (tamed != null)
		{
			clear(server, tamed);
			popup(online(server, tamed), "§7Ta relation a pris fin.");
			popup(online(server, id), "§7Ta relation a pris fin.");
		}
		PENDING.remove(id);
		for (java.util.LinkedHashMap<UUID, Request> reqs : PENDING.values()) reqs.remove(id);
		PENDING.values().removeIf(java.util.Map::isEmpty);
	}

	private static int status(ServerPlayer player)
	{
		MinecraftServer server = player.level().getServer();
		String age = ageBlocked(player.getUUID());
		if (age != null) { popup(player, age); return 0; }
		UUID owner = ownerOf(player.getUUID());
		if (owner != null)
		{
			popup(player, "§7Tu es « §d" + label(ownerNameOf(player.getUUID()),
				PalaGender.of(player)) + " §7». Appels : "
				+ (callsEnabled(player.getUUID()) ? "§aacceptés" : "§ccoupés")
				+ " §8(/unown, /couple summon on|off)");
			return 1;
		}
		UUID tamed = tamedBy(player.getUUID());
		if (tamed != null)
		{
			popup(player, "§7Tu as apprivoisé §d" + nameOf(server, tamed) + "§7. §8(/unown pour libérer)");
			return 1;
		}
		java.util.LinkedHashMap<UUID, Request> reqs = PENDING.get(player.getUUID());
		int count = reqs == null ? 0 : reqs.size();
		popup(player, "§7Offre un coquelicot à un joueur (clic droit) pour l'apprivoiser."
			+ (count > 0 ? " §d" + count + " demande(s) en attente §8(/couple accept|deny)" : ""));
		return 1;
	}

	// === Appels de la rose ===

	/** Le partenaire accepte les appels (par défaut, oui). */
	public static boolean callsEnabled(UUID tamed)
	{
		PalaStorage.PlayerData data = existing(tamed);
		// With no stored record, calls are accepted by default.
		return data == null || !data.callsDisabled;
	}

	private static int summonStatus(ServerPlayer player)
	{
		popup(player, "§7Appels de la rose : "
			+ (callsEnabled(player.getUUID()) ? "§aacceptés" : "§ccoupés")
			+ " §8(/couple summon on|off)");
		return 1;
	}

	/** Active ou coupe les appels reçus par ce joueur ; couper annule l'appel en cours. */
	static int setSummons(ServerPlayer player, boolean enabled)
	{
		// data(...) creates the record if needed. Turning calls off also cancels any countdown in
		// progress.
		PalaStorage.get().data(player.getUUID()).callsDisabled = !enabled;
		PalaStorage.get().markDirty();
		if (!enabled) SUMMONS.remove(player.getUUID());
		popup(player, enabled ? "§aAppels de la rose acceptés." : "§cAppels de la rose coupés.");
		return 1;
	}

	// === La rose appelle le partenaire ===

	/**
	 * Le maître utilise la rose : son partenaire est téléporté vers lui après
	 * {@link #SUMMON_DELAY_TICKS}, ou tout de suite en mode sans consentement.
	 *
	 * @return si l'appel a commencé : la rose ne prend son cooldown que dans
	 *         ce cas
	 */
	public static boolean summon(ServerPlayer owner, ItemStack rose, InteractionHand hand)
	{
		MinecraftServer server = owner.level().getServer();
		String age = ageBlocked(owner.getUUID());
		if (age != null) { popup(owner, age); return false; }
		UUID tamed = tamedBy(owner.getUUID());
		if (tamed == null)
		{
			popup(owner, "§7Tu n'as apprivoisé personne : la rose ne peut appeler personne.");
			return false;
		}
		ServerPlayer partner = online(server, tamed);
		String why = summonBlocked(owner, partner, tamed);
		if (why != null) { popup(owner, why); return false; }
		// The cooldown is checked after the blocking reasons and set just before startCall. A
		// refused use therefore never puts the rose on cooldown, and startCall always returns
		// true.
		if (owner.getCooldowns().isOnCooldown(rose))
		{
			popup(owner, "§7La rose se recharge."); return false;
		}
		// There is at most one call per partner. The rose and the chat share this check through
		// SUMMONS.
		if (SUMMONS.containsKey(tamed)) { popup(owner, "§7Appel déjà en cours."); return false; }
		owner.getCooldowns().addCooldown(rose, SUMMON_COOLDOWN_TICKS);
		return startCall(owner, partner, tamed);
	}

	// === Le chat : « Au pied Nom » ===

	/** Anti-spam des rappels par le chat. */
	private static final Map<UUID, Long> HEEL_COOLDOWN = new HashMap<>();
	/**
	 * Matches "au pied Nom", "Au pied, Nom !" or "au pied nom..." in any case. The lazy group
	 * takes a single token without the trailing dots or bangs. For example, "au pied, Nom!!" gives
	 * "Nom". Any text around the phrase makes it fail.
	 */
	private static final java.util.regex.Pattern HEEL = java.util.regex.Pattern.compile(
		"^\\s*au\\s+pied\\s*,?\\s*(\\S+?)\\s*[.!]*\\s*$", java.util.regex.Pattern.CASE_INSENSITIVE);

	/**
	 * « Au pied Nom » dans le chat : l'autre chemin de l'appel. Mêmes
	 * conditions que la rose, avec un délai de 10 s entre deux rappels.
	 */
	public static void onChat(ServerPlayer owner, String text)
	{
		java.util.regex.Matcher matcher = HEEL.matcher(text);
		if (!matcher.matches()) return;
		UUID tamed = tamedBy(owner.getUUID());
		MinecraftServer server = owner.level().getServer();
		// This returns without a popup, so ordinary chat that happens to match the phrase gives no
		// feedback to a player who has no partner, names someone else, or is age-blocked.
		if (tamed == null || !matcher.group(1).equalsIgnoreCase(nameOf(server, tamed))
			|| ageBlocked(owner.getUUID()) != null) return;
		ServerPlayer partner = online(server, tamed);
		String why = summonBlocked(owner, partner, tamed);
		if (why != null) { popup(owner, why); return; }
		long now = System.currentTimeMillis();
		Long last = HEEL_COOLDOWN.get(owner.getUUID());
		// 10_000 ms is 10 s, the same as the rose cooldown of 200 ticks at 20 ticks per second.
		// The time is stamped only when a call actually starts.
		if (last != null && now - last < 10_000)
		{
			popup(owner, "§7Attends encore un peu avant de la rappeler."); return;
		}
		if (SUMMONS.containsKey(tamed)) { popup(owner, "§7Appel déjà en cours."); return; }
		HEEL_COOLDOWN.put(owner.getUUID(), now);
		startCall(owner, partner, tamed);
	}

	/** Lance l'appel : téléportation directe, ou compte à rebours vers le partenaire. */
	private static boolean startCall(ServerPlayer owner, ServerPlayer partner, UUID tamed)
	{
		// Mode sans consentement : arrivée directe.
		// Mode classique : compte à rebours, que le partenaire peut couper.
		if (consentFree())
		{
			// In consent-free mode the teleport is immediate. No SUMMONS entry is made, so there
			// is no countdown and no way for the partner to cancel.
			teleportToOwner(partner, owner);
			return true;
		}
		SUMMONS.put(tamed, new Summon(owner.getUUID(), SUMMON_DELAY_TICKS));
		popup(owner, "§dTu appelles §f" + name(partner) + "§d…");
		popup(partner, "§d" + name(owner)
			+ " §7t'appelle : téléportation dans §f3 s§7. §8(/couple summon off pour couper)");
		return true;
	}

	/**
	 * @return pourquoi l'appel ne partira pas, ou {@code null}. Refait à la
	 *         fin du compte à rebours.
	 */
	private static String summonBlocked(ServerPlayer owner, ServerPlayer partner, UUID tamed)
	{
		// A null partner must be tested first, because every later check dereferences it.
		if (partner == null) return "§d" + nameOf(owner.level().getServer(), tamed) + " §7n'est pas connecté(e).";
		if (!PalaAge.isAdult(tamed) || !PalaAge.isAdult(owner.getUUID()))
			return "§7Appel impossible.";
		// Consent-free mode overrides the partner's own choice to turn calls off.
		if (!callsEnabled(tamed) && !consentFree())
			return "§d" + name(partner) + " §7a coupé les appels.";
		// Pas d'appel au milieu du combat : ni d'un côté, ni de l'autre.
		if (PalaCombat.inCombat(owner)) return "§cImpossible en combat.";
		if (PalaCombat.inCombat(partner)) return "§d" + name(partner) + " §cest en combat.";
		// Mort, spectateur ou en cage : pas de téléportation.
		if (!owner.isAlive() || !partner.isAlive() || partner.isSpectator()) return "§7Appel impossible pour le moment.";
		if (PalaCage.isCaged(partner.getUUID())) return "§d" + name(partner) + " §7est en cage.";
		return null;
	}

	/** Décompte chaque tick, annulation si l'appel n'est plus possible à la fin. */
	private static void tickSummons(MinecraftServer server)
	{
		if (SUMMONS.isEmpty()) return;
		java.util.Iterator<Map.Entry<UUID, Summon>> it = SUMMONS.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<UUID, Summon> e = it.next();
			Summon s = e.getValue();
			ServerPlayer partner = online(server, e.getKey());
			ServerPlayer owner = online(server, s.owner);
			// The call is dropped silently if either player is offline, or if the stored owner of
			// the partner is no longer the caller. A couple undone some other way therefore never
			// teleports anyone.
			if (partner == null || owner == null || !s.owner.equals(ownerOf(e.getKey())))
			{
				it.remove(); continue; // déconnexion ou fin du couple : oubli silencieux
			}
			// The countdown starts at SUMMON_DELAY_TICKS and is decremented before it is tested.
			// With 60, the first tick leaves 59, and the "2 s" and "1 s" popups fire at 40 and 20.
			// The teleport happens on the 60th tick, when the count reaches 0. The "3 s" line is
			// sent by startCall.
			s.ticks--;
			if (s.ticks > 0)
			{
				if (s.ticks % 20 == 0) popup(partner, "§dTéléportation vers §f" + name(owner) + " §ddans §f" + (s.ticks / 20) + " s§d…");
				continue;
			}
			// The entry is removed before the final check, so a call that is refused at the end
			// does not linger and cannot fire again on a later tick.
			it.remove();
			// The conditions are checked again because combat, death, cage or age status may have
			// changed during the countdown.
			String why = summonBlocked(owner, partner, e.getKey());
			if (why != null)
			{
				popup(owner, "§7Appel annulé : " + why);
				popup(partner, "§7Appel de §d" + name(owner) + " §7annulé.");
				continue;
			}
			teleportToOwner(partner, owner);
		}
	}

	/** Téléporte le partenaire sur la position du maître. */
	static void teleportToOwner(ServerPlayer partner, ServerPlayer owner)
	{
		if (!((net.minecraft.world.level.Level) owner.level() instanceof ServerLevel level)) return;
		Vec3 pos = owner.position();
		// The partner moves to the owner's level and position, keeps its own facing, and arrives
		// with zero velocity.
		partner.teleport(new TeleportTransition(level, pos, Vec3.ZERO,
			partner.getYRot(), partner.getXRot(), TeleportTransition.DO_NOTHING));
		level.sendParticles(ParticleTypes.HEART, pos.x(), pos.y() + 1.0, pos.z(),
			12, 0.6, 0.6, 0.6, 0.0);
		level.playSound(null, pos.x(), pos.y(), pos.z(), SoundEvents.PLAYER_TELEPORT,
			SoundSource.PLAYERS, 1.0F, 1.0F);
		popup(partner, "§dTu as rejoint §f" + name(owner) + "§d.");
		popup(owner, "§f" + name(partner) + " §dt'a rejoint.");
	}

	private static void tick(MinecraftServer server)
	{
		tickSummons(server);
		// Expired requests are swept about once per second, every 20 ticks. Between sweeps an
		// expired request may still exist, so find sweeps first before using one.
		if (++sweepTicks < 20) return;
		sweepTicks = 0;
		sweep(server, System.currentTimeMillis());
	}

	/** Ne retient que les demandes encore valables et prévient les proposants expirés. */
	static void sweep(MinecraftServer server, long now)
	{
		// Only proposers are told about expiry. The target's pending list simply shrinks.
		if (PENDING.isEmpty()) return;
		java.util.Iterator<Map.Entry<UUID, LinkedHashMap<UUID, Request>>> it = PENDING.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<UUID, LinkedHashMap<UUID, Request>> target = it.next();
			java.util.Iterator<Map.Entry<UUID, Request>> reqs = target.getValue().entrySet().iterator();
			while (reqs.hasNext())
			{
				Map.Entry<UUID, Request> r = reqs.next();
				if (r.getValue().expires() <= now)
				{
					reqs.remove();
					popup(online(server, r.getKey()), "§7Ta demande à §d" + nameOf(server, target.getKey()) + " §7a expiré.");
				}
			}
			if (target.getValue().isEmpty()) it.remove();
		}
	}

	/** Arrivée d'un joueur : mise à jour de son nom de maître, puis envoi des couples. */
	private static void onJoin(MinecraftServer server, ServerPlayer joined)
	{
		UUID id = joined.getUUID();
		// Il peut avoir renommé depuis sa dernière connexion : on se recale.
		UUID tamed = tamedBy(id);
		// The owner may have renamed since the last connection. The name stored on the partner's
		// record is refreshed from the live name.
		if (tamed != null && !name(joined).equals(ownerNameOf(tamed)))
		{
			PalaStorage.get().data(tamed).ownerName = name(joined);
			PalaStorage.get().markDirty();
		}

		// Les couples de tous les connectés pour le nouveau venu...
		Map<UUID, CouplePayload.Owner> all = new HashMap<>();
		for (ServerPlayer p : server.getPlayerList().getPlayers())
		{
			CouplePayload.Owner ownerEntry = entry(p.getUUID());
			if (ownerEntry != null) all.put(p.getUUID(), ownerEntry);
		}
		CouplePayload.Owner own = entry(id);
		// The newcomer's own entry is added directly, whether or not the player list already holds
		// them at JOIN.
		if (own != null) all.put(id, own);
		send(joined, new CouplePayload(true, all));

		// ...et, pour les autres, son entrée et celle de son partenaire connecté.
		Map<UUID, CouplePayload.Owner> change = new HashMap<>();
		if (own != null) change.put(id, own);
		// The partner's entry is sent again because its owner name may have just changed above.
		if (tamed != null && online(server, tamed) != null)
		{
			change.put(tamed, entry(tamed));
		}
		if (!change.isEmpty()) broadcast(server, new CouplePayload(false, change), joined);
	}

	private static void broadcast(MinecraftServer server, CouplePayload payload, ServerPlayer except)
	{
		if (server == null) return;
		for (ServerPlayer p : server.getPlayerList().getPlayers())
		{
			// The excluded player is compared by identity, and null excludes no one.
			if (p != except) send(p, payload);
		}
	}

	private static void send(ServerPlayer player, CouplePayload payload)
	{
		// Clients without the couple channel are skipped rather than sent an unknown payload.
		if (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.canSend(player, CouplePayload.TYPE))
		{
			net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, payload);
		}
	}
}
