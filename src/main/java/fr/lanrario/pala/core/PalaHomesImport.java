/*
 * On server start, reads two JSON home/warp layouts from the world's data folder. Homes go into
 * each player's home map in PalaStorage and warps into SpigotWarps. Names are lowercased and
 * existing entries are kept. Homes are stored as "dimension:x:y:z" with floored coordinates. Every
 * source file that parsed as a JSON object is renamed afterwards, and storage is saved only when
 * something was added.
 */
package fr.lanrario.pala.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.spigot.SpigotWarps;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Import des homes / warps des anciens mods :
 *
 *  - {@code world/data/simple-warp-tpa-home-back/data.json} : homes (par UUID) + warps, format :
 *    <pre>{"homes":{"&lt;uuid&gt;":[{"name":"maison","world":"overworld","x":100,"y":64,"z":-200}]},
 *    "warps":{"spawn":{"world":"overworld","x":0,"y":64,"z":0,"yaw":0,"pitch":0}}}</pre>
 *  - {@code world/data/easy_homes/&lt;uuid&gt;.json} : un fichier par joueur :
 *    <pre>{"homes":{"maison":{"dimension":"overworld","x":...,"y":...,"z":...}}}</pre>
 *
 * Un home ou un warp déjà existant sous le même nom N'EST PAS écrasé. Les fichiers source sont
 * renommés en {@code *.imported-pala} — l'import ne tourne donc qu'une fois.
 */
public final class PalaHomesImport {
	/**
	 * Appended to the file name; after renaming, data.json no longer exists and the *.json glob no
	 * longer matches.
	 */
	private static final String DONE = ".imported-pala";

	private PalaHomesImport() {
	}

	/** Import au démarrage du serveur. */
	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(PalaHomesImport::run);
	}

	private static void run(MinecraftServer server) {
		Path data = server.getWorldPath(LevelResource.ROOT).resolve("data");
		int homes = 0;
		int warps = 0;

		Path swthb = data.resolve("simple-warp-tpa-home-back").resolve("data.json");
		// null when the file is missing or does not parse as a JSON object; the whole block is
		// then skipped and the file is left in place.
		JsonObject root = read(swthb);
		if (root != null) {
			if (root.has("homes") && root.get("homes").isJsonObject()) {
				for (Map.Entry<String, JsonElement> player : root.getAsJsonObject("homes").entrySet()) {
					if (!player.getValue().isJsonArray()) {
						continue;
					}
					for (JsonElement e : player.getValue().getAsJsonArray()) {
						JsonObject h = e.getAsJsonObject();
						// A missing name gives null from str, which add rejects without counting.
						homes += add(player.getKey(), str(h, "name"), str(h, "world"), h) ? 1 : 0;
					}
				}
			}
			if (root.has("warps") && root.get("warps").isJsonObject()) {
				Map<String, SpigotWarps.Warp> all = SpigotWarps.all();
				for (Map.Entry<String, JsonElement> w : root.getAsJsonObject("warps").entrySet()) {
					// En minuscules, comme /warp les cherche.
					String name = w.getKey().toLowerCase(Locale.ROOT);
					// An existing warp is kept; within one file, names differing only by case keep
					// the first one, because it is put into the same map.
					if (all.containsKey(name) || !w.getValue().isJsonObject()) {
						continue;
					}
					JsonObject o = w.getValue().getAsJsonObject();
					SpigotWarps.Warp warp = new SpigotWarps.Warp();
					warp.world = str(o, "world");
					warp.x = num(o, "x");
					warp.y = num(o, "y");
					warp.z = num(o, "z");
					// Missing yaw, pitch or coordinates default to 0.
					warp.yaw = (float) num(o, "yaw");
					warp.pitch = (float) num(o, "pitch");
					warp.creator = "import simple-warp-tpa-home-back";
					warp.created = System.currentTimeMillis();
					all.put(name, warp);
					warps++;
				}
				// SpigotWarps is saved only when at least one warp was added.
				if (warps > 0) {
					SpigotWarps.save();
				}
			}
			// Renamed once parsed, even if every home and warp was skipped as a duplicate.
			markDone(swthb);
		}

		Path easy = data.resolve("easy_homes");
		if (Files.isDirectory(easy)) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(easy, "*.json")) {
				for (Path file : files) {
					JsonObject o = read(file);
					// The owner comes from the file name, e.g. "<uuid>.json" gives "<uuid>"; if it
					// is not a valid UUID, add rejects every home in that file.
					String uuid = file.getFileName().toString().replace(".json", "");
					if (o != null && o.has("homes") && o.get("homes").isJsonObject()) {
						for (Map.Entry<String, JsonElement> h : o.getAsJsonObject("homes").entrySet()) {
							JsonObject p = h.getValue().getAsJsonObject();
							homes += add(uuid, h.getKey(), str(p, "dimension"), p) ? 1 : 0;
						}
					}
					// Only files that parsed are renamed, so unreadable ones are tried again on
					// the next start.
					if (o != null) {
						markDone(file);
					}
				}
			} catch (IOException e) {
				Pala.LOGGER.warn("[LanraRio] Import easy_homes impossible : {}", e.toString());
			}
		}

		// The counts include only entries actually added, not skipped duplicates.
		if (homes > 0 || warps > 0) {
			PalaStorage.get().markDirty();
			PalaStorage.get().save();
			Pala.LOGGER.info("[LanraRio] Import des anciens mods : {} home(s), {} warp(s).", homes, warps);
		}
	}

	/** Ajoute un home s'il n'existe pas déjà sous ce nom ; renvoie vrai si ajouté. */
	private static boolean add(String uuid, String name, String world, JsonObject pos) {
		// Null or blank names are rejected before any lookup.
		if (name == null || name.isBlank()) {
			return false;
		}
		// En minuscules, comme /home et /delhome les cherchent.
		name = name.toLowerCase(Locale.ROOT);
		UUID id;
		try {
			// Malformed owner strings reject the home instead of throwing.
			id = UUID.fromString(uuid);
		} catch (IllegalArgumentException e) {
			return false;
		}
		Map<String, String> homes = PalaStorage.get().data(id).homes;
		if (homes.containsKey(name)) {
			return false;
		}
		// "overworld" becomes "minecraft:overworld", a namespaced id like "mod:dim" is kept, and
		// null or blank falls back to the overworld.
		String dim = world == null || world.isBlank() ? "minecraft:overworld"
				: (world.contains(":") ? world : "minecraft:" + world);
		// Example: x 100.7, y 64, z -200.2 in "overworld" gives "minecraft:overworld:100:64:-201",
		// since Math.floor rounds negatives down.
		homes.put(name, dim + ":" + (int) Math.floor(num(pos, "x")) + ":" + (int) Math.floor(num(pos, "y"))
				+ ":" + (int) Math.floor(num(pos, "z")));
		return true;
	}

	private static JsonObject read(Path file) {
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonElement e = JsonParser.parseReader(reader);
			// A valid JSON document whose top level is not an object, such as an array, is treated
			// like a missing file.
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (IOException | RuntimeException e) {
			Pala.LOGGER.warn("[LanraRio] Import de {} impossible : {}", file, e.toString());
			return null;
		}
	}

	private static void markDone(Path file) {
		try {
			// data.json becomes data.json.imported-pala; Files.move without options fails if that
			// name already exists, and the failure is only logged.
			Files.move(file, file.resolveSibling(file.getFileName() + DONE));
		} catch (IOException e) {
			Pala.LOGGER.warn("[LanraRio] {} importé mais non renommé : {}", file, e.toString());
		}
	}

	private static String str(JsonObject o, String key) {
		// Objects, arrays and missing keys give null; numbers are returned as their string form.
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
	}

	private static double num(JsonObject o, String key) {
		// Missing or non-primitive values give 0.
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsDouble() : 0d;
	}
}
