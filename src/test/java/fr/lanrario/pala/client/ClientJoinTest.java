/*
 * Joins once through the title screen and checks what the join left behind. This is the window
 * title, the first payload sent to the server, which carries the "pala" mod version reported by
 * Fabric, and the crouching hitbox chosen by the server's combat rules. Both tests share the same
 * client.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaOldCombat;
import fr.lanrario.pala.network.ClientHelloPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L'arrivée en jeu par l'écran titre : titre de la fenêtre, version annoncée au serveur, règles de combat reçues. */
class ClientJoinTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @Test
    void windowTitleAndHelloWithTheModVersion() {
        assertTrue(mc.getWindowTitle().startsWith("LanraRio Client ["), mc.getWindowTitle());
        String version = FabricLoader.getInstance().getModContainer("pala").orElseThrow().getMetadata().getVersion().getFriendlyString();
        // The hello must be the very first payload sent on the connection, at index 0.
        assertEquals(new ClientHelloPayload(version), mc.getConnection().sentPayloads.get(0));
    }

    @Test
    void combatRulesFromTheServerResizeTheCrouchingPlayers() throws Exception {
        mc.player.setPose(Pose.CROUCHING);
        mc.player.refreshDimensions();
        assertEquals(PalaOldCombat.crouching17().height(), mc.player.getBbHeight(), 1e-6);
        // le serveur relit sa config sans la hitbox 1.7 et renvoie ses règles
        Path config = mc.gameDirectory.toPath().resolve("config/pala.json");
        // Rewrites the server's pala.json with oldCombatHitbox off, then reloads it through chat.
        // The next assertion passes only if the rules the server resends resize the player without
        // another refreshDimensions call here.
        Files.writeString(config, Files.readString(config).replace("\"oldCombatHitbox\": true", "\"oldCombatHitbox\": false"));
        TestClient.say(mc, "/pala reload");
        assertEquals(1.5F, mc.player.getBbHeight(), 1e-6); // hauteur accroupie vanilla
    }
}
