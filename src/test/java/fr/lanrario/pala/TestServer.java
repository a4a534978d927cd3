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
public final class TestServer {
    private TestServer() {}

    public static MinecraftServer start() {
        return start(gameDir());
    }

    /** A fresh game folder, for a test that writes its config files before the start. */
    public static java.nio.file.Path gameDir() {
        try {
            java.nio.file.Path dir = Files.createTempDirectory("pala-test");
            Files.createDirectories(dir.resolve("config"));
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static MinecraftServer start(java.nio.file.Path dir) {
        return Main.startServer(dir);
    }

    /** A player who runs the mod's client joins, as the console's `login NAME`. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        return Main.login(server, name);
    }

    public static void ticks(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** The player types a command (without the slash). */
    public static void command(ServerPlayer player, String command) {
        player.connection.handleChatCommand(command);
    }

    /** Every chat line and popup text the player has received, without colour codes, then forgets them. */
    public static String said(ServerPlayer player) {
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

    /** The player pays 100 paladium ingots and types /f create; returns the new faction. */
    public static fr.lanrario.pala.core.PalaFactions.Faction faction(ServerPlayer chef, String name, ServerPlayer... members) {
        chef.getInventory().add(new net.minecraft.world.item.ItemStack(fr.lanrario.pala.PalaItems.PALADIUM_INGOT, 100));
        command(chef, "f create " + name);
        said(chef);
        fr.lanrario.pala.core.PalaFactions.Faction f = fr.lanrario.pala.core.PalaFactions.get().byName(name);
        for (ServerPlayer m : members) f.members.add(m.getUUID().toString());
        return f;
    }
}
