/*
 * Registers the owner-only /pala db subcommands and runs them against PalaDb's main connection,
 * writer and in-memory stores. status answers at once from counters kept in memory, then tests the
 * database on a daemon thread. export also runs on a daemon thread, and both hand their final
 * replies back to the server thread through later. forceImport runs on the command's own thread:
 * it flushes pending writes, imports the files, rereads the database with reloadFromDb, then
 * reloads PalaConfig and broadcasts PalaOldCombat, in that order. export and forceImport fail when
 * PalaDb is not active; status reports file mode instead.
 */
package fr.lanrario.pala.db;

import com.mojang.brigadier.arguments.StringArgumentType;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaOldCombat;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Commandes {@code /pala db} : état de la connexion à la base (avec la dernière erreur
 * relevée), export des magasins vers des fichiers, et import forcé des fichiers en base.
 */
public final class PalaDbCommands {

    private PalaDbCommands() {
    }

    public static void register() {
        // The owner-level requirement sits on the db node, so status, export and import all share
        // it; the greedy string lets the export folder contain spaces.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                dispatcher.register(Commands.literal("pala")
                        .then(Commands.literal("db")
                                .requires(source -> Commands.LEVEL_OWNERS.check(source.permissions()))
                                .then(Commands.literal("status").executes(c -> status(c.getSource())))
                                .then(Commands.literal("export")
                                        .then(Commands.argument("dossier", StringArgumentType.greedyString())
                                                .executes(c -> export(c.getSource(),
                                                        StringArgumentType.getString(c, "dossier")))))
                                .then(Commands.literal("import").executes(c -> forceImport(c.getSource()))))));
    }

    private static void reply(CommandSourceStack source, String text) {
        // Passing true also relays the message to other operators, not just the sender.
        source.sendSuccess(() -> Component.literal(text), true);
    }

    /** Réponse depuis un thread de travail, renvoyée sur le thread serveur. */
    private static void later(MinecraftServer server, CommandSourceStack source, String text, boolean error) {
        // Worker threads do not touch the command source themselves; the reply is queued with
        // execute and sent later on the server thread.
        server.execute(() -> {
            if (error) {
                source.sendFailure(Component.literal(text));
            } else {
                source.sendSuccess(() -> Component.literal(text), true);
            }
        });
    }

    private static int status(CommandSourceStack source) {
        // In file mode, lists every selector candidate in search order, showing where a
        // pala-db.properties file would be looked for.
        if (!PalaDb.active()) {
            List<String> paths = new ArrayList<>();
            PalaDb.selectorCandidates().forEach(p -> paths.add(p.toString()));
            reply(source, "§6[Pala] §7Stockage : fichiers JSON de config/ "
                    + "(aucun fichier de sélection : " + String.join(", ", paths) + ").");
            return 1;
        }
        // No null check is needed here: init assigns writer before it sets active to true.
        PalaDbWriter w = PalaDb.writer;
        List<String> lines = new ArrayList<>();
        lines.add("§6[Pala] §7Stockage : §fPostgreSQL§7, profil §f" + PalaDb.profile()
                + "§7, base §f" + PalaDb.safeUrl());
        lines.add("§7Sélecteur : " + PalaDb.selector() + " ; schéma v" + PalaDb.schemaVersion());
        // The failure counter is shown only when positive; the message reads it as consecutive
        // failures.
        lines.add("§7Écritures : " + w.pendingCount() + " en attente, " + w.written() + " envoyée(s)"
                + (w.failures() > 0 ? " §c(" + w.failures() + " échec(s) d'affilée)" : ""));
        // Elapsed times use integer division, so a change applied 2500 ms ago shows as 2 s; a
        // timestamp of zero means nothing has happened yet, and that part is left out.
        lines.add("§7Écoute des réglages à chaud : "
                + (PalaDb.listener != null && PalaDb.listener.alive() ? "§aactive" : "§cen reconnexion")
                + (PalaDb.lastHotReloadAt() > 0
                ? "§7, dernier changement appliqué il y a "
                + (System.currentTimeMillis() - PalaDb.lastHotReloadAt()) / 1000 + " s" : ""));
        if (PalaDb.lastErrorAt() > 0) {
            lines.add("§7Dernière erreur (il y a "
                    + (System.currentTimeMillis() - PalaDb.lastErrorAt()) / 1000 + " s) : §c"
                    + PalaDb.lastError());
        }
        StringBuilder mem = new StringBuilder("§7En mémoire : ");
        Map<String, Integer> settings = PalaDbSettings.counts();
        settings.forEach((file, n) -> mem.append(file).append(' ').append(n).append(" clés, "));
        PalaDbDocs.counts().forEach((store, n) -> mem.append(store).append(' ').append(n).append(", "));
        // Cuts the trailing ", " of the last entry; if both maps are empty it removes ": " from
        // the header instead, leaving "§7En mémoire ".
        lines.add(mem.substring(0, mem.length() - 2));
        reply(source, String.join("\n", lines));

        // test de connexion hors du thread serveur
        var server = source.getServer();
        // The test runs off the server thread because withMain may block on the connection lock or
        // on a slow connect; the daemon flag keeps the thread from delaying JVM exit.
        Thread t = new Thread(() -> {
            try {
                String counts = PalaDb.withMain(c -> {
                    try (Statement st = c.createStatement();
                         ResultSet rs = st.executeQuery("SELECT 'pala_setting', count(*) FROM pala_setting"
                                 + " UNION ALL SELECT 'pala_data', count(*) FROM pala_data"
                                 + " UNION ALL SELECT 'pala_blob', count(*) FROM pala_blob")) {
                        StringBuilder sb = new StringBuilder("§7En base : ");
                        while (rs.next()) {
                            sb.append(rs.getString(1)).append(' ').append(rs.getLong(2)).append(" ligne(s), ");
                        }
                        // Each count(*) returns exactly one row, so the line always lists the
                        // three tables before the trimmed ", ".
                        return sb.substring(0, sb.length() - 2) + " §a(connexion OK)";
                    }
                });
                later(server, source, counts, false);
            } catch (Exception e) {
                // Recording the failure makes it show up as the last error on the next status.
                PalaDb.error(e);
                later(server, source, "§c[Pala] Base injoignable : " + PalaDb.describe(e), true);
            }
        }, "Pala-DB-status");
        t.setDaemon(true);
        t.start();
        return 1;
    }

    private static int export(CommandSourceStack source, String folder) {
        if (!PalaDb.active()) {
            source.sendFailure(Component.literal("§c[Pala] Stockage en fichiers : pas de base à exporter."));
            return 0;
        }
        Path game = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
        // normalize resolves "..", so "../x" ends outside the game directory and is refused. An
        // absolute folder replaces the base in resolve and passes only if it lies inside that
        // directory. For example, "backups/db" is accepted, while "." equals the game directory
        // and is refused.
        Path dir = game.resolve(folder.strip()).toAbsolutePath().normalize();
        if (!dir.startsWith(game) || dir.equals(game)) {
            source.sendFailure(Component.literal(
                    "§c[Pala] Dossier refusé : il doit être dans le dossier du serveur ("
                            + game + "), pas le dossier lui-même."));
            return 0;
        }
        var server = source.getServer();
        reply(source, "§6[Pala] §7Export de la base vers " + dir + "…");
        Thread t = new Thread(() -> {
            try {
                // vide d'abord les écritures en attente pour les inclure dans l'export
                boolean flushed = PalaDb.flush(10_000);
                String summary = PalaDbFiles.export(dir);
                Pala.LOGGER.info("[LanraRio] Export de la base : {}.", summary);
                later(server, source, "§6[Pala] §aExport terminé : " + summary
                        + (flushed ? "." : " §c(écritures encore en attente : non incluses)."), false);
            } catch (Exception e) {
                PalaDb.error(e);
                Pala.LOGGER.error("[LanraRio] Export de la base impossible", e);
                later(server, source, "§c[Pala] Export impossible : " + PalaDb.describe(e), true);
            }
        }, "Pala-DB-export");
        t.setDaemon(true);
        t.start();
        return 1;
    }

    private static int forceImport(CommandSourceStack source) {
        if (!PalaDb.active()) {
            source.sendFailure(Component.literal("§c[Pala] Stockage en fichiers : pas de base où importer."));
            return 0;
        }
        // Unlike export, a flush that cannot finish within 10 s cancels the import, so it never
        // starts with writes still queued.
        if (!PalaDb.flush(10_000)) {
            source.sendFailure(Component.literal("§c[Pala] Base injoignable (écritures en attente) : import annulé."));
            return 0;
        }
        String summary;
        try {
            summary = PalaDbFiles.forceImport();
        } catch (Exception e) {
            PalaDb.error(e);
            // import interrompu : la base reste inchangée
            Pala.LOGGER.error("[LanraRio] Import forcé impossible, base inchangée", e);
            source.sendFailure(Component.literal("§c[Pala] Import impossible, base inchangée : " + PalaDb.describe(e)));
            return 0;
        }
        // reloadFromDb returns null on success; a failed reread does not undo the import and is
        // only appended to the reply.
        String error = PalaDb.reloadFromDb(source.getServer());
        PalaConfig.load();
        PalaOldCombat.broadcast(source.getServer());
        Pala.LOGGER.info("[LanraRio] Import forcé des fichiers en base : {}.", summary);
        reply(source, "§6[Pala] §aImporté : " + summary
                + (error == null ? "" : " §c(relecture : " + error + ")"));
        return 1;
    }
}
