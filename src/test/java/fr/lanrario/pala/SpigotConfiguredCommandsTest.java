/*
 * Writes a config with aliases, fac destinations and a cape service before starting the server,
 * then checks what those settings enable. A local HTTP server on a free port answers for the cape
 * service: it stores each request's Authorization header and body in REQUESTS and always replies
 * with one fixed JSON message. The cape reply arrives outside the command call, so the test ticks
 * and polls until it shows up.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ce que pala-spigot.yml ouvre au démarrage : alias, /fac et le service de /cape. */
class SpigotConfiguredCommandsTest {
    static MinecraftServer server;
    static HttpServer capes;
    /**
     * A concurrent list because the HTTP handler adds from the HTTP server's threads while the
     * test reads.
     */
    static final List<String> REQUESTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is then formatted into the config's
        // auth-url.
        capes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capes.createContext("/cape", exchange -> {
            REQUESTS.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"message\": \"Cape posée\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        capes.start();
        Path dir = TestServer.gameDir();
        // Written before start so the aliases, destinations and service are read at startup.
        Files.writeString(dir.resolve("config/pala-spigot.yml"), """
                commands:
                  vision:
                    aliases: [NV, money]
                  bottom:
                    aliases: [bas]
                fac:
                  required-world: world
                  destinations:
                    1:
                      world: world_the_end
                      x: 10
                      z: -5
                      yaw: 90
                    2:
                      host: play.exemple.fr
                      port: 25570
                capes:
                  auth-url: "http://127.0.0.1:%d/cape"
                  server-token: jeton
                """.formatted(capes.getAddress().getPort()));
        server = TestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        // Stops the HTTP server at once once all tests are done.
        capes.stop(0);
    }

    @Test
    void aliasesShareTheCommandAndNeverTakeAnExistingOne() {
        ServerPlayer p = TestServer.join(server, "Alias");
        // The alias NV works typed in lowercase as nv.
        TestServer.command(p, "nv give");
        assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));
        // money is also listed as a vision alias, yet it still prints a balance, so an alias never
        // replaces an existing command.
        TestServer.command(p, "money");
        assertTrue(TestServer.said(p).contains("Solde"));
        p.teleportTo(server.overworld(), 20.5, 64, 20.5, Set.of(), 0F, 0F, true);
        server.overworld().setBlock(new BlockPos(20, 40, 20), Blocks.STONE.defaultBlockState(), 3);
        // Stone at 40 lies below the player at 64, and the bas alias starts the delayed teleport
        // to it.
        TestServer.command(p, "bas");
        assertTrue(TestServer.said(p).contains("Teleportation dans 5 secondes..."));
    }

    @Test
    void facTeleportsToAWorldOrTransfersToAHost() {
        ServerPlayer p = TestServer.join(server, "Factieux");
        TestServer.command(p, "fac 1");
        // Destination 1 moves the player to the End at x 10, z -5 with yaw 90, and Y comes out as
        // 100.
        assertEquals(Level.END, p.level().dimension());
        assertEquals(List.of(10.0, 100.0, -5.0, 90.0), List.of(p.getX(), p.getY(), p.getZ(), (double) p.getYRot()));
        TestServer.command(p, "fac 2");
        // Destination 2 needs the required world, so from the End it is refused; from the
        // overworld it sends a transfer packet with the configured host and port.
        assertTrue(TestServer.said(p).contains("Tu ne peux aller nulle part si tu n'es pas au world !"));
        p.teleportTo(server.overworld(), 0, 64, 0, Set.of(), 0F, 0F, true);
        TestServer.command(p, "fac 2");
        assertTrue(p.connection.sentPackets.contains(new ClientboundTransferPacket("play.exemple.fr", 25570)));
        // An unknown number lists the available destinations.
        TestServer.command(p, "fac 9");
        assertTrue(TestServer.said(p).contains("Destinations disponibles : <1 / 2>"));
    }

    @Test
    void capeAsksTheServiceWithTheTokenAndIsRateLimited() throws Exception {
        ServerPlayer p = TestServer.join(server, "Zorro");
        TestServer.command(p, "cape https://exemple.fr/cape.png");
        String said = TestServer.said(p);
        // Polls up to 100 times, 50 ms apart, about five seconds, ticking the server so the reply
        // can reach the player.
        for (int i = 0; i < 100 && !said.contains("Cape posée"); i++) {
            Thread.sleep(50);
            server.tickServer();
            said += TestServer.said(p);
        }
        assertTrue(said.contains("Traitement de ta demande...") && said.contains("Cape posée"), said);
        String request = REQUESTS.get(0);
        // The service must get the bearer token, a set action, the image link and the player's
        // UUID.
        assertTrue(request.startsWith("Bearer jeton ") && request.contains("\"action\":\"set\"")
                && request.contains("https://exemple.fr/cape.png") && request.contains(p.getUUID().toString()), request);
        TestServer.command(p, "cape clear");
        // A second request right away is held back by the two-second limit.
        assertTrue(TestServer.said(p).contains("Attends 2.0 s entre deux demandes."));
    }
}
