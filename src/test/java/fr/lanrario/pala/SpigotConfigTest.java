/*
 * Starts a server on a fresh game directory and checks the YAML command config: the first start
 * writes the bundled defaults byte for byte, and reload makes an operator reload a file the test
 * just wrote. A reload that fails to parse keeps the earlier settings, and the last reload leaves
 * a comment-only file so later tests fall back to defaults. The YAML parser is also tested alone
 * for key order, quoting, nulls, round-trip and rejected input.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.spigot.SpigotYaml;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** config/pala-spigot.yml : créé depuis les défauts, fusionné, rechargé par /paladrill reload. */
class SpigotConfigTest {
    static Path dir;
    static MinecraftServer server;
    static ServerPlayer admin;
    static byte[] firstFile;

    @BeforeAll
    static void start() throws Exception {
        dir = TestServer.gameDir();
        server = TestServer.start(dir);
        // Read right after the first start, before any test overwrites the file.
        firstFile = Files.readAllBytes(dir.resolve("config/pala-spigot.yml"));
        admin = TestServer.join(server, "Admin");
        server.getPlayerList().op(admin.getUUID(), 2);
    }

    /**
     * Writes yml over the config file, drops pending admin messages, runs the reload and returns
     * only what the reload printed.
     */
    static String reload(String yml) throws Exception {
        Files.writeString(dir.resolve("config/pala-spigot.yml"), yml);
        TestServer.said(admin);
        TestServer.command(admin, "paladrill reload");
        return TestServer.said(admin);
    }

    @Test
    void firstStartWritesTheJarDefaultsAsTheUserFile() throws Exception {
        try (InputStream in = SpigotYaml.class.getResourceAsStream("/pala-spigot-default.yml")) {
            assertArrayEquals(in.readAllBytes(), firstFile);
        }
    }

    @Test
    void reloadMergesTheFileOverTheDefaultsAndResendsTheCommandTree() throws Exception {
        ServerPlayer p = TestServer.join(server, "Joueur");
        TestServer.command(p, "heal");
        assertTrue(TestServer.said(p).contains("Unknown command"));
        // Sets a prefix, opens heal at level 0 and disables vision; the player's command tree then
        // gains heal and loses vision without rejoining.
        String said = reload("plugin_prefix: \"[Test] \"\ncommands:\n  heal:\n    op-level: 0\n  vision:\n    enabled: false\n");
        assertTrue(said.contains("[Test] Configuration rechargée !"), said);
        assertTrue(StartupTest.lastCommandTree(p).contains("heal"));
        assertFalse(StartupTest.lastCommandTree(p).contains("vision"));
        TestServer.command(p, "heal");
        assertTrue(TestServer.said(p).contains("[Test] Ta barre de vie est pleine !"));
        TestServer.command(p, "ec"); // clé absente du fichier : valeur par défaut
        assertTrue(TestServer.said(p).contains("Ton coffre de l'Ender est ouvert !"));
        // Un fichier illisible garde l'ancienne configuration.
        said = reload("commands:\n\theal:\n    op-level: 4\n");
        assertTrue(said.contains("Erreur dans la configuration, ancienne version conservée : YAML ligne 2 : tabulation dans l'indentation"), said);
        TestServer.command(p, "heal");
        assertTrue(TestServer.said(p).contains("[Test] Ta barre de vie est pleine !"));
        // Leaves a comment-only file so later reloads start from defaults.
        reload("# vide\n");
    }

    @Test
    void reloadNeedsItsSubPermission() {
        ServerPlayer p = TestServer.join(server, "Curieux");
        // A non-op player is refused the reload subcommand.
        TestServer.command(p, "paladrill reload");
        assertTrue(TestServer.said(p).contains("Tu n'as pas la permission d'utiliser cette commande !"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void yamlSampleReadsAsOrderedMutableTrees() {
        Map<String, Object> tree = SpigotYaml.parse("""
                # commentaire
                zeta: 1
                alpha:
                  "1": { host: 'a''b', port: 25565 }
                  2: [x, "y # pas un commentaire", 3.5, l'eau]
                liste:
                  - nom: un
                    actif: true
                  - ~
                texte: "tab\\tet \\u00e9"
                vide:
                """);
        // Keys come back in file order, not sorted.
        assertEquals(List.of("zeta", "alpha", "liste", "texte", "vide"), List.copyOf(tree.keySet()));
        Map<String, Object> alpha = (Map<String, Object>) tree.get("alpha");
        // A doubled single quote inside single quotes gives one quote, the port reads as an
        // integer, and both the quoted key 1 and the bare key 2 are string keys.
        assertEquals(Map.of("host", "a'b", "port", 25565), alpha.get("1"));
        assertEquals(List.of("x", "y # pas un commentaire", 3.5, "l'eau"), alpha.get("2"));
        assertEquals(Map.of("nom", "un", "actif", true), ((List<Object>) tree.get("liste")).get(0));
        // A tilde list item reads as null.
        assertNull(((List<Object>) tree.get("liste")).get(1));
        assertEquals("tab\tet é", tree.get("texte"));
        assertInstanceOf(LinkedHashMap.class, alpha);
        // Writing the tree and parsing it again gives an equal tree.
        assertEquals(tree, SpigotYaml.parse(SpigotYaml.write(tree)));
        // An anchor, a duplicate key, a bad dedent, a top-level list and an unclosed quote each
        // throw IllegalArgumentException.
        for (String bad : List.of("a: &ancre 1", "a: 1\na: 2", "a:\n  b: 1\n c: 2", "- 1", "a: \"ouvert")) {
            assertThrows(IllegalArgumentException.class, () -> SpigotYaml.parse(bad), bad);
        }
    }
}
