package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.db.PalaDb;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Fichier de sélection config/pala-db.properties : une erreur arrête le démarrage plutôt que de
 * repartir sur les fichiers JSON. Les cas suivant le premier rappellent PalaDb.init() comme
 * Pala.onInitialize, les entrypoints ne tournant qu'une fois par JVM.
 */
class DbSelectorTest {

    @Test
    void badSelectorStopsTheStartInsteadOfFallingBackToFiles() throws Exception {
        Path dir = TestServer.gameDir();
        Path selector = dir.resolve("config/pala-db.properties");
        Files.writeString(selector, "# profil oublié\ndev.url=jdbc:postgresql://127.0.0.1:1/pala\n");
        Exception e = assertThrows(IllegalStateException.class, () -> TestServer.start(dir));
        assertTrue(e.getMessage().contains("clé « profile » absente (dev ou prod)"), e.getMessage());

        Files.writeString(selector, "profile=dev\ndev.url=jdbc:mysql://127.0.0.1/pala\n");
        e = assertThrows(IllegalStateException.class, PalaDb::init);
        assertTrue(e.getMessage().contains("« dev.url » absente ou pas en jdbc:postgresql"), e.getMessage());

        Files.writeString(selector, "profile=dev\nuser=commun\ndev.url=jdbc:postgresql://127.0.0.1:1/pala?password=secret\n");
        e = assertThrows(IllegalStateException.class, PalaDb::init);
        assertTrue(e.getMessage().contains("Base PostgreSQL injoignable (profil dev, jdbc:postgresql://127.0.0.1:1/pala, utilisateur commun)"),
                e.getMessage());
        assertFalse(e.getMessage().contains("secret"));
        assertFalse(PalaDb.active());
    }
}
