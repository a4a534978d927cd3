package fr.lanrario.pala.db;

import fr.lanrario.pala.Pala;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Écrivain asynchrone de la base des données Pala (PostgreSQL).
 * <p>
 * On dépose l'écriture dans cette file et l'on poursuit le travail. Un fil d'exécution vide la file
 * vers la base, à son rythme, en paquets ; si la base échoue, il réessaie plus tard sans perdre
 * l'écriture.
 * <p>
 * Si deux écritures visent le même endroit, la file n'en garde que la dernière.
 */
final class PalaDbWriter {

    /** Ce que l'on enregistre, et la catégorie dont dépend où on l'inscrit. */
    enum Kind {
        /** Table {@code pala_setting} : clé {@code (file, key)}. */
        SETTING,
        /** Table {@code pala_data} : clé {@code (store, id)}. */
        DATA,
        /** Table {@code pala_blob} : clé {@code (store, id)}, données binaires. */
        BLOB
    }

    /** L'identité d'une écriture ; une nouvelle écriture de même clé remplace l'ancienne. */
    record Key(Kind kind, String group, String id) {
    }

    /**
     * Une écriture en instance. {@code json} porte la charge texte, {@code bytes} la charge binaire.
     * {@code delete} est vrai quand l'opération retire l'enregistrement de la base.
     */
    static final class Op {
        final Key key;
        final String json;
        final byte[] bytes;
        final boolean delete;

        Op(Key key, String json, byte[] bytes, boolean delete) {
            this.key = key;
            this.json = json;
            this.bytes = bytes;
            this.delete = delete;
        }

        static Op setting(String file, String key, String json) {
            return new Op(new Key(Kind.SETTING, file, key), json, null, false);
        }

        static Op data(String store, String id, String json) {
            // Un JSON nul signifie qu'il faut effacer plutôt qu'écrire.
            return new Op(new Key(Kind.DATA, store, id), json, null, json == null);
        }

        static Op blob(String store, String id, byte[] bytes) {
            return new Op(new Key(Kind.BLOB, store, id), null, bytes, bytes == null);
        }
    }

    /**
     * Upper limit on ops per transaction; anything beyond it waits for the next turn of the loop,
     * oldest first.
     */
    private static final int MAX_BATCH = 1000;

    /** La file des écritures en attente de la base, rangées par leur clé et dans l'ordre du dépôt. */
    private final LinkedHashMap<Key, Op> pending = new LinkedHashMap<>();
    /**
     * Guards pending, inFlight and written; submit, flush and the loop all wait or notify on this
     * same monitor.
     */
    private final Object lock = new Object();
    /** Vrai pendant qu'un paquet est en cours d'écriture. */
    private boolean inFlight;
    /**
     * Once false, the loop stops waiting for new work and exits as soon as the queue is empty.
     */
    private volatile boolean running = true;
    /** [abandon] affirmé lorsqu'il faut cesser sans attendre que la file se vide. */
    private volatile boolean abandon;
    private Thread thread;
    private long written;

    /** [failures] : échecs consécutifs depuis la dernière réussite. */
    private int failures;
    /**
     * Read and written only by the writer thread, like failures.
     */
    private long lastWarn;

    /**
     * IS DISTINCT FROM skips the update when the stored value is unchanged, and treats two NULLs
     * as equal. Unlike the data and blob tables, this one has no updated_at to bump.
     */
    private static final String SETTING_UPSERT =
            "INSERT INTO pala_setting (file, key, value) VALUES (?, ?, ?::jsonb) "
                    + "ON CONFLICT (file, key) DO UPDATE SET value = EXCLUDED.value "
                    + "WHERE pala_setting.value IS DISTINCT FROM EXCLUDED.value";
    private static final String SETTING_DELETE = "DELETE FROM pala_setting WHERE file = ? AND key = ?";
    private static final String DATA_UPSERT =
            "INSERT INTO pala_data (store, id, data) VALUES (?, ?, ?::jsonb) "
                    + "ON CONFLICT (store, id) DO UPDATE SET data = EXCLUDED.data, updated_at = now() "
                    // Ne met à jour que si le contenu a vraiment changé.
                    + "WHERE pala_data.data IS DISTINCT FROM EXCLUDED.data";
    private static final String DATA_DELETE = "DELETE FROM pala_data WHERE store = ? AND id = ?";
    private static final String BLOB_UPSERT =
            "INSERT INTO pala_blob (store, id, data) VALUES (?, ?, ?) "
                    + "ON CONFLICT (store, id) DO UPDATE SET data = EXCLUDED.data, updated_at = now() "
                    // Ne met à jour que si les octets ont vraiment changé.
                    + "WHERE pala_blob.data IS DISTINCT FROM EXCLUDED.data";
    private static final String BLOB_DELETE = "DELETE FROM pala_blob WHERE store = ? AND id = ?";

    void start() {
        // Daemon, so this thread never keeps the JVM alive on its own; start is meant to be called
        // once.
        thread = new Thread(this::loop, "Pala-DB-ecriture");
        thread.setDaemon(true);
        thread.start();
    }

    /** Dépose une écriture ; si la même cible en attend une autre, cette dernière la remplace. */
    void submit(Op op) {
        synchronized (lock) {
            pending.remove(op.key); // retirer d'abord replace la clé en fin de file
            pending.put(op.key, op);
            lock.notifyAll();
        }
    }

    /** Est-ce qu'une écriture pour cette clé est déjà en attente ? */
    boolean hasPending(Kind kind, String group, String id) {
        synchronized (lock) {
            return pending.containsKey(new Key(kind, group, id));
        }
    }

    int pendingCount() {
        synchronized (lock) {
            return pending.size();
        }
    }

    long written() {
        synchronized (lock) {
            return written;
        }
    }

    /** Nombre de tentatives ratées depuis la dernière réussite : [0] quand la base répond. */
    int failures() {
        return failures;
    }

    /** Attend que la file soit écoulée, dans la limite de [timeoutMs]. */
    boolean flush(long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            // [inFlight] compte : une écriture en cours n'a pas encore été validée ni comptée.
            while (!pending.isEmpty() || inFlight) {
                // The wait is capped at 200 ms so the deadline is rechecked even if no notify
                // arrives.
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    lock.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Coupe le fil d'écriture. Vide d'abord la file dans la limite de [timeoutMs] ; au-delà, on
     * abandonne tout de même, pour ne jamais bloquer l'arrêt du serveur. Retourne vrai si la file a
     * pu être entièrement écoulée.
     */
    boolean stop(long timeoutMs) {
        // Order matters: clear running and wake the loop so it exits once the queue is empty,
        // drain within the timeout, then set abandon and interrupt to cut short a backoff wait or
        // a pending batch.
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
        boolean drained = flush(timeoutMs);
        abandon = true;
        if (thread != null) {
            thread.interrupt();
            try {
                // Bounded join, so a blocked database call cannot hold up shutdown beyond 5 s.
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // False if anything is still queued; drainPending can then recover those ops.
        return drained && pendingCount() == 0;
    }

    /** Retire de la file et renvoie ce qui reste d'écritures, pour ne pas les perdre. */
    List<Op> drainPending() {
        synchronized (lock) {
            List<Op> out = new ArrayList<>(pending.values());
            pending.clear();
            return out;
        }
    }

    private void loop() {
        // Retry delay after a failure: 1 s, 2 s, 4 s, 8 s, 16 s, then capped at 30 s.
        long backoff = 1000;
        while (!abandon) {
            List<Op> batch;
            synchronized (lock) {
                while (pending.isEmpty() && running && !abandon) {
                    try {
                        // The one-second timeout rechecks running and abandon even if no notify
                        // comes.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        if (abandon) {
                            break;
                        }
                    }
                }
                // Reaching here with an empty queue means running is false, so the thread exits
                // only after the queue has drained or on abandon.
                if (pending.isEmpty() || abandon) {
                    return;
                }
                // Iteration follows insertion order, and submit moves a replaced key to the end,
                // so the oldest writes go first.
                batch = new ArrayList<>(Math.min(pending.size(), MAX_BATCH));
                for (Op op : pending.values()) {
                    batch.add(op);
                    if (batch.size() >= MAX_BATCH) {
                        break;
                    }
                }
                // Les écritures ne sont retirées de la file qu'une fois la base livrée :
                // [inFlight] garde [flush] en attente entre les deux.
                inFlight = true;
            }

            try {
                // Une seule transaction pour tout le paquet : en cas d'échec, le paquet entier reste
                // dans la file et sera rejoué.
                PalaDb.inTransaction(c -> {
                    execute(c, batch);
                    return null;
                });
                // La base a pris le paquet. Les écritures remplacées entre-temps restent dans la file
                // pour le tour suivant ; les autres sont retirées.
                synchronized (lock) {
                    for (Op op : batch) {
                        // Identity check: if a newer op for the same key was submitted while this
                        // batch was being written, it replaced this entry and must stay queued. A
                        // missing key yields null and is skipped.
                        if (pending.get(op.key) == op) {
                            pending.remove(op.key);
                        }
                    }
                    written += batch.size();
                    inFlight = false;
                    lock.notifyAll();
                }
                // failures is only changed by this thread; failures() reads it without the lock.
                if (failures > 0) {
                    Pala.LOGGER.info("[LanraRio] Base PostgreSQL de nouveau joignable, écritures reprises.");
                }
                failures = 0;
                backoff = 1000;
            } catch (SQLException | RuntimeException e) {
                // Les écritures restent dans la file ; l'attente avant le nouvel essai double à chaque
                // échec, et l'avertissement n'est répété qu'au plus une fois par minute.
                synchronized (lock) {
                    inFlight = false;
                    lock.notifyAll();
                }
                PalaDb.error(e);
                failures++;
                long now = System.currentTimeMillis();
                // The first failure is always logged; after that, at most once every 60 s.
                if (failures == 1 || now - lastWarn > 60_000) {
                    lastWarn = now;
                    Pala.LOGGER.warn("[LanraRio] Écriture en base impossible ({} en attente, nouvel"
                            + " essai) : {}", pendingCount(), PalaDb.describe(e));
                }
                synchronized (lock) {
                    try {
                        // submit and stop both call notifyAll, so a new submission or a stop cuts
                        // this wait short and the retry happens sooner.
                        lock.wait(backoff);
                    } catch (InterruptedException ie) {
                        if (abandon) {
                            return;
                        }
                    }
                }
                backoff = Math.min(backoff * 2, 30_000);
            }
        }
    }

    /** Exécute un paquet d'écritures sur la connexion de la transaction. */
    static void execute(Connection c, Collection<Op> ops) throws SQLException {
        // The caller owns the transaction and commits or rolls it back; this method only queues
        // and executes the statements.
        try (PreparedStatement setUp = c.prepareStatement(SETTING_UPSERT);
                PreparedStatement setDel = c.prepareStatement(SETTING_DELETE);
                PreparedStatement dataUp = c.prepareStatement(DATA_UPSERT);
                PreparedStatement dataDel = c.prepareStatement(DATA_DELETE);
                PreparedStatement blobUp = c.prepareStatement(BLOB_UPSERT);
                PreparedStatement blobDel = c.prepareStatement(BLOB_DELETE)) {
            // Les écritures sont regroupées par type et envoyées en paquets.
            boolean[] used = new boolean[6];
            for (Op op : ops) {
                int slot;
                PreparedStatement ps;
                switch (op.key.kind()) {
                    case SETTING -> {
                        slot = op.delete ? 1 : 0;
                        ps = op.delete ? setDel : setUp;
                    }
                    case DATA -> {
                        slot = op.delete ? 3 : 2;
                        ps = op.delete ? dataDel : dataUp;
                    }
                    // Covers BLOB.
                    default -> {
                        slot = op.delete ? 5 : 4;
                        ps = op.delete ? blobDel : blobUp;
                    }
                }
                ps.setString(1, op.key.group());
                ps.setString(2, op.key.id());
                // Deletes bind only the two key parameters.
                if (!op.delete) {
                    if (op.key.kind() == Kind.BLOB) {
                        ps.setBytes(3, op.bytes);
                    } else {
                        ps.setString(3, op.json);
                    }
                }
                ps.addBatch();
                used[slot] = true;
            }
            // Batches run grouped by statement, not in submission order. This is harmless because
            // a batch holds at most one op per key.
            PreparedStatement[] all = {setUp, setDel, dataUp, dataDel, blobUp, blobDel};
            for (int i = 0; i < all.length; i++) {
                if (used[i]) {
                    all[i].executeBatch();
                }
            }
        }
    }
}
