package fr.lanrario.pala.db;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import fr.lanrario.pala.Pala;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Réglages applicatifs stockés par fichier et par clé dans {@code pala_setting}.
 */
public final class PalaDbSettings {

    private static final Gson GSON = new Gson();

    /**
     * Câblage d'un fichier de réglages au reste de Pala : comment lire l'objet réglages en
     * mémoire, comment remettre des valeurs dedans et les appliquer.
     */
    public interface Handler {
        /** Les réglages chargés en mémoire. */
        JsonObject current();

        /** La valeur livrée par défaut pour une clé. */
        JsonElement defaultValue(String key);

        /** Nul si {@code value} est valide pour {@code key}, sinon la raison du refus. */
        String validate(String key, JsonElement value);

        /** Écrit ces valeurs dans l'objet réglages puis applique. */
        void apply(JsonObject values, MinecraftServer server);

        /** Le réglage accepte des clés inconnues de sa validation. */
        default boolean acceptsUnknownKeys() {
            return false;
        }
    }

    /** Une ligne comme lue en base : sa valeur et l'auteur de la dernière écriture. */
    record Row(JsonElement value, String updatedBy) {
    }

    /**
     * File, then key, then row. A file with no row in the table has no entry here.
     */
    record Snapshot(Map<String, Map<String, Row>> files) {
    }

    /** Dernières valeurs vues, par fichier puis par clé. */
    private static final Map<String, Map<String, JsonElement>> LAST = new HashMap<>();

    /**
     * Concurrent because register and readClass use it without the class lock.
     */
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    /** Avertissements déjà émis, pour ceux qui se répètent à chaque rechargement. */
    private static final Set<String> WARNED = new HashSet<>();

    private PalaDbSettings() {
    }

    // --- Lecture en base ----------------------------------------------------

    static Snapshot readAll(Connection c) throws SQLException {
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT file, key, value::text, updated_by FROM pala_setting")) {
            return snapshot(rs);
        }
    }

    static Snapshot readFiles(Connection c, Collection<String> files) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT file, key, value::text, updated_by FROM pala_setting WHERE file = ANY(?)")) {
            // The file names are sent as one text[] parameter, so the query text stays the same
            // whatever the number of files.
            ps.setArray(1, c.createArrayOf("text", files.toArray()));
            try (ResultSet rs = ps.executeQuery()) {
                return snapshot(rs);
            }
        }
    }

    private static Snapshot snapshot(ResultSet rs) throws SQLException {
        Map<String, Map<String, Row>> files = new HashMap<>();
        while (rs.next()) {
            // value::text is parsed back into JSON. The primary key guarantees one row per file
            // and key.
            files.computeIfAbsent(rs.getString(1), k -> new HashMap<>())
                    .put(rs.getString(2), new Row(JsonParser.parseString(rs.getString(3)), rs.getString(4)));
        }
        return new Snapshot(files);
    }

    /** Recharge le cache des dernières valeurs depuis la base. */
    static synchronized void loadAll(Connection c) throws SQLException {
        Snapshot snap = readAll(c);
        // Cleared before refilling, so keys deleted from the table disappear from the cache.
        LAST.clear();
        snap.files().forEach((file, rows) -> {
            Map<String, JsonElement> last = LAST.computeIfAbsent(file, k -> new HashMap<>());
            rows.forEach((key, row) -> last.put(key, row.value()));
        });
    }

    // --- Lecture des réglages -----------------------------------------------

    /** Câble un fichier de réglages au reste de Pala, voir {@link Handler}. */
    public static void register(String file, Handler handler) {
        HANDLERS.put(file, handler);
    }

    /**
     * Réglages courants d'un fichier, d'après le cache. Nul si aucun réglage n'y est encore.
     * Les valeurs sortent recopiées : l'appelant peut les modifier sans toucher au cache.
     */
    public static synchronized JsonObject read(String file) {
        Map<String, JsonElement> last = LAST.get(file);
        // A file known to the cache but with no keys is reported as null too.
        if (last == null || last.isEmpty()) return null;
        JsonObject out = new JsonObject();
        // The TreeMap orders keys alphabetically. deepCopy keeps callers from mutating cached
        // values.
        new TreeMap<>(last).forEach((k, v) -> out.add(k, v.deepCopy()));
        return out;
    }

    /**
     * Réglages d'un fichier, sans les valeurs que le handler refuse ; chaque refus est signalé
     * une fois, clé et raison nommées. Nul si aucun réglage n'y est encore.
     */
    public static synchronized JsonObject readValid(String file, Handler handler) {
        JsonObject raw = read(file);
        if (raw == null) return null;
        // Iterates over a copy of the keys, because refused keys are removed from raw in the loop.
        for (String key : new ArrayList<>(raw.keySet())) {
            JsonElement value = raw.get(key);
            String error = handler.validate(key, value);
            if (error == null || (handler.acceptsUnknownKeys() && "cl\u00e9 inconnue".equals(error))) {
                continue;
            }
            raw.remove(key);
            // The id includes the value, so a different refused value for the same key is reported
            // again.
            warnOnce(file + "\0" + key + "\0" + value,
                    "[LanraRio] Réglage ignoré en base : {} / {} = {} ({}).",
                    file, key, shorten(value), error);
        }
        return raw;
    }

    /** N'enregistre que les réglages nouveaux ou qui changent vraiment. */
    public static synchronized void write(String file, JsonObject values) {
        Map<String, JsonElement> last = LAST.computeIfAbsent(file, k -> new HashMap<>());
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            JsonElement value = e.getValue();
            // JSON null is never written, so write cannot delete a row. A value equal to the cache
            // is not written again.
            if (value == null || value.isJsonNull() || value.equals(last.get(e.getKey()))) continue;
            // Copied, so later changes to the caller's object do not alter the cache.
            last.put(e.getKey(), value.deepCopy());
            PalaDb.submit(PalaDbWriter.Op.setting(file, e.getKey(), value.toString()));
        }
    }

    // --- Lecture des réglages, typée ----------------------------------------

    /** Câble une classe de réglages Gson : lecture, remplacement et valeurs par défaut. */
    public static <T> void registerClass(String file, Class<T> type, Supplier<T> get, Consumer<T> set,
            Supplier<T> defaults) {
        register(file, new Handler() {
            @Override
            public JsonObject current() {
                // Gson omits null fields by default, so a field that is null in memory is absent
                // from this object.
                return GSON.toJsonTree(get.get()).getAsJsonObject();
            }

            @Override
            public JsonElement defaultValue(String key) {
                return GSON.toJsonTree(defaults.get()).getAsJsonObject().get(key);
            }

            @Override
            public String validate(String key, JsonElement value) {
                return validateField(type, key, value);
            }

            @Override
            public void apply(JsonObject values, MinecraftServer server) {
                set.accept(GSON.fromJson(values, type));
            }
        });
    }

    /** Lit un fichier de réglages dans sa classe, validé si un handler est câblé. Nul si rien n'est encore connu. */
    public static <T> T readClass(String file, Class<T> type) {
        Handler handler = HANDLERS.get(file);
        // Without a handler, values are deserialized without validation.
        JsonObject raw = handler != null ? readValid(file, handler) : read(file);
        return raw == null ? null : GSON.fromJson(raw, type);
    }

    public static void writeClass(String file, Object value) {
        write(file, GSON.toJsonTree(value).getAsJsonObject());
    }

    /**
     * Valide une valeur pour le champ public {@code key} d'une classe de réglages, sur le modèle
     * de {@link #validateValue}. Nul si elle convient, sinon la raison du refus.
     */
    public static String validateField(Class<?> type, String key, JsonElement value) {
        final Field field;
        try {
            // getField only finds public fields, inherited ones included.
            field = type.getField(key);
        } catch (NoSuchFieldException e) {
            return "cl\u00e9 inconnue";
        }
        // Static and transient fields are treated as unknown, matching the fields Gson skips by
        // default.
        if (Modifier.isStatic(field.getModifiers())
                || Modifier.isTransient(field.getModifiers())) {
            return "cl\u00e9 inconnue";
        }
        return validateValue(field.getGenericType(), value);
    }

    /** Nul si {@code value} convient au type, sinon la raison du refus. */
    public static String validateValue(Type type, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return "valeur nulle";
        }
        Class<?> raw = TypeToken.get(type).getRawType();
        boolean primitive = value.isJsonPrimitive();
        JsonPrimitive p = primitive ? value.getAsJsonPrimitive() : null;
        if (raw == boolean.class || raw == Boolean.class) {
            return primitive && p.isBoolean() ? null : "true ou false attendu";
        }
        if (raw == String.class) {
            return primitive && p.isString() ? null : "texte entre guillemets attendu";
        }
        // For primitive and Number types, a quoted number such as "5" is refused here.
        if ((raw.isPrimitive() || Number.class.isAssignableFrom(raw)) && !(primitive && p.isNumber())) {
            return "nombre attendu";
        }
        try {
            if (GSON.fromJson(value, type) == null) {
                return "valeur vide";
            }
            return null;
        } catch (RuntimeException e) {
            // The type name is shortened, e.g. java.util.List<java.lang.Integer> becomes
            // List<Integer>.
            return "format attendu " + type.getTypeName()
                    .replace("java.lang.", "").replace("java.util.", "")
                    + " (" + e.getMessage() + ")";
        }
    }

    // --- Application à chaud ------------------------------------------------

    /** Application ciblée, sur un NOTIFY. Contrairement à {@link #applySnapshot}, une clé modifiée est appliquée même si elle est l'ouvrage de cette application. */
    static synchronized void applyKeys(MinecraftServer server, Snapshot snap, Map<String, Set<String>> touched) {
        touched.forEach((file, keys) -> {
            // A file absent from the snapshot makes every touched key a deletion.
            Map<String, Row> rows = snap.files().getOrDefault(file, Map.of());
            Map<String, JsonElement> values = new LinkedHashMap<>();
            for (String key : keys) {
                Row row = rows.get(key);
                // null stands for a deleted row.
                values.put(key, row == null ? null : row.value());
            }
            applyExternal(server, file, values);
        });
    }

    /** Application d'une photographie complète : reconnexion ou NOTIFY illisible. */
    static synchronized void applySnapshot(MinecraftServer server, Snapshot snap, boolean skipOwn) {
        // Also covers files present only in the cache, so a file whose rows were all deleted still
        // reverts.
        Set<String> files = new HashSet<>(snap.files().keySet());
        files.addAll(LAST.keySet());
        for (String file : files) {
            Map<String, Row> rows = snap.files().getOrDefault(file, Map.of());
            Map<String, JsonElement> last = LAST.getOrDefault(file, Map.<String, JsonElement>of());
            Map<String, JsonElement> values = new LinkedHashMap<>();
            rows.forEach((key, row) -> {
                // Ce qui vient de cette instance est déjà appliqué en local.
                if (skipOwn && PalaDb.appName().equals(row.updatedBy())) return;
                if (!row.value().equals(last.get(key))) values.put(key, row.value());
            });
            // Ligne supprimée : réglage revenu aux valeurs livrées par défaut.
            for (String key : last.keySet()) {
                // A key cached but missing from the snapshot is passed as null, meaning its row
                // was deleted.
                if (!rows.containsKey(key)) values.put(key, null);
            }
            if (!values.isEmpty()) applyExternal(server, file, values);
        }
    }

    /**
     * Callers hold the class lock, since LAST and WARNED are touched here.
     */
    private static void applyExternal(MinecraftServer server, String file, Map<String, JsonElement> values) {
        Map<String, JsonElement> last = LAST.computeIfAbsent(file, k -> new HashMap<>());
        Handler handler = HANDLERS.get(file);
        // With no handler, only the cache follows the table. Nothing is applied.
        if (handler == null) {
            values.forEach((key, value) -> {
                if (value == null) last.remove(key);
                else last.put(key, value);
            });
            return;
        }
        JsonObject current = handler.current();
        // next starts as a copy of current, so a refused or skipped key keeps its value. current
        // is kept intact for the rollback below.
        JsonObject next = current.deepCopy();
        List<String> applied = new ArrayList<>();
        boolean touched = false;
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            // Unchanged against the cache, including null against an absent key, means nothing to
            // do.
            if (Objects.equals(last.get(key), value)) continue;
            if (PalaDb.writer != null && PalaDb.writer.hasPending(PalaDbWriter.Kind.SETTING, file, key)) {
                // Le serveur vient de changer ce réglage et son UPSERT n'est pas encore passé :
                // la valeur du serveur l'emporte, ce NOTIFY est périmé.
                Pala.LOGGER.warn("[LanraRio] Réglage {} / {} modifié en base pendant une écriture du serveur : la valeur du serveur l'emporte.",
                        file, key);
                continue;
            }
            touched = true;
            if (value == null) {
                // Ligne supprimée : le réglage revient à la valeur par défaut livrée.
                last.remove(key);
                JsonElement def = handler.defaultValue(key);
                // Without a default the key keeps its in-memory value, and nothing is added to
                // applied for it.
                if (def != null) {
                    next.add(key, def);
                    applied.add(key + " = " + shorten(def) + " (ligne supprimée : valeur par défaut)");
                }
                continue;
            }
            // The cache takes the table's value even when it is refused below. The final write
            // then sees a difference and puts the in-memory value back in the table.
            last.put(key, value);
            String error = handler.validate(key, value);
            if ("cl\u00e9 inconnue".equals(error) && !handler.acceptsUnknownKeys()) {
                // Clé inconnue de ce serveur : écartée, et signalée une seule fois.
                warnOnce(file + "\0" + key + "\0" + value,
                        "[LanraRio] Réglage inconnu ignoré : {} / {} = {}.", file, key, shorten(value));
                continue;
            }
            if (error != null && !(handler.acceptsUnknownKeys() && "cl\u00e9 inconnue".equals(error))) {
                // Valeur invalide : on garde la précédente et on le dit.
                Pala.LOGGER.warn("[LanraRio] Réglage refusé : {} / {} = {} ({}). Valeur gardée : {}.",
                        file, key, shorten(value), error, shorten(current.get(key)));
                continue;
            }
            next.add(key, value);
            applied.add(key + " = " + shorten(value));
        }
        if (!applied.isEmpty()) {
            try {
                handler.apply(next, server);
                // Counted only when apply succeeded.
                PalaDb.markHotReload();
                Pala.LOGGER.info("[LanraRio] Réglages appliqués depuis la base ({}) : {}.",
                        file, String.join(", ", applied));
            } catch (RuntimeException ex) {
                Pala.LOGGER.error("[LanraRio] Application des réglages {} impossible, valeurs précédentes gardées", file, ex);
                // L'objet réglages a peut-être été partiellement muté avant l'erreur : on le
                // remet dans son état précédent.
                handler.apply(current, server);
            }
        }
        // Every key whose in-memory value now differs from the cache is written. A refused value
        // is overwritten in the table, and a deleted row is re-created with the value actually in
        // use, such as the default.
        if (touched) {
            // Renvoie en base les valeurs réellement portées en mémoire ; seules celles qui
            // changent sont écrites.
            write(file, handler.current());
        }
    }

    static synchronized Map<String, Integer> counts() {
        Map<String, Integer> out = new TreeMap<>();
        // Number of cached keys per file, sorted by file name.
        LAST.forEach((file, keys) -> out.put(file, keys.size()));
        return out;
    }

    // --- Anti-bruit ---------------------------------------------------------

    private static void warnOnce(String id, String format, Object... args) {
        // Set.add returns false for an id already seen.
        if (WARNED.add(id)) {
            Pala.LOGGER.warn(format, args);
        }
    }

    static String shorten(JsonElement value) {
        String s = String.valueOf(value);
        // Output never exceeds 120 characters: a 200-character value becomes its first 117
        // characters plus "...".
        return s.length() > 120 ? s.substring(0, 117) + "..." : s;
    }
}
