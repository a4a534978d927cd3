package fr.lanrario.pala.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.spigot.SpigotYaml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Passage entre la base et les fichiers du mode JSON : écritures non envoyées gardées
 * sur disque à l'arrêt puis rejouées au démarrage, import des fichiers de {@code config/}
 * (au premier démarrage en base, ou forcé), export de la base en fichiers.
 */
public final class PalaDbFiles {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Fichier de réglages en base → son fichier dans {@code config/} (une ligne par clé de premier niveau). */
    private static final Map<String, String> SETTINGS = new LinkedHashMap<>();
    /** Magasin de documents → son fichier dans {@code config/} (une ligne par membre de premier niveau). */
    private static final Map<String, String> STORES = new LinkedHashMap<>();
    /** Magasin binaire → son dossier dans {@code config/} (un fichier {@code <id>.dat} par entrée). */
    private static final Map<String, String> BLOBS = new LinkedHashMap<>();

    static {
        // Mêmes noms que les DB_FILE / DB_STORE des classes qui lisent ces données.
        SETTINGS.put("pala.json", "pala.json");
        SETTINGS.put("pala-spigot.yml", "pala-spigot.yml");
        SETTINGS.put("pala-dungeon.json", "pala-dungeon.json");
        SETTINGS.put("pala-boss.json", "pala-boss.json");
        SETTINGS.put("pala-totem.json", "pala-totem.json");
        STORES.put("players", "pala-players.json");
        STORES.put("factions", "pala-factions.json");
        STORES.put("market", "pala-market.json");
        STORES.put("market_stats", "pala-market-stats.json");
        STORES.put("shop_prices", "pala-shop-prices.json");
        STORES.put("warps", "pala-spigot/warps.json");
        BLOBS.put("backpacks", "pala-spigot/backpacks");
    }

    private static final String IMPORT_UPSERT =
            "INSERT INTO pala_import (name, source, entries) VALUES (?, ?, ?) "
                    + "ON CONFLICT (name) DO UPDATE SET source = EXCLUDED.source, entries = EXCLUDED.entries, "
                    + "imported_at = now()";

    /** Une ligne de {@code pala_import} : ce qui a été importé, d'où, combien d'entrées. */
    private record Imported(String name, String source, int entries) {
    }

    private PalaDbFiles() {
    }

    private static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /** Écritures que la base n'a pas reçues avant l'arrêt. */
    private static Path pendingFile() {
        return configDir().resolve("pala-db-pending.json");
    }

    // ---- écritures en attente ---------------------------------------------------------------

    /** Rejoue en une transaction les écritures gardées par {@link #dumpPending}, puis efface le fichier. */
    static void replayPending() throws IOException, SQLException {
        Path file = pendingFile();
        if (!Files.exists(file)) {
            return;
        }
        List<PalaDbWriter.Op> ops = readPending(file);
        PalaDb.inTransaction(c -> {
            PalaDbWriter.execute(c, ops);
            return null;
        });
        // Effacé seulement après le COMMIT : un échec laisse le fichier pour le prochain essai.
        Files.delete(file);
        Pala.LOGGER.info("[LanraRio] {} écriture(s) en attente rejouée(s) depuis {}.", ops.size(), file);
    }

    private static List<PalaDbWriter.Op> readPending(Path file) throws IOException {
        // Une seule écriture par clé, la dernière : execute() regroupe par requête, pas par ordre.
        Map<PalaDbWriter.Key, PalaDbWriter.Op> ops = new LinkedHashMap<>();
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                PalaDbWriter.Key key = new PalaDbWriter.Key(PalaDbWriter.Kind.valueOf(o.get("kind").getAsString()),
                        o.get("group").getAsString(), o.get("id").getAsString());
                String json = o.has("json") ? o.get("json").getAsString() : null;
                byte[] bytes = o.has("bytes") ? Base64.getDecoder().decode(o.get("bytes").getAsString()) : null;
                ops.remove(key);
                ops.put(key, new PalaDbWriter.Op(key, json, bytes, o.get("delete").getAsBoolean()));
            }
        } catch (RuntimeException e) {
            throw new IOException("Écritures en attente illisibles dans " + file + " (" + e.getMessage()
                    + ") : corrige ou retire ce fichier.", e);
        }
        return new ArrayList<>(ops.values());
    }

    /**
     * Garde sur disque les écritures que la base n'a pas prises à l'arrêt ; le prochain
     * démarrage en base les rejoue. Ne lève rien : l'arrêt continue quoi qu'il arrive.
     */
    static void dumpPending(List<PalaDbWriter.Op> ops) {
        if (ops.isEmpty()) {
            return;
        }
        JsonArray array = new JsonArray();
        for (PalaDbWriter.Op op : ops) {
            JsonObject o = new JsonObject();
            o.addProperty("kind", op.key.kind().name());
            o.addProperty("group", op.key.group());
            o.addProperty("id", op.key.id());
            if (op.json != null) {
                o.addProperty("json", op.json);
            }
            if (op.bytes != null) {
                o.addProperty("bytes", Base64.getEncoder().encodeToString(op.bytes));
            }
            o.addProperty("delete", op.delete);
            array.add(o);
        }
        // Le démarrage rejoue puis efface ce fichier avant toute écriture : il n'en reste pas ici.
        Path file = pendingFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(array), StandardCharsets.UTF_8);
            Pala.LOGGER.warn("[LanraRio] {} écriture(s) non envoyée(s) à la base, gardée(s) dans {} pour le prochain démarrage.",
                    ops.size(), file);
        } catch (IOException | RuntimeException e) {
            Pala.LOGGER.error("[LanraRio] {} écriture(s) perdue(s) : {} impossible à écrire", ops.size(), file, e);
        }
    }

    // ---- import -----------------------------------------------------------------------------

    /**
     * Sur une base où rien n'a encore été importé ({@code pala_import} vide), copie les fichiers
     * du mode JSON dans les tables. Chaque correspondance est notée, fichier présent ou non, pour
     * ne jamais réimporter d'anciens fichiers par-dessus la base.
     */
    static void importOnFirstStart() throws IOException, SQLException {
        boolean first = PalaDb.withMain(c -> {
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT count(*) FROM pala_import")) {
                return rs.next() && rs.getLong(1) == 0;
            }
        });
        if (!first) {
            return;
        }
        String summary = importFiles(true);
        Pala.LOGGER.info("[LanraRio] Premier démarrage en base : fichiers de config/ importés ({}).", summary);
    }

    /** Réimporte les fichiers de {@code config/} par-dessus la base, en une transaction. */
    static String forceImport() throws IOException, SQLException {
        return importFiles(false);
    }

    private static String importFiles(boolean firstStart) throws IOException, SQLException {
        // Tout est lu avant la transaction : un fichier illisible n'écrit rien en base.
        Path config = configDir();
        List<PalaDbWriter.Op> ops = new ArrayList<>();
        List<Imported> imported = new ArrayList<>();
        for (Map.Entry<String, String> e : SETTINGS.entrySet()) {
            Path path = config.resolve(e.getValue());
            if (!Files.isRegularFile(path)) {
                if (firstStart) {
                    imported.add(new Imported("setting:" + e.getKey(), null, 0));
                }
                continue;
            }
            int n = 0;
            for (Map.Entry<String, JsonElement> m : readObject(path).entrySet()) {
                if (!m.getValue().isJsonNull()) {
                    ops.add(PalaDbWriter.Op.setting(e.getKey(), m.getKey(), m.getValue().toString()));
                    n++;
                }
            }
            imported.add(new Imported("setting:" + e.getKey(), path.toString(), n));
        }
        for (Map.Entry<String, String> e : STORES.entrySet()) {
            Path path = config.resolve(e.getValue());
            if (!Files.isRegularFile(path)) {
                if (firstStart) {
                    imported.add(new Imported("data:" + e.getKey(), null, 0));
                }
                continue;
            }
            int n = 0;
            for (Map.Entry<String, JsonElement> m : readObject(path).entrySet()) {
                // Un JSON nul effacerait l'entrée : il est sauté.
                if (!m.getValue().isJsonNull()) {
                    ops.add(PalaDbWriter.Op.data(e.getKey(), m.getKey(), m.getValue().toString()));
                    n++;
                }
            }
            imported.add(new Imported("data:" + e.getKey(), path.toString(), n));
        }
        for (Map.Entry<String, String> e : BLOBS.entrySet()) {
            Path folder = config.resolve(e.getValue());
            if (!Files.isDirectory(folder)) {
                if (firstStart) {
                    imported.add(new Imported("blob:" + e.getKey(), null, 0));
                }
                continue;
            }
            int n = 0;
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : files.sorted().toList()) {
                    String name = file.getFileName().toString();
                    if (Files.isRegularFile(file) && name.endsWith(".dat")) {
                        ops.add(PalaDbWriter.Op.blob(e.getKey(), name.substring(0, name.length() - 4),
                                Files.readAllBytes(file)));
                        n++;
                    }
                }
            }
            imported.add(new Imported("blob:" + e.getKey(), folder.toString(), n));
        }
        PalaDb.inTransaction(c -> {
            PalaDbWriter.execute(c, ops);
            try (PreparedStatement ps = c.prepareStatement(IMPORT_UPSERT)) {
                for (Imported i : imported) {
                    ps.setString(1, i.name());
                    ps.setString(2, i.source());
                    ps.setInt(3, i.entries());
                    ps.addBatch();
                }
                if (!imported.isEmpty()) {
                    ps.executeBatch();
                }
            }
            return null;
        });
        List<String> parts = new ArrayList<>();
        int files = 0;
        for (Imported i : imported) {
            if (i.source() != null) {
                files++;
                parts.add(i.name().substring(i.name().indexOf(':') + 1) + " (" + i.entries() + ")");
            }
        }
        return files == 0 ? "aucun fichier à importer"
                : ops.size() + " entrée(s) depuis " + files + " source(s) : " + String.join(", ", parts);
    }

    /** Un fichier de réglages ou de documents, lu comme un objet JSON (YAML pour {@code .yml}). */
    private static JsonObject readObject(Path path) throws IOException {
        String text = Files.readString(path, StandardCharsets.UTF_8);
        try {
            JsonElement tree = path.getFileName().toString().endsWith(".yml")
                    ? javaToJson(SpigotYaml.parse(text)) : JsonParser.parseString(text);
            if (!tree.isJsonObject()) {
                throw new IllegalArgumentException("objet JSON attendu");
            }
            return tree.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Fichier " + path + " illisible : " + e.getMessage(), e);
        }
    }

    // ---- export -----------------------------------------------------------------------------

    /**
     * Écrit tout le contenu de la base dans {@code dir}, sous les noms du mode fichiers
     * (un fichier inconnu de la correspondance garde son nom, suffixé {@code .json}).
     * Renvoie le résumé affiché en jeu.
     */
    static String export(Path dir) throws IOException, SQLException {
        PalaDbSettings.Snapshot settings = PalaDb.withMain(PalaDbSettings::readAll);
        PalaDbDocs.Snapshot docs = PalaDb.withMain(PalaDbDocs::readAll);
        int files = 0;
        int entries = 0;
        for (Map.Entry<String, Map<String, PalaDbSettings.Row>> e : new TreeMap<>(settings.files()).entrySet()) {
            String name = SETTINGS.getOrDefault(e.getKey(), jsonName(e.getKey()));
            JsonObject tree = new JsonObject();
            new TreeMap<>(e.getValue()).forEach((key, row) -> tree.add(key, row.value()));
            @SuppressWarnings("unchecked")
            String text = name.endsWith(".yml")
                    ? SpigotYaml.write((Map<String, Object>) jsonToJava(tree)) : GSON.toJson(tree);
            writeFile(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
            files++;
            entries += tree.size();
        }
        for (Map.Entry<String, Map<String, JsonElement>> e : new TreeMap<>(docs.docs()).entrySet()) {
            JsonObject tree = new JsonObject();
            new TreeMap<>(e.getValue()).forEach(tree::add);
            writeFile(dir.resolve(STORES.getOrDefault(e.getKey(), jsonName(e.getKey()))),
                    GSON.toJson(tree).getBytes(StandardCharsets.UTF_8));
            files++;
            entries += tree.size();
        }
        int blobs = 0;
        for (Map.Entry<String, Map<String, byte[]>> e : new TreeMap<>(docs.blobs()).entrySet()) {
            Path folder = dir.resolve(BLOBS.getOrDefault(e.getKey(), e.getKey()));
            for (Map.Entry<String, byte[]> b : e.getValue().entrySet()) {
                writeFile(folder.resolve(b.getKey() + ".dat"), b.getValue());
                blobs++;
            }
        }
        return files + " fichier(s), " + entries + " entrée(s), " + blobs + " donnée(s) binaire(s) dans " + dir;
    }

    private static String jsonName(String name) {
        return name.contains(".") ? name : name + ".json";
    }

    private static void writeFile(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    // ---- conversions ------------------------------------------------------------------------

    /** Arbre Java (tables, listes, textes, nombres, booléens, null) → JSON. */
    public static JsonElement javaToJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(String.valueOf(k), javaToJson(v)));
            return object;
        }
        if (value instanceof Iterable<?> list) {
            JsonArray array = new JsonArray();
            list.forEach(v -> array.add(javaToJson(v)));
            return array;
        }
        if (value instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        if (value instanceof Number n) {
            return new JsonPrimitive(n);
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /**
     * JSON → arbre Java mutable : objet en {@link LinkedHashMap}, tableau en {@link ArrayList},
     * nombre entier en Integer (Long s'il déborde), autre nombre en Double.
     */
    public static Object jsonToJava(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), jsonToJava(e.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(jsonToJava(e)));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String text = p.getAsString();
            if (text.matches("-?\\d+")) {
                try {
                    long n = Long.parseLong(text);
                    return n == (int) n ? (Object) (int) n : (Object) n;
                } catch (NumberFormatException ignored) {
                    // Trop grand pour un long : lu en décimal.
                }
            }
            return p.getAsDouble();
        }
        return p.getAsString();
    }
}
