/*
 * Brings the database schema up to the number of embedded migrations, inside one transaction under
 * an advisory lock. migrate reads the highest version recorded in pala_schema, treating an empty
 * table as 0. It runs the SQL of each later migration in order, records each new version with its
 * description, then commits. Any failure rolls the whole run back and rethrows. The returned
 * version is never below VERSION.
 */
package fr.lanrario.pala.db;

import fr.lanrario.pala.Pala;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Migrations du schéma, embarquées dans le jar.
 * <p>
 * <b>Règle d'or : une migration publiée n'est plus jamais modifiée.</b> On en ajoute une de plus.
 * Une migration déjà appliquée n'est pas rejouée : la modifier ferait diverger les bases.
 */
final class PalaDbSchema {

    /**
     * Chaque migration : sa description, puis ses instructions SQL. Les tables vivent dans le
     * schéma par défaut, séparées par le préfixe {@code pala_}.
     */
    private static final String[][] MIGRATIONS = {
            {
                    "tables pala_setting, pala_data, pala_blob, pala_import ; NOTIFY des réglages",
                    """
                    CREATE TABLE pala_setting (
                        file text NOT NULL,
                        key text NOT NULL,
                        value jsonb NOT NULL,
                        updated_at timestamptz NOT NULL DEFAULT now(),
                        updated_by text NOT NULL DEFAULT current_user,
                        PRIMARY KEY (file, key))""",
                    """
                    CREATE TABLE pala_data (
                        store text NOT NULL,
                        id text NOT NULL,
                        data jsonb NOT NULL,
                        updated_at timestamptz NOT NULL DEFAULT now(),
                        PRIMARY KEY (store, id))""",
                    """
                    CREATE TABLE pala_blob (
                        store text NOT NULL,
                        id text NOT NULL,
                        data bytea NOT NULL,
                        updated_at timestamptz NOT NULL DEFAULT now(),
                        PRIMARY KEY (store, id))""",
                    """
                    CREATE TABLE pala_import (
                        name text PRIMARY KEY,
                        source text,
                        entries integer NOT NULL DEFAULT 0,
                        imported_at timestamptz NOT NULL DEFAULT now())""",
                    // Horodatage et auteur de la dernière écriture, posés en base.
                    """
                    CREATE FUNCTION pala_setting_touch() RETURNS trigger LANGUAGE plpgsql AS $$
                    BEGIN
                        NEW.updated_at := now();
                        NEW.updated_by := coalesce(nullif(current_setting('application_name', true), ''), current_user);
                        RETURN NEW;
                    END $$""",
                    "CREATE TRIGGER pala_setting_touch BEFORE INSERT OR UPDATE ON pala_setting\n"
                            + "    FOR EACH ROW EXECUTE FUNCTION pala_setting_touch()",
                    // Un TRUNCATE n'a pas de ligne : il notifie sans fichier ni clé.
                    """
                    CREATE FUNCTION pala_setting_notify() RETURNS trigger LANGUAGE plpgsql AS $$
                    BEGIN
                        IF TG_OP = 'TRUNCATE' THEN
                            PERFORM pg_notify('pala_setting', json_build_object('op', TG_OP)::text);
                            RETURN NULL;
                        END IF;
                        IF TG_OP IN ('UPDATE', 'DELETE') THEN
                            PERFORM pg_notify('pala_setting', json_build_object('op', TG_OP, 'file', OLD.file, 'key', OLD.key)::text);
                        END IF;
                        IF TG_OP IN ('INSERT', 'UPDATE') THEN
                            PERFORM pg_notify('pala_setting', json_build_object('op', TG_OP, 'file', NEW.file, 'key', NEW.key)::text);
                        END IF;
                        RETURN NULL;
                    END $$""",
                    "CREATE TRIGGER pala_setting_notify AFTER INSERT OR UPDATE OR DELETE ON pala_setting\n"
                            + "    FOR EACH ROW EXECUTE FUNCTION pala_setting_notify()",
                    "CREATE TRIGGER pala_setting_truncate AFTER TRUNCATE ON pala_setting\n"
                            + "    FOR EACH STATEMENT EXECUTE FUNCTION pala_setting_notify()",
                    // Vue typée du store « players ».
                    """
                    CREATE VIEW pala_player AS
                        SELECT id AS uuid, data->>'name' AS name, data->>'gender' AS gender, data->>'adult' AS adult,
                               data->>'rank' AS rank, (data->>'money')::double precision AS money,
                               data->>'owner' AS owner, updated_at, data
                        FROM pala_data WHERE store = 'players'"""
            }
    };

    /**
     * Equals the number of migration groups (one here). Versions are 1-based: MIGRATIONS[v] is
     * recorded as version v + 1.
     */
    static final int VERSION = MIGRATIONS.length;

    /**
     * No instances, because only the static members are used.
     */
    private PalaDbSchema() {
    }

    /** Applique les migrations manquantes. Renvoie la version résultante. */
    static int migrate(Connection c) throws SQLException {
        // With autocommit off, the DDL of every pending migration and its pala_schema row commit
        // together. PostgreSQL DDL is transactional, so a failure leaves no half-applied
        // migration.
        c.setAutoCommit(false);
        try (Statement st = c.createStatement()) {
            // Deux serveurs qui démarrent en même temps ne doivent pas migrer à deux.
            st.execute("SELECT pg_advisory_xact_lock(7307141)");
            // pala_schema sits outside the migrations, so it is created here on first run and left
            // unchanged afterwards.
            st.execute("CREATE TABLE IF NOT EXISTS pala_schema (\n"
                    + "    version integer PRIMARY KEY,\n"
                    + "    description text NOT NULL,\n"
                    + "    applied_at timestamptz NOT NULL DEFAULT now())");
            int current;
            // An aggregate always returns exactly one row, and coalesce turns the empty-table NULL
            // into 0, so a fresh database runs every migration.
            try (ResultSet rs = st.executeQuery("SELECT coalesce(max(version), 0) FROM pala_schema")) {
                rs.next();
                current = rs.getInt(1);
            }
            // Example: with current = 0 and one migration, index 0 runs and version 1 is recorded.
            // With current = 1, the loop body is skipped and only the commit happens.
            for (int v = current; v < MIGRATIONS.length; v++) {
                String[] migration = MIGRATIONS[v];
                // Starts at 1 because index 0 holds the description, not SQL.
                for (int i = 1; i < migration.length; i++) {
                    st.execute(migration[i]);
                }
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO pala_schema (version, description) VALUES (?, ?)")) {
                    ps.setInt(1, v + 1);
                    ps.setString(2, migration[0]);
                    ps.executeUpdate();
                }
                Pala.LOGGER.info("[LanraRio] Schéma de la base migré en v{} : {}.", v + 1, migration[0]);
            }
            c.commit();
            // A recorded version above the embedded count means the loop ran nothing. That
            // database is only reported, not changed.
            if (current > MIGRATIONS.length) {
                // La base a été migrée par une version plus récente de Pala.
                Pala.LOGGER.warn("[LanraRio] Schéma de la base en v{}, plus récent que ce Pala (v{}).",
                        current, MIGRATIONS.length);
            }
            // Example: current = 3 with one embedded migration returns 3, and current = 0 returns
            // 1 after migrating.
            return Math.max(current, MIGRATIONS.length);
        } catch (SQLException | RuntimeException e) {
            try {
                // Rollback errors are swallowed so that the original exception is the one
                // rethrown.
                c.rollback();
            } catch (SQLException ignored) {
            }
            throw e;
        } finally {
            try {
                // Autocommit is set back to true on every exit path, whatever its value was before
                // migrate.
                c.setAutoCommit(true);
            } catch (SQLException ignored) {
            }
        }
    }
}
