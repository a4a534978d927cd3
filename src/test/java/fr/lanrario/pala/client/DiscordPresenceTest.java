/*
 * Plays Discord's side by binding a Unix domain socket named discord-ipc-0 in the first temporary
 * directory that is set, then toggles the discord_rpc mod and reads what it sends. Each frame has
 * an 8-byte little-endian header, opcode then body length, followed by UTF-8 JSON. The test reads
 * the handshake, answers with a READY frame, reads the SET_ACTIVITY command, and expects end of
 * stream once the mod is turned off.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** La présence Discord : le mod activé parle au socket IPC local de Discord, et le ferme une fois désactivé. */
class DiscordPresenceTest {

    /** Une trame IPC : opcode et longueur en little-endian, puis le JSON. */
    private static JsonObject read(SocketChannel channel, int op) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        while (header.hasRemaining()) if (channel.read(header) < 0) throw new IOException("fermé");
        header.flip();
        assertEquals(op, header.getInt());
        // The second header int is the body length, read only after the opcode has been checked.
        ByteBuffer body = ByteBuffer.allocate(header.getInt());
        while (body.hasRemaining()) channel.read(body);
        return JsonParser.parseString(new String(body.array(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    @Timeout(30)
    void presenceIsSentOverTheIpcSocketAndClosedWhenTurnedOff() throws Exception {
        TestClient.join("Alice");
        // The socket goes in the first of these variables that is set, falling back to /tmp when
        // none of them is.
        String dir = Stream.of("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP").map(System::getenv).filter(d -> d != null).findFirst().orElse("/tmp");
        Path socket = Path.of(dir, "discord-ipc-0");
        // A leftover socket file from an earlier run would make bind fail.
        Files.deleteIfExists(socket);
        Mod discord = LanraRioClient.mods().getMod("discord_rpc");
        // The mod starts off, so turning it on after bind makes it connect to this server.
        discord.setToggled(false);
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(socket));
            discord.setToggled(true);
            try (SocketChannel client = server.accept()) {
                assertEquals(1, read(client, 0).get("v").getAsInt()); // poignée de main
                // Worked frame: opcode 1 and length 2, each as 4 little-endian bytes, followed by
                // the 2-byte body "{}".
                client.write(ByteBuffer.wrap(new byte[] {1, 0, 0, 0, 2, 0, 0, 0, '{', '}'})); // READY
                JsonObject activity = read(client, 1);
                assertEquals("SET_ACTIVITY", activity.get("cmd").getAsString());
                assertEquals("LanraRio Client", activity.getAsJsonObject("args").getAsJsonObject("activity").get("details").getAsString());
                discord.setToggled(false);
                // A read returning -1 means the mod closed its end of the connection.
                assertEquals(-1, client.read(ByteBuffer.allocate(1))); // connexion fermée : statut effacé
            }
        } finally {
            Files.deleteIfExists(socket);
        }
    }
}
