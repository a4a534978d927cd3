/*
 * Keeps a dedicated PostgreSQL connection listening on the pala_setting channel from a daemon
 * thread, and pushes setting changes made by other connections into the running server. The loop
 * opens the connection, registers LISTEN, then runs a full resync so writes made while
 * disconnected are caught. It then waits for notification batches and merges them, through
 * collect, into a per-file set of keys or a full-resync flag. It reads only the touched files and
 * hands the apply step to the server thread through PalaDb.onServer. Failures drop the connection
 * and retry with a doubling delay.
 */
package fr.lanrario.pala.db;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.Pala;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.postgresql.PGConnection;
import org.postgresql.PGNotification;

/**
 * Écoute {@code pala_setting} et applique à chaud les réglages modifiés par d'autres connexions,
 * sur une connexion dédiée qui se reconnecte d'elle-même.
 */
final class PalaDbListener {

    /**
     * Volatile because stop() clears it from another thread while loop() reads it on each pass.
     */
    private volatile boolean running = true;
    private Thread thread;
    /**
     * Volatile because alive() and stop() read it from other threads. Null means disconnected, and
     * the next pass of loop() reopens it.
     */
    private volatile Connection conn;

    void start() {
        // thread is never reset, so a second call does nothing, even after stop().
        if (thread != null) return;
        thread = new Thread(this::loop, "Pala-DB-ecoute");
        // A daemon thread does not keep the JVM running at shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits at most 3000 ms, and the connection is closed afterwards whether or not
                // the thread has ended.
                thread.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        PalaDb.closeQuietly(conn);
    }

    boolean alive() {
        // Reports false between a failure and the next reconnect, because conn is null during that
        // gap.
        return thread != null && thread.isAlive() && conn != null;
    }

    private void loop() {
        // Delay before a reconnect, in ms. It doubles after each failure (1000, 2000, 4000, 8000,
        // 16000, then capped at 30000). A value above 1000 also marks an outage in progress for
        // the two log messages.
        long backoff = 1000;
        long lastCheck = System.currentTimeMillis();
        while (running) {
            try {
                if (conn == null) {
                    conn = PalaDb.open();
                    try (Statement st = conn.createStatement()) {
                        st.execute("LISTEN pala_setting");
                    }
                    // Rattrape tout ce qui a été écrit pendant la panne.
                    resyncAll();
                    if (backoff > 1000) {
                        Pala.LOGGER.info("[LanraRio] Écoute des réglages en base rétablie.");
                    }
                    backoff = 1000;
                }
                // Unwrapped from the current connection on every pass, since conn changes after
                // each reconnect.
                PGConnection pg = conn.unwrap(PGConnection.class);
                // Une rafale de NOTIFY est regroupée : on attend un peu, on vide, on agrège, puis
                // une seule lecture de la base avec un seul passage sur le serveur.
                PGNotification[] batch = pg.getNotifications(1000);
                // A null or empty batch means no notification arrived within the 1000 ms wait.
                if (batch != null && batch.length > 0) {
                    Map<String, Set<String>> touched = new HashMap<>();
                    // A one-element array lets collect raise the full-resync flag for the caller.
                    boolean[] all = new boolean[1];
                    collect(batch, touched, all);
                    Thread.sleep(150); // laisse s'écouler une seconde rafale
                    // The no-argument call returns only what has already arrived and does not
                    // wait.
                    collect(pg.getNotifications(), touched, all);
                    // A TRUNCATE or an unreadable payload in either batch forces a full read,
                    // which replaces the per-key path.
                    if (all[0]) {
                        resyncAll();
                    } else if (!touched.isEmpty()) {
                        // The database read runs on this thread, and only the apply step is queued
                        // on the server thread.
                        PalaDbSettings.Snapshot snap = PalaDbSettings.readFiles(conn, touched.keySet());
                        PalaDb.onServer(() -> PalaDbSettings.applyKeys(PalaDb.server(), snap, touched));
                    }
                }
                long now = System.currentTimeMillis();
                // A SELECT 1 every 30 s makes a dead connection throw even when no notifications
                // come, which triggers the reconnect path.
                if (now - lastCheck > 30_000) {
                    lastCheck = now;
                    try (Statement st = conn.createStatement()) {
                        st.execute("SELECT 1");
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while running is still true is ignored, and the loop goes on.
                if (!running) return;
            } catch (SQLException | RuntimeException e) {
                if (!running) return;
                PalaDb.error(e);
                // Closing and clearing conn makes the next pass reopen the connection, re-LISTEN
                // and resync everything.
                PalaDb.closeQuietly(conn);
                conn = null;
                // Warns only on the first failure of an outage, because backoff has grown past
                // 1000 on later retries.
                if (backoff == 1000) {
                    Pala.LOGGER.warn("[LanraRio] Écoute des réglages en base coupée, reconnexion : {}", PalaDb.describe(e));
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException ie) {
                    if (!running) return;
                }
                // Example: starting at 16000 ms, the next delay is min(32000, 30000) = 30000.
                backoff = Math.min(backoff * 2, 30_000);
            }
        }
    }

    private static void collect(PGNotification[] batch, Map<String, Set<String>> touched, boolean[] all) {
        if (batch == null) return;
        for (PGNotification n : batch) {
            // Skips notifications sent by this server's own backend PIDs.
            if (PalaDb.OWN_PIDS.contains(n.getPID())) continue; // ce serveur déjà à jour (cf. OWN_PIDS)
            try {
                JsonObject o = JsonParser.parseString(n.getParameter()).getAsJsonObject();
                // The row triggers send file and key. The statement-level TRUNCATE trigger sends
                // only op.
                if (o.has("file") && o.has("key")) {
                    touched.computeIfAbsent(o.get("file").getAsString(), k -> new HashSet<>())
                            .add(o.get("key").getAsString());
                } else {
                    all[0] = true; // TRUNCATE
                }
            } catch (RuntimeException e) {
                all[0] = true; // payload illisible : resynchronisation complète, sans discernement
            }
        }
    }

    /**
     * Passes skipOwn = true, so rows whose last writer is this application name are left out of
     * the apply.
     */
    private void resyncAll() throws SQLException {
        PalaDbSettings.Snapshot snap = PalaDbSettings.readAll(conn);
        PalaDb.onServer(() -> PalaDbSettings.applySnapshot(PalaDb.server(), snap, true));
    }
}
