/*
 * Checks that shop price levels survive a restart. A prepared config/pala-shop-prices.json sets
 * the diamond level to 0.5 before the server starts. Purchases raise that level, and the new value
 * must reach the file after 100 ticks and again when the server stops. diamondLevel reads levels
 * back from the ShopDataPayload packets sent to the player, and saved reads the level from the
 * file with Gson.
 */
package fr.lanrario.pala.core;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.ShopActionPayload;
import fr.lanrario.pala.network.ShopDataPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Shop price levels are read at the start, saved every 100 ticks and at the stop: they survive a restart. */
class ShopPricesRestartTest {

    @Test
    void levelsAreReadAtStartAndSavedEveryHundredTicksAndAtStop() throws Exception {
        Path dir = TestServer.gameDir();
        Path file = dir.resolve("config/pala-shop-prices.json");
        // The file is written before start-up so that the server reads it when it starts; the
        // entry is stamped with the current time in milliseconds.
        Files.writeString(file, "{\"minecraft:diamond\":{\"level\":0.5,\"time\":" + System.currentTimeMillis() + "}}");
        MinecraftServer server = TestServer.start(dir);
        ServerPlayer p = join(server, "Joaillier");
        // A balance of 10,000 covers both purchases.
        PalaStorage.get().data(p.getUUID()).money = 10_000;
        command(p, "shop");
        assertEquals(0.5, diamondLevel(p), 1e-4);

        // One diamond is bought with 329.75 as the expected unit price, and the shop's reply must
        // show a diamond level above 0.5.
        ServerPlayNetworking.receive(p, new ShopActionPayload("minecraft:diamond", ShopActionPayload.BUY, 1, 329.75));
        double bought = diamondLevel(p);
        assertTrue(bought > 0.5);
        // After 100 ticks the file must hold the raised level, to within 1e-4.
        ticks(server, 100);
        assertEquals(bought, saved(file), 1e-4);

        ServerPlayNetworking.receive(p, new ShopActionPayload("minecraft:diamond", ShopActionPayload.BUY, 1, 400));
        double again = diamondLevel(p);
        assertTrue(again > bought);
        // Stopping the server must write the level reached by the second purchase without waiting
        // for another 100-tick save.
        server.stopServer();
        assertEquals(again, saved(file), 1e-4);
    }

    /** The diamond level in the last shop data the player's client got. */
    private static double diamondLevel(ServerPlayer p) {
        // Every packet sent is scanned in order, and each diamond entry overwrites the result, so
        // the last payload wins; if no shop data was sent the result stays NaN and the caller's
        // assertion fails.
        double level = Double.NaN;
        for (Object packet : p.connection.sentPackets) {
            if (packet instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof ShopDataPayload data) {
                for (ShopDataPayload.Entry e : data.entries()) if (e.id().equals("minecraft:diamond")) level = e.level();
            }
        }
        return level;
    }

    private static double saved(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("minecraft:diamond").get("level").getAsDouble();
    }
}
