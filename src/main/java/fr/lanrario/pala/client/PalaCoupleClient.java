/*
 * Mirrors the server's couple map on the client and derives the local player's couple label from
 * it. Payloads are applied on the client thread. Each one either replaces the whole map or merges
 * entries into it, then re-resolves the local label and writes it to a properties file only when
 * it changes. The label is read lazily from that file, keyed by the lowercased local user name, so
 * it is available before the first payload arrives. The read methods turn map entries into
 * aliases, name labels and suffixes.
 */
package fr.lanrario.pala.client;

import fr.lanrario.pala.core.PalaCouple;
import fr.lanrario.pala.network.CouplePayload;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client du couple : maintient la carte des propriétaires reçue du serveur
 * (registre {@link PalaCouple}) et persiste le nom de couple local dans un
 * fichier properties (clé = pseudo local).
 */
public final class PalaCoupleClient {

	/**
	 * Keyed by the tamed player's UUID; the value carries the owner's id, name and the tamed name
	 * used for aliasing.
	 */
	private static final Map<UUID, CouplePayload.Owner> OWNERS = new ConcurrentHashMap<>();
	/**
	 * Only meaningful once localLoaded is true; null means the local player has no couple.
	 */
	private static volatile String localLabel;
	private static volatile boolean localLoaded;

	private PalaCoupleClient() {}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(CouplePayload.TYPE,
				(payload, context) -> context.client().execute(() -> apply(payload)));

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> OWNERS.clear());
	}

	private static void apply(CouplePayload payload) {
		// A replace payload is a full snapshot; otherwise the entries are a delta merged into the
		// current map.
		if (payload.replace()) {
			OWNERS.clear();
		}
		for (Map.Entry<UUID, CouplePayload.Owner> entry : payload.owners().entrySet()) {
			// Null keys are skipped because ConcurrentHashMap rejects them.
			if (entry.getKey() == null) continue;
			CouplePayload.Owner owner = entry.getValue();
			// In a delta, a null owner or owner id marks the entry for removal.
			if (owner == null || owner.id() == null) {
				OWNERS.remove(entry.getKey());
			} else {
				OWNERS.put(entry.getKey(), owner);
			}
		}
		// Re-derived after every payload so the persisted label follows the server's latest state.
		refreshLocal();
	}

	// ----- Nom de couple local -----

	/** Nom de couple du joueur local, lu dans le fichier au premier appel ; {@code null} si aucun. */
	public static String localCoupleName() {
		if (!localLoaded) {
			// Set before reading so a missing or unreadable file is not retried; readPersisted
			// turns any failure into null.
			localLoaded = true;
			localLabel = readPersisted();
		}
		return localLabel;
	}

	/** Résout le couple du joueur local dans la carte reçue du serveur et persiste le résultat
	 *  (clé = pseudo local). Efface la persistance si le joueur n'a plus de couple. */
	public static void refreshLocal() {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.getUser() == null || mc.getConnection() == null) return;
		UUID me = mc.getUser().getProfileId();
		CouplePayload.Owner owner = me == null ? null : OWNERS.get(me);
		String label = owner == null ? null : PalaCouple.label(owner.name(), PalaGenderClient.of(me));
		// Forces the lazy load first, so the comparison below sees the persisted value. Otherwise
		// a stale saved label would never be erased when the player loses the couple.
		localCoupleName();
		// Writes only on change, e.g. the same label arriving in repeated payloads causes no file
		// write.
		if (!Objects.equals(label, localLabel)) {
			localLabel = label;
			writePersisted(label);
		}
	}

	private static Path persistFile() {
		return Minecraft.getInstance().gameDirectory.toPath()
				.resolve("config").resolve("lanrario-couple-name.properties");
	}

	private static String readPersisted() {
		try {
			Minecraft mc = Minecraft.getInstance();
			Path f = persistFile();
			// A missing file or no logged-in user yields null, as does any exception in the try
			// block.
			if (mc == null || mc.getUser() == null || !Files.exists(f)) return null;
			Properties props = new Properties();
			try (BufferedReader in = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
				props.load(in);
			}
			// The lowercased name makes "Alice" and "alice" share one entry; an empty value counts
			// as no label.
			String v = props.getProperty(mc.getUser().getName().toLowerCase(Locale.ROOT));
			return (v == null || v.isEmpty()) ? null : v;
		} catch (Exception e) {
			return null;
		}
	}

	private static void writePersisted(String label) {
		try {
			Minecraft mc = Minecraft.getInstance();
			Path f = persistFile();
			Properties props = new Properties();
			// Existing entries are loaded first so that other local accounts' labels survive the
			// rewrite.
			if (Files.exists(f)) {
				try (BufferedReader in = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
					props.load(in);
				}
			}
			String key = mc.getUser().getName().toLowerCase(Locale.ROOT);
			if (label == null) {
				props.remove(key);
			} else {
				props.setProperty(key, label);
			}
			// Creates the config directory on a first run where it does not exist yet.
			Files.createDirectories(f.getParent());
			try (BufferedWriter out = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
				props.store(out, "LanraRio : nom de couple affiché à la place du pseudo");
			}
		} catch (Exception ignored) {
		}
	}

	// ----- Lectures -----

	public static boolean isTamed(UUID id) {
		return id != null && OWNERS.containsKey(id);
	}

	static Set<UUID> tamed() {
		// Live key view of the concurrent map, so it reflects later payloads.
		return OWNERS.keySet();
	}

	/** Remplace les noms apprivoisés par l'alias de leur propriétaire. */
	public static Collection<String> aliasNames(Collection<String> names) {
		// Returns the same collection unchanged when there is nothing to alias.
		if (OWNERS.isEmpty() || names == null) return names;
		Map<String, String> byName = new HashMap<>();
		for (Map.Entry<UUID, CouplePayload.Owner> e : OWNERS.entrySet()) {
			CouplePayload.Owner o = e.getValue();
			if (o == null || o.tamedName() == null || o.tamedName().isEmpty()) continue;
			// Matching is case-insensitive; if two owners share a tamed name, whichever entry is
			// iterated last wins.
			byName.put(o.tamedName().toLowerCase(Locale.ROOT),
					PalaCouple.alias(o.name(), PalaGenderClient.of(e.getKey())));
		}
		if (byName.isEmpty()) return names;
		List<String> out = new ArrayList<>(names.size());
		for (String n : names) {
			// Unmatched names keep their original case, e.g. "Bob" with a tamed name "bob" becomes
			// the owner's alias, while "Eve" stays "Eve".
			out.add(byName.getOrDefault(n.toLowerCase(Locale.ROOT), n));
		}
		return out;
	}

	public static Component nameLabel(UUID id, byte gender) {
		CouplePayload.Owner owner = OWNERS.get(id);
		// Null when the id is not tamed; the gender comes from the caller rather than
		// PalaGenderClient.
		return owner == null ? null : PalaCouple.nameLabel(owner.name(), gender, null);
	}

	public static Component suffix(UUID id, byte gender) {
		CouplePayload.Owner owner = id == null ? null : OWNERS.get(id);
		return owner == null ? null : PalaCouple.suffix(owner.name(), gender);
	}
}
