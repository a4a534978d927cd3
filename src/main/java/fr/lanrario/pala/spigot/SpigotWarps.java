/*
 * Keeps named warps in one sorted map, filled on the first all() call either from the database
 * store "warps" or from warps.json in the data directory. With the database active, all() also
 * registers a reload listener that applies changed and removed entries to that same map, and
 * save() writes the whole map back as a single JSON object. Otherwise save() rewrites the file,
 * first moving aside one that failed to load. all() returns the live map, so changes made to it
 * are what save() persists.
 */
package fr.lanrario.pala.spigot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbDocs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;

/**
 * Warps persistants : en base si elle est active, sinon dans
 * {@code config/pala-spigot/warps.json} ; chargés paresseusement, avec
 * création automatique du dossier.
 */
public final class SpigotWarps {

    /** Un warp : position + monde + rotation + méta-données de création. */
    public static final class Warp {
        public String world;
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;
        public String creator;
        public long created;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Deserializing into a TreeMap keeps warps ordered by case-sensitive name, so "B" sorts before
     * "a".
     */
    private static final Type TYPE = new TypeToken<TreeMap<String, Warp>>() {}.getType();

    /**
     * Null until the first all() call; it is never set back to null, so loading happens once per
     * run.
     */
    private static TreeMap<String, Warp> warps;

    /**
     * Set when warps.json exists but cannot be read or parsed; the map then starts empty.
     */
    private static boolean loadFailed;

    private SpigotWarps() {
    }

    private static Path file() {
        return SpigotConfig.dataDir().resolve("warps.json");
    }

    /** Warps (nom → entrée), triés par nom. */
    public static synchronized Map<String, Warp> all() {
        if (warps == null && PalaDb.active()) {
            warps = new TreeMap<>();
            PalaDbDocs.read("warps").entrySet()
                .forEach(e -> putParsed(e.getKey(), e.getValue()));
            // Reload events update the same map in place: changed names are re-parsed and put,
            // removed names dropped.
            PalaDbDocs.onReload("warps", (changed, removed) -> {
                changed.entrySet().forEach(e -> putParsed(e.getKey(), e.getValue()));
                removed.forEach(warps::remove);
            });
        }
        // Reached only when the database is inactive; a missing file simply yields an empty map.
        if (warps == null) {
            warps = new TreeMap<>();
            Path path = file();
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    TreeMap<String, Warp> loaded = GSON.fromJson(reader, TYPE);
                    // Gson returns null for an empty file, which leaves the map empty instead of
                    // failing.
                    if (loaded != null) warps.putAll(loaded);
                } catch (IOException | RuntimeException e) {
                    Pala.LOGGER.error("[LanraRio] warps.json illisible", e);
                    loadFailed = true;
                }
            }
        }
        return warps;
    }

    private static final String DB_STORE = "warps";

    /**
     * A malformed entry is logged and skipped so the other warps still load.
     */
    private static void putParsed(String name, JsonElement json) {
        try {
            Warp warp = GSON.fromJson(json, Warp.class);
            if (warp != null) warps.put(name, warp);
        } catch (JsonParseException e) {
            Pala.LOGGER.warn("[LanraRio] Warp {} illisible en base, ignoré : {}", name, e.toString());
        }
    }

    /** Persiste les warps, en base ou sur disque. */
    public static synchronized void save() {
        if (PalaDb.active()) {
            PalaDbDocs.write(DB_STORE, GSON.toJsonTree(all(), TYPE).getAsJsonObject());
            return;
        }
        Path path = file();
        // Loading first makes loadFailed reflect the file before it is overwritten.
        all();
        try {
            Files.createDirectories(path.getParent());
            if (loadFailed) {
                // A file that could not be read is set aside once, so the warps it holds are not
                // overwritten.
                Files.move(path, path.resolveSibling("warps.json.illisible"), StandardCopyOption.REPLACE_EXISTING);
                Pala.LOGGER.warn("[LanraRio] warps.json illisible gardé sous warps.json.illisible");
                // Cleared so a later save does not move the newly written file aside.
                loadFailed = false;
            }
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(all(), TYPE, writer);
            }
        } catch (IOException e) {
            Pala.LOGGER.error("[LanraRio] Sauvegarde de warps.json impossible", e);
        }
    }
}
