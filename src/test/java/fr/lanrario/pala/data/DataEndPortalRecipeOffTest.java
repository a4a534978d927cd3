/*
 * Turns endPortalRecipe off in config/pala.json, starts a server, then repeats the crafting steps
 * of DataEndPortalRecipeTest.craftFrame and expects an empty result slot.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Avec endPortalRecipe à false dans la config, la recette du cadre n'est pas chargée. */
class DataEndPortalRecipeOffTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() throws IOException {
        Path dir = TestServer.gameDir();
        // Written before the start, so the server reads the flag as off when it loads its recipes.
        Files.writeString(dir.resolve("config/pala.json"), "{\"endPortalRecipe\": false}");
        server = TestServer.start(dir);
    }

    @Test
    void craftingGridGivesNothing() {
        assertTrue(DataEndPortalRecipeTest.craftFrame(TestServer.join(server, "Explorateur")).isEmpty());
    }
}
