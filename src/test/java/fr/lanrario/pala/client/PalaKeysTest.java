package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

    private static void press(int key) {
        TestClient.key(mc, key, true);
        mc.tick();
        TestClient.key(mc, key, false);
    }

    @Test
    void mountAndQuickHomeKeysSendTheirCommands() {
        press(14); // K
        press(74); // Origine
        press(11); // H
        assertEquals(List.of("monture", "sethome -", "home -"), mc.getConnection().sentCommands);
    }

    @Test
    void shopKeyAsksForTheShopAndTakesTheFriendsKey() throws Exception {
        press(18); // O
        assertTrue(mc.getConnection().sentPayloads.contains(new ShopOpenPayload(false)));
        // la touche Amis partageait O : déliée et sauvée dans options.txt
        assertTrue(mc.options.keyFriends.isUnbound());
        assertTrue(Files.readString(mc.gameDirectory.toPath().resolve("options.txt")).contains("key_key.friends:key.keyboard.unknown"));
    }
}
