package fr.lanrario.pala.db;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.Pala;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Magasin de données JSON persistant au sein d'une {@link PalaDb} – un stockage clé/valeur par
 * « store », chaque entrée étant un élément JSON identifié par une clé texte.
 *
 * <p>En lecture, chaque magasin est remonté en un {@code JsonObject} (clé → élément JSON). En base,
 * chaque entrée est une ligne {@code (store, id, data)} de la table {@code pala_data} ; les données
 * binaires sont dans {@code pala_blob}.
 *
 * <p>{@link #write} réécrit tout le magasin, mais ne pousse dans la file ({@link PalaDbWriter}) que
 * ce qui a réellement changé.
 *
 * <p>Le magasin garde en mémoire l'état poussé en base ({@link #LAST}) : c'est ce qui permet à
 * {@link #applySnapshot} de relire la base et de ne transmettre, via {@link #onReload(String, Reloadable)},
 * que ce qui a changé par rapport à la mémoire.
 */
public final class PalaDbDocs {

    /** Relecture d'un magasin JSON – les entrées modifiées/ajoutées, et les supprimées. */
    public interface Reloadable {
        void applyDbChanges(JsonObject changed, Set<String> removed);
    }

    /**
     * Both maps are keyed by store, then by id.
     */
    record Snapshot(Map<String, Map<String, JsonElement>> docs, Map<String, Map<String, byte[]>> blobs) {}

    /** Dernière valeur connue en base, par magasin – sert de base de comparaison à {@link #applySnapshot}. */
    private static final Map<String, Map<String, JsonElement>> LAST = new HashMap<>();
    /** Dernières données binaires connues en base, par magasin et par id – miroir de {@link #LAST}. */
    private static final Map<String, Map<String, byte[]>> BLOBS = new HashMap<>();
    /**
     * These maps are concurrent because the registration methods are not synchronized. Each store
     * has one hook, and a later registration replaces the earlier one.
     */
    private static final Map<String, Reloadable> RELOADABLE = new ConcurrentHashMap<>();
    private static final Map<String, Consumer<Set<String>>> BLOB_RELOADABLE = new ConcurrentHashMap<>();

    private PalaDbDocs() {
    }

    static Snapshot readAll(Connection c) throws SQLException {
        Map<String, Map<String, JsonElement>> docs = new HashMap<>();
        Map<String, Map<String, byte[]>> blobs = new HashMap<>();
        try (Statement st = c.createStatement()) {
            // The PostgreSQL cast returns the JSON column as text, which is then parsed with Gson.
            try (ResultSet rs = st.executeQuery("SELECT store, id, data::text FROM pala_data")) {
                while (rs.next()) {
                    docs.computeIfAbsent(rs.getString(1), k -> new HashMap<>())
                            .put(rs.getString(2), JsonParser.parseString(rs.getString(3)));
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT store, id, data FROM pala_blob")) {
                while (rs.next()) {
                    blobs.computeIfAbsent(rs.getString(1), k -> new HashMap<>()).put(rs.getString(2), rs.getBytes(3));
                }
            }
        }
        return new Snapshot(docs, blobs);
    }

    /** Recharge tous les magasins depuis la base, sans rien pousser ni appeler les hooks de relecture. */
    static synchronized void loadAll(Connection c) throws SQLException {
        // The database is read completely before anything is cleared, so a SQLException leaves the
        // in-memory state untouched.
        Snapshot snap = readAll(c);
        LAST.clear();
        LAST.putAll(snap.docs());
        BLOBS.clear();
        BLOBS.putAll(snap.blobs());
    }

    /** Enregistre le hook à appeler si ce magasin change en base. */
    public static void onReload(String store, Reloadable reloadable) {
        RELOADABLE.put(store, reloadable);
    }

    /**
     * Enregistre le hook à appeler quand le magasin binaire change en base :
     * reçoit les ids dont les données ont été ajoutées, modifiées ou supprimées.
     */
    public static void onBlobReload(String store, Consumer<Set<String>> changedIds) {
        BLOB_RELOADABLE.put(store, changedIds);
    }

    /** Remonte le magasin entier en un seul {@code JsonObject} (clé → élément) – copie défensive. */
    public static synchronized JsonObject read(String store) {
        JsonObject out = new JsonObject();
        // Keys come out in sorted order, and each value is deep-copied so that edits by the caller
        // cannot change LAST, which later writes and snapshots use as their comparison baseline.
        new TreeMap<>(LAST.getOrDefault(store, Map.of())).forEach((id, doc) -> out.add(id, doc.deepCopy()));
        return out;
    }

    /** Réécrit le magasin entier : ajoute/actualise ce qui a changé, supprime le reste. */
    public static synchronized void write(String store, JsonObject all) {
        Map<String, JsonElement> last = LAST.computeIfAbsent(store, k -> new HashMap<>());
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            put(store, last, e.getKey(), e.getValue());
        }
        // Removal goes through the iterator, because removing from the map while looping over its
        // key set would throw ConcurrentModificationException.
        Iterator<String> it = last.keySet().iterator();
        while (it.hasNext()) {
            String id = it.next();
            // An entry present in `all` as JSON null is skipped by put() but still counts here, so
            // its previous value stays in memory and in the database.
            if (!all.has(id)) {
                it.remove();
                PalaDb.submit(PalaDbWriter.Op.data(store, id, null));
            }
        }
    }

    /**
     * Écrit (null ou JSON null = supprime) une seule entrée du magasin. Rien n'est poussé si
     * la valeur est inchangée.
     */
    public static synchronized void writeOne(String store, String id, JsonElement doc) {
        Map<String, JsonElement> last = LAST.computeIfAbsent(store, k -> new HashMap<>());
        // A Java null or a JSON null both mean deletion. Nothing is queued if the id was not
        // present.
        if (doc == null || doc.isJsonNull()) {
            if (last.remove(id) != null) {
                PalaDb.submit(PalaDbWriter.Op.data(store, id, null));
            }
            return;
        }
        put(store, last, id, doc);
    }

    private static void put(String store, Map<String, JsonElement> last, String id, JsonElement doc) {
        // JSON null values are ignored here, so they neither store nor delete anything.
        if (doc == null || doc.isJsonNull()) {
            return;
        }
        // equals sur un arbre Gson : comparaison structurelle
        if (!doc.equals(last.get(id))) {
            last.put(id, doc);
            PalaDb.submit(PalaDbWriter.Op.data(store, id, doc.toString()));
        }
    }

    /** Lit une entrée binaire – une copie, pour que l'appelant ne touche pas au tableau en cache. */
    public static synchronized byte[] blob(String store, String id) {
        byte[] data = BLOBS.getOrDefault(store, Map.of()).get(id);
        // The copy protects the cached array from changes by the caller. An unknown store or id
        // returns null.
        return data == null ? null : data.clone();
    }

    /** Écrit (null = supprime) une entrée binaire ; rien n'est poussé si les données sont inchangées. */
    public static synchronized void writeBlob(String store, String id, byte[] data) {
        Map<String, byte[]> blobs = BLOBS.computeIfAbsent(store, k -> new HashMap<>());
        if (data == null) {
            if (blobs.remove(id) != null) {
                PalaDb.submit(PalaDbWriter.Op.blob(store, id, null));
            }
            return;
        }
        if (!Arrays.equals(data, blobs.get(id))) {
            // The cache and the queued operation each get their own copy, so a caller that reuses
            // its array changes neither of them.
            blobs.put(id, data.clone());
            PalaDb.submit(PalaDbWriter.Op.blob(store, id, data.clone()));
        }
    }

    /**
     * Applique à la fois les documents et les entrées binaires relus en base : seul ce qui diffère
     * de la mémoire est mis à jour et transmis aux hooks de relecture.
     */
    static synchronized void applySnapshot(Snapshot snap) {
        // Stores are taken from both the database and memory, so a store whose rows have all gone
        // from the database still reports its removals.
        Set<String> stores = new HashSet<>(snap.docs().keySet());
        stores.addAll(LAST.keySet());
        for (String store : stores) {
            Map<String, JsonElement> db = snap.docs().getOrDefault(store, Map.of());
            Map<String, JsonElement> last = LAST.computeIfAbsent(store, k -> new HashMap<>());
            JsonObject changed = new JsonObject();
            Set<String> removed = new HashSet<>();
            db.forEach((id, doc) -> {
                if (!doc.equals(last.get(id))) {
                    changed.add(id, doc);
                }
            });
            for (String id : last.keySet()) {
                if (!db.containsKey(id)) {
                    removed.add(id);
                }
            }
            // Stores that did not change trigger neither a hook nor a log line.
            if (changed.size() == 0 && removed.isEmpty()) {
                continue;
            }
            // Memory is updated before the hook runs. The class lock is reentrant, so a hook that
            // calls read() or blob() on this thread already sees the new values.
            changed.entrySet().forEach(e -> last.put(e.getKey(), e.getValue()));
            removed.forEach(last::remove);
            Reloadable reloadable = RELOADABLE.get(store);
            if (reloadable != null) {
                reloadable.applyDbChanges(changed, removed);
            }
            Pala.LOGGER.info("[LanraRio] Données relues en base ({}) : {} modifiée(s), {} supprimée(s).",
                    store, changed.size(), removed.size());
        }

        Set<String> blobStores = new HashSet<>(snap.blobs().keySet());
        blobStores.addAll(BLOBS.keySet());
        for (String store : blobStores) {
            Map<String, byte[]> db = snap.blobs().getOrDefault(store, Map.of());
            Map<String, byte[]> mem = BLOBS.computeIfAbsent(store, k -> new HashMap<>());
            // This one set holds both changed and removed ids. The hook can tell them apart by
            // whether blob() returns null.
            Set<String> ids = new HashSet<>();
            db.forEach((id, data) -> {
                if (!Arrays.equals(data, mem.get(id))) {
                    ids.add(id);
                    mem.put(id, data);
                }
            });
            // Removal goes through the iterator for the same reason as in write().
            Iterator<String> it = mem.keySet().iterator();
            while (it.hasNext()) {
                String id = it.next();
                if (!db.containsKey(id)) {
                    ids.add(id);
                    it.remove();
                }
            }
            if (!ids.isEmpty()) {
                Consumer<Set<String>> reloadable = BLOB_RELOADABLE.get(store);
                if (reloadable != null) {
                    reloadable.accept(ids);
                }
                Pala.LOGGER.info("[LanraRio] Données binaires relues en base ({}) : {} entrée(s).", store, ids.size());
            }
        }
    }

    /** Nombre d'entrées par magasin JSON et par magasin binaire. */
    static synchronized Map<String, Integer> counts() {
        Map<String, Integer> out = new TreeMap<>();
        LAST.forEach((store, docs) -> out.put(store, docs.size()));
        // The suffix keeps a binary store from overwriting the count of a JSON store with the same
        // name.
        BLOBS.forEach((store, blobs) -> out.put(store + " (binaire)", blobs.size()));
        return out;
    }
}
