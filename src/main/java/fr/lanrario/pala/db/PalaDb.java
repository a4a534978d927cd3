package fr.lanrario.pala.db;

import fr.lanrario.pala.Pala;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.postgresql.Driver;

/**
 * Stockage de Pala : PostgreSQL quand un {@code pala-db.properties} est trouvé,
 * sinon fichiers JSON de {@code config/}.
 */
public final class PalaDb {

    private PalaDb() {
    }

    // ---- selector -------------------------------------------------------------------------
    static final String CHANNEL = "pala_setting";
    private static volatile boolean active;
    private static volatile boolean stopped;
    private static Path selector;
    private static String profile = "";
    private static String url = "";
    private static String safeUrl = "";
    private static String user = "";
    /** Suffixé par le profil une fois le sélecteur lu. */
    private static String appName = "pala-server";
    private static final Properties CONNECTION = new Properties();

    // ---- connections ----------------------------------------------------------------------
    /** Verrou de la connexion principale. */
    private static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Connexion principale, ouverte paresseusement et réutilisée.
     * Protégée par {@link #LOCK}.
     */
    private static Connection main;
    /** PID backend de chaque connexion ouverte par {@code open()}. */
    static final Set<Integer> OWN_PIDS = ConcurrentHashMap.newKeySet();
    // -------------------- Runtime & Synchronisation -------
    private static volatile MinecraftServer server;
    private static volatile String lastError = "";
    private static volatile long lastErrorAt;
    private static volatile long lastHotReloadAt;
    private static int schemaVersion;
    static PalaDbWriter writer;
    static PalaDbListener listener;

    /** {@code true} quand la base est le stockage maître. */
    public static boolean active() {
        return active;
    }

    /** Profil actif ({@code dev} ou {@code prod}), vide en mode fichiers. */
    public static String profile() {
        return profile;
    }

    /** URL de connexion sans ses paramètres, pour l’affichage. */
    public static String safeUrl() {
        return safeUrl;
    }

    static String appName() {
        return appName;
    }

    static MinecraftServer server() {
        return server;
    }

    static Path selector() {
        return selector;
    }

    static int schemaVersion() {
        return schemaVersion;
    }

    static String lastError() {
        return lastError;
    }

    static long lastErrorAt() {
        return lastErrorAt;
    }

    static long lastHotReloadAt() {
        return lastHotReloadAt;
    }

    static void markHotReload() {
        lastHotReloadAt = System.currentTimeMillis();
    }

    /** Archive la dernière erreur pour {@code /pala db status}. */
    static void error(Throwable e) {
        lastError = describe(e);
        lastErrorAt = System.currentTimeMillis();
    }

    /**
     * Cause racine en une ligne, pour l’affichage. Pour une SQLException, préfère
     * {@code getNextException()} quand il y en a une.
     */
    static String describe(Throwable e) {
        // When a batch fails, the useful cause is usually in the chained next exception, so that
        // one is reported instead of the wrapper.
        Throwable t = e instanceof SQLException s && s.getNextException() != null ? s.getNextException() : e;
        String m = t.getMessage() == null ? t.toString() : t.getMessage();
        // « Batch entry 3 INSERT … was aborted: <cause VRAIE> » -> cause seule
        int cut = m.indexOf(" was aborted: ");
        // Requires both the "Batch entry" prefix and a match after position 0. Other messages
        // containing the phrase are kept whole.
        if (m.startsWith("Batch entry") && cut > 0) {
            m = m.substring(cut + " was aborted: ".length());
        }
        // retire la queue « Call getNextException » ajoutée par le pilote
        int call = m.indexOf("  Call getNextException");
        if (call > 0) {
            m = m.substring(0, call);
        }
        m = m.strip();
        // Removes every trailing dot, so "failed..." becomes "failed". Callers add their own
        // punctuation.
        while (m.endsWith(".")) {
            m = m.substring(0, m.length() - 1);
        }
        // tronqué à 300 caractères
        if (m.length() > 300) {
            // Caps the result at 300 characters: a 301-character message becomes its first 297
            // characters plus "...".
            m = m.substring(0, 297) + "...";
        }
        return m;
    }

    // ---- activation -----------------------------------------------------------------------
    /**
     * Fichiers de sélection candidats, dans l’ordre :
     * <ol>
     *   <li>variable d’environnement {@code PALA_DB_CONFIG};
     *   <li>{@code config/pala-db.properties};
     *   <li>{@code ~/.config/lanrario/pala-db.properties}.
     * </ol>
     */
    static List<Path> selectorCandidates() {
        List<Path> out = new ArrayList<>();
        String env = System.getenv("PALA_DB_CONFIG");
        if (env != null && !env.isBlank()) {
            out.add(Path.of(env.strip()));
        }
        out.add(FabricLoader.getInstance().getConfigDir().resolve("pala-db.properties"));
        String home = System.getProperty("user.home");
        if (home != null) {
            out.add(Path.of(home, ".config", "lanrario", "pala-db.properties"));
        }
        return out;
    }

    /**
     * Active PostgreSQL comme stockage maître si un fichier de sélection est trouvé,
     * sinon reste en fichiers JSON. Toute erreur de la base arrête le serveur.
     */
    public static void init() {
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.SERVER) {
            return; // stockage maître réservé au serveur
        }
        // une variable d’environnement explicite mais introuvable n’est pas ignorée : refus
        String env = System.getenv("PALA_DB_CONFIG");
        // Checked before the candidate scan: otherwise a mistyped PALA_DB_CONFIG would fall
        // through to the next path and quietly use another file.
        if (env != null && !env.isBlank() && !Files.isRegularFile(Path.of(env.strip()))) {
            throw fatal("PALA_DB_CONFIG désigne " + env.strip() + ", fichier introuvable.", null);
        }
        // premier candidat existant
        for (Path candidate : selectorCandidates()) {
            if (Files.isRegularFile(candidate)) {
                selector = candidate;
                break;
            }
        }
        if (selector == null) {
            Pala.LOGGER.info("[LanraRio] Stockage : fichiers JSON de config/ (aucun pala-db.properties).");
            return;
        }
        readSelector();
        // 1. connexion principale + migration du schéma
        try {
            withMain(c -> {
                schemaVersion = PalaDbSchema.migrate(c);
                return null;
            });
        } catch (SQLException e) {
            // Startup never falls back to JSON when the database cannot be reached, since those
            // files may be older than the database.
            throw fatal("Base PostgreSQL injoignable (profil " + profile + ", " + safeUrl + ", utilisateur " + user
                    + ") : " + describe(e)
                    + ". Le serveur s'arrête plutôt que de repartir sur d'anciens fichiers JSON. Vérifie la base, ou retire "
                    + selector + " pour revenir au mode fichiers.", e);
        }
        // 2. écritures en attente rejouées
        try {
            // Writes saved at the last shutdown are replayed before the first-start import and
            // before the load into memory, so memory includes them.
            PalaDbFiles.replayPending();
            // 3. import des fichiers au premier démarrage
            PalaDbFiles.importOnFirstStart();
            // 4. chargement en mémoire depuis la base
            withMain(c -> {
                PalaDbSettings.loadAll(c);
                PalaDbDocs.loadAll(c);
                return null;
            });
        } catch (SQLException e) {
            throw fatal("Lecture de la base impossible (" + safeUrl + ") : " + describe(e), e);
        } catch (IOException e) {
            throw fatal(e.getMessage(), e);
        }
        // 5. écritures vers la base
        writer = new PalaDbWriter();
        writer.start();
        // 6. écoute des réglages à chaud
        listener = new PalaDbListener();
        // Set only after the writer and listener exist. shutdown() and the commands rely on active
        // meaning writer is non-null.
        active = true;
        Pala.LOGGER.info("[LanraRio] Stockage : PostgreSQL, profil {}, base {} (utilisateur {}, schéma v{}, sélecteur {}).",
                new Object[]{profile, safeUrl, user, schemaVersion, selector});
        // 7. cycle de vie du serveur
        ServerLifecycleEvents.SERVER_STARTING.register(s -> server = s);
        // The listener starts only after the server is running, so hot changes have a server to
        // run on.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> listener.start());
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> shutdown());
        // filet: kill -TERM vide quand même la file avant de partir
        Runtime.getRuntime().addShutdownHook(new Thread(PalaDb::shutdown, "Pala-DB-arret"));
    }

    private static void readSelector() {
        Properties p = new Properties();
        try (Reader reader = Files.newBufferedReader(selector, StandardCharsets.UTF_8)) {
            p.load(reader);
        } catch (IOException e) {
            throw fatal("Fichier de sélection " + selector + " illisible : " + e.getMessage(), e);
        }
        profile = p.getProperty("profile", "").strip();
        if (profile.isEmpty()) {
            throw fatal(selector + " : clé « profile » absente (dev ou prod).", null);
        }
        url = prop(p, profile + ".url", null);
        if (url == null || !url.startsWith("jdbc:postgresql:")) {
            throw fatal(selector + " : « " + profile + ".url » absente ou pas en jdbc:postgresql://…", null);
        }
        int query = url.indexOf('?');
        safeUrl = query < 0 ? url : url.substring(0, query);
        // identifiants. clé du profil prioritaire, puis clé commune du sélecteur
        user = prop(p, profile + ".user", prop(p, "user", ""));
        String password = prop(p, profile + ".password", prop(p, "password", ""));
        // un appName par profil
        appName = "pala-server-" + profile;
        // Cleared so that re-reading never keeps a user or password from an earlier selector.
        CONNECTION.clear();
        // An empty user or password is left unset, and the driver then uses its own defaults.
        if (!user.isEmpty()) {
            CONNECTION.setProperty("user", user);
        }
        if (!password.isEmpty()) {
            CONNECTION.setProperty("password", password);
        }
        CONNECTION.setProperty("ApplicationName", appName);
        CONNECTION.setProperty("connectTimeout", "10");      // délais en secondes
        CONNECTION.setProperty("loginTimeout", "10");
        CONNECTION.setProperty("socketTimeout", "60");
        CONNECTION.setProperty("tcpKeepAlive", "true");
    }

    private static String prop(Properties p, String key, String def) {
        String v = p.getProperty(key);
        return v == null || v.isBlank() ? def : v.strip();
    }

    private static RuntimeException fatal(String message, Throwable cause) {
        Pala.LOGGER.error("[LanraRio] ======== ARRÊT : stockage PostgreSQL de Pala ========");
        Pala.LOGGER.error("[LanraRio] {}", message);
        Pala.LOGGER.error("[LanraRio] =====================================================");
        // Returns the exception rather than throwing it, so callers write "throw fatal(...)" and
        // the branch visibly ends.
        return new IllegalStateException("[Pala] " + message, cause);
    }

    // ---- connections ----------------------------------------------------------------------
    /** Ouvre une connexion neuve et en note le PID backend. */
    static Connection open() throws SQLException {
        // connexion par URL complète (jdbc:postgresql://…)
        Connection c = new Driver().connect(url, CONNECTION);
        // Driver.connect returns null, rather than throwing, for a URL it does not handle.
        if (c == null) {
            throw new SQLException("URL refusée par le pilote PostgreSQL : " + safeUrl);
        }
        // Records this session's backend process id in OWN_PIDS. If the lookup fails, the new
        // connection is closed so it does not leak.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT pg_backend_pid()")) {
            if (rs.next()) {
                OWN_PIDS.add(rs.getInt(1));
            }
        } catch (SQLException e) {
            c.close();
            throw e;
        }
        return c;
    }

    /** Exécute un travail sur la connexion principale, en la (ré)ouvrant si besoin. Verrouillé. */
    static <T> T withMain(SqlWork<T> work) throws SQLException {
        LOCK.lock();
        try {
            // Opened lazily, on first use or after an earlier failure set main to null.
            if (main == null || main.isClosed()) {
                main = open();
            }
            try {
                return work.run(main);
            } catch (SQLException | RuntimeException e) {
                // connexion suspecte : fermée, la suivante sera rouverte
                closeQuietly(main);
                main = null;
                throw e;
            }
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Comme {@link #withMain} mais dans une transaction, sous le verrou : aucune autre
     * requête de la connexion principale ne peut s’intercaler entre BEGIN et COMMIT.
     */
    static <T> T inTransaction(SqlWork<T> work) throws SQLException {
        return withMain(c -> {
            // This runs inside withMain's lock, so no other work on the main connection can slip
            // in between BEGIN and COMMIT.
            c.setAutoCommit(false);
            try {
                T result = work.run(c);
                c.commit();
                return result;
            } catch (SQLException | RuntimeException e) {
                try {
                    c.rollback();
                } catch (SQLException ignored) {
                    // rollback impossible : withMain ferme la connexion
                }
                throw e;
            } finally {
                try {
                    // Autocommit is restored on every path, so later withMain callers never start
                    // inside an open transaction.
                    c.setAutoCommit(true);
                } catch (SQLException ignored) {
                    // ignoré
                }
            }
        });
    }

    static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
                // déjà fermée
            }
        }
    }

    /** Travail SQL sur une connexion. */
    @FunctionalInterface
    interface SqlWork<T> {
        T run(Connection connection) throws SQLException;
    }

    // ---- écritures -----------------------------------------------------------------------
    static void submit(PalaDbWriter.Op op) {
        if (writer != null) {
            writer.submit(op);
        }
    }

    /** Attend l’envoi des écritures en attente ; {@code true} sans writer. */
    static boolean flush(long timeoutMs) {
        // With no writer (file mode) there is nothing to send, so this reports success.
        return writer == null || writer.flush(timeoutMs);
    }

    /** Exécute la tâche sur le thread serveur, sauf sans serveur ou après l’arrêt. */
    static void onServer(Runnable task) {
        MinecraftServer s = server;
        if (s != null && !stopped) {
            s.execute(task);
        }
    }

    /**
     * Vide les écritures en attente, relit la base et l’applique en mémoire.
     * Renvoie {@code null} en cas de succès, sinon un message d’erreur.
     */
    public static String reloadFromDb(MinecraftServer s) {
        // Refused if queued writes are still unsent after 10 s, because applying database rows now
        // would drop those in-memory changes.
        if (!flush(10_000)) {
            return "base injoignable, écritures encore en attente : rechargement annulé";
        }
        try {
            PalaDbSettings.Snapshot settings = withMain(PalaDbSettings::readAll);
            PalaDbDocs.Snapshot docs = withMain(PalaDbDocs::readAll);
            // Both snapshots are read before either is applied, so a read failure leaves memory
            // unchanged.
            PalaDbSettings.applySnapshot(s, settings, false);
            PalaDbDocs.applySnapshot(docs);
            return null;
        } catch (SQLException e) {
            error(e);
            return "lecture de la base impossible : " + describe(e);
        }
    }

    // ---- arrêt ----------------------------------------------------------------------------
    static synchronized void shutdown() {
        // Does nothing in file mode or on a second call. stopped is set first so onServer stops
        // scheduling tasks.
        if (!active || stopped) {
            return;
        }
        stopped = true;
        if (listener != null) {
            listener.stop();
        }
        // Counted before stop() so the log shows how many writes were queued at shutdown.
        int pending = writer.pendingCount();
        // Waits up to 30 s for the queue to empty. Anything left is written to disk and replayed
        // by the next init().
        boolean drained = writer.stop(30_000);
        if (drained) {
            Pala.LOGGER.info("[LanraRio] Base PostgreSQL à jour à l'arrêt ({} écriture(s) en attente vidée(s)).", pending);
        } else {
            // écritures non envoyées : sauvegardées sur disque
            PalaDbFiles.dumpPending(writer.drainPending());
        }
        // Taken under the lock so that an in-progress withMain finishes before the main connection
        // is closed.
        LOCK.lock();
        try {
            closeQuietly(main);
            main = null;
        } finally {
            LOCK.unlock();
        }
    }
}
