/*
 * Starts one server with the mod and checks what startup leaves behind. It checks the announced
 * brand and status version, and that command roots from every layer reach an opped player's
 * command tree. It also checks that an item, a block and three menus resolve under the pala
 * namespace.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Démarrage : Pala.onInitialize, les registres, la marque et la version annoncées. */
class StartupTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void serverAnnouncesTheBrandAndTheStatusVersion() {
        // The brand string must match exactly, and the status version must have name 1.7.10.26.3
        // with protocol number 1337.
        assertEquals("palaclient-reborn-maker", server.getServerModName());
        assertEquals(new ServerStatus.Version("1.7.10.26.3", 1337), ServerStatus.Version.current());
    }

    @Test
    void everyLayerRegistersItsCommands() {
        ServerPlayer op = TestServer.join(server, "Opal");
        // Level 4, so permission-gated roots appear in the command tree sent to this player.
        server.getPlayerList().op(op.getUUID(), 4);
        List<String> roots = lastCommandTree(op);
        // Pala, la base de données, PalaDrill (phase tardive) et Minecraft.
        assertTrue(roots.containsAll(List.of("money", "f", "pala", "paladrill", "warp", "time")), roots.toString());
    }

    @Test
    void contentIsRegisteredById() {
        ServerPlayer op = TestServer.join(server, "Regis");
        server.getPlayerList().op(op.getUUID(), 4);
        // The item and the block are given and placed through vanilla /give and /setblock by their
        // pala ids, so lookup by id is exercised end to end.
        TestServer.command(op, "give Regis pala:paladium_ingot 3");
        assertEquals(3, op.getInventory().countItem(PalaItems.PALADIUM_INGOT));
        TestServer.command(op, "setblock 3 70 3 pala:elevator");
        assertTrue(server.overworld().getBlockState(new BlockPos(3, 70, 3)).is(PalaBlocks.ELEVATOR));
        for (String menu : List.of("paladium_grinder", "paladium_crusher", "iron_chest")) {
            assertTrue(BuiltInRegistries.MENU.containsKey(Identifier.fromNamespaceAndPath("pala", menu)), menu);
        }
    }

    /**
     * Scans every packet sent to the player and keeps the roots of the last commands packet, so
     * the tree sent after op wins. Returns an empty list if none was sent, and locks the list as
     * said does.
     */
    static List<String> lastCommandTree(ServerPlayer player) {
        List<String> roots = List.of();
        synchronized (player.connection.sentPackets) {
            for (Object p : player.connection.sentPackets) {
                if (p instanceof ClientboundCommandsPacket c) roots = c.commands();
            }
        }
        return roots;
    }
}
