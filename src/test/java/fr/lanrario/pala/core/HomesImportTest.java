/*
 * Builds a throwaway server folder that holds two older data layouts and the current pala config,
 * starts the server once, and then checks what the startup import left behind. The older layouts
 * are one data.json with homes and warps, and one easy_homes file per player. The three tests only
 * read the state left by that single start, so no test changes what another one sees. Together
 * they check how coordinates become "dimension:x:y:z" home strings, that existing names are not
 * overwritten, that the result is saved at once, and which source files get renamed.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.spigot.SpigotWarps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Import au démarrage des homes et warps des anciens mods (l'usage d'un home importé par /home est testé ailleurs). */
class HomesImportTest {
    /**
     * Fixed id, so the JSON keys and the easy_homes file name written below match the player that
     * the tests look up.
     */
    static final UUID ID = UUID.fromString("11111111-2222-3333-4444-555555555555");
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("pala-import");
        Path data = Files.createDirectories(dir.resolve("world/data/simple-warp-tpa-home-back"));
        // The "maison" home has fractional coordinates to test rounding. "vieux" clashes with an
        // existing home. The "pas-un-uuid" key is not a player id. The "spawn" warp clashes with
        // an existing warp.
        Files.writeString(data.resolve("data.json"), "{\"homes\":{\"" + ID + "\":[{\"name\":\"maison\",\"world\":\"overworld\","
                + "\"x\":100.7,\"y\":64,\"z\":-200.3},{\"name\":\"vieux\",\"world\":\"overworld\",\"x\":9,\"y\":9,\"z\":9}],"
                + "\"pas-un-uuid\":[{\"name\":\"x\",\"x\":1}]},"
                + "\"warps\":{\"marche\":{\"world\":\"minecraft:the_nether\",\"x\":5,\"y\":70,\"z\":6,\"yaw\":90,\"pitch\":0},"
                + "\"spawn\":{\"world\":\"overworld\",\"x\":999,\"y\":1,\"z\":1}}}");
        Path easy = Files.createDirectories(dir.resolve("world/data/easy_homes"));
        Files.writeString(easy.resolve(ID + ".json"), "{\"homes\":{\"grotte\":{\"dimension\":\"minecraft:the_nether\",\"x\":-1.5,\"y\":30,\"z\":2}}}");
        // A file that is not valid JSON. It must survive the import untouched.
        Files.writeString(easy.resolve("casse.json"), "{pas du json");
        // Ce qui existe déjà : un home « vieux » et un warp « spawn ».
        Files.createDirectories(dir.resolve("config/pala-spigot"));
        Files.writeString(dir.resolve("config/pala-players.json"), "{\"" + ID + "\":{\"homes\":{\"vieux\":\"minecraft:overworld:1:2:3\"}}}");
        Files.writeString(dir.resolve("config/pala-spigot/warps.json"), "{\"spawn\":{\"world\":\"overworld\",\"x\":0,\"y\":64,\"z\":0}}");
        // The import runs during this start, so every file above has to exist before this call.
        Main.startServer(dir);
    }

    @Test
    void homesAreImportedWithoutOverwritingAndStoredAtOnce() throws Exception {
        Map<String, String> homes = PalaStorage.get().data(ID).homes;
        // The coordinates are floored: 100.7 gives 100 and -200.3 gives -201 rather than -200. The
        // bare "overworld" gains the "minecraft:" prefix.
        assertEquals("minecraft:overworld:100:64:-201", homes.get("maison"));
        // This home comes from easy_homes, where the "dimension" field is the world and -1.5
        // floors to -2.
        assertEquals("minecraft:the_nether:-2:30:2", homes.get("grotte"));
        // The existing "vieux" keeps 1:2:3 instead of the imported 9:9:9.
        assertEquals("minecraft:overworld:1:2:3", homes.get("vieux"));
        // Reading the file on disk shows the imported homes were saved during startup, not just
        // kept in memory.
        assertTrue(Files.readString(dir.resolve("config/pala-players.json")).contains("minecraft:the_nether:-2:30:2"));
    }

    @Test
    void newWarpsAreAddedExistingOnesKept() {
        SpigotWarps.Warp marche = SpigotWarps.all().get("marche");
        assertEquals("minecraft:the_nether", marche.world);
        assertEquals(90, marche.yaw, 1e-6);
        // The existing spawn warp keeps x = 0 rather than the imported 999.
        assertEquals(0, SpigotWarps.all().get("spawn").x, 1e-9);
    }

    @Test
    void importedFilesAreRenamedUnreadableOnesLeftForNextStart() {
        Path data = dir.resolve("world/data");
        // Sources that were read are renamed with the ".imported-pala" suffix, so the next start
        // does not import them again.
        assertTrue(Files.exists(data.resolve("simple-warp-tpa-home-back/data.json.imported-pala")));
        assertFalse(Files.exists(data.resolve("simple-warp-tpa-home-back/data.json")));
        assertTrue(Files.exists(data.resolve("easy_homes/" + ID + ".json.imported-pala")));
        // The broken file keeps its name, so it will be tried again on the next start.
        assertTrue(Files.exists(data.resolve("easy_homes/casse.json")));
    }
}
