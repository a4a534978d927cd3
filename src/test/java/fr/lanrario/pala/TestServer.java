package fr.lanrario.pala;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server start as the tests use it: the mod loaded from fabric.mod.json, a fresh world per test class. */
final class TestServer {
    private TestServer() {}

    static MinecraftServer start() {
        try {
            return Main.startServer(Files.createTempDirectory("pala-test"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static ServerPlayer join(MinecraftServer server, String name) {
        return Main.login(server, name);
    }

    static void ticks(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** The player types a command (without the slash). */
    static void command(ServerPlayer player, String command) {
        player.connection.handleChatCommand(command);
    }

    /** Every chat line and popup text the player has received, without colour codes, then forgets them. */
    static String said(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        synchronized (player.connection.sentPackets) {
            for (Object packet : player.connection.sentPackets) {
                if (packet instanceof ClientboundSystemChatPacket chat) out.add(chat.content().getString());
                else if (packet instanceof ClientboundCustomPayloadPacket custom
                        && custom.payload() instanceof fr.lanrario.pala.network.PopupPayload popup) out.add(popup.text());
            }
            player.connection.sentPackets.clear();
        }
        return ChatFormatting.stripFormatting(String.join("\n", out));
    }
}
