package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.network.ShopOpenPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les touches du mod en jeu : monture, homes rapides, boutique. */
class PalaKeysTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @Test
    void mountAndQuickHomeKeysSendTheirCommands() {
        TestClient.press(mc, 14); // K
        TestClient.press(mc, 74); // Origine
        TestClient.press(mc, 11); // H
        assertEquals(List.of("monture", "sethome -", "home -"), mc.getConnection().sentCommands);
    }

    @Test
    void shopKeyAsksForTheShopAndTakesTheFriendsKey() throws Exception {
        TestClient.press(mc, 18); // O
        assertTrue(mc.getConnection().sentPayloads.contains(new ShopOpenPayload(false)));
        mc.tick(); // la réponse du serveur ouvre la boutique
        assertInstanceOf(PalaShopScreen.class, mc.gui.screen());
        TestClient.press(mc, 18); // et la même touche la ferme
        // la touche Amis partageait O : déliée et sauvée dans options.txt
        assertTrue(mc.options.keyFriends.isUnbound());
        assertTrue(Files.readString(mc.gameDirectory.toPath().resolve("options.txt")).contains("key_key.friends:key.keyboard.unknown"));
    }
}
