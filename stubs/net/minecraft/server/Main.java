// Stand-in: the host's part for a dedicated server (no game here): loads the mods, runs the server, reads a console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dedicated server start: calls the `main` entrypoints of every fabric.mod.json on the class path, starts a server
 * in the folder given by the system property pala.gameDir (the working folder by default), ticks it 20 times a
 * second and reads a console on standard input:
 * `login NAME`, `logout NAME`, `NAME: text` (chat, or a /command), `NAME !use`, `NAME !useon X Y Z`,
 * `NAME !break X Y Z`, `NAME !attack TARGET`, a bare command run by the console, `stop`.
 * Every message and popup a player receives, every disconnect and the console output are printed.
 */
public final class Main {
    private static boolean modsLoaded;

    private Main() {}

    /** Loads the mods once per JVM, then starts a server in gameDir. */
    public static synchronized MinecraftServer startServer(Path gameDir) {
        System.setProperty("pala.gameDir", gameDir.toString());
        return startServer(gameDir, true);
    }

    /** Calls the `main` entrypoints, once per JVM (a client start calls this before its `client` ones). */
    public static synchronized void loadMods() {
        if (modsLoaded) return;
        modsLoaded = true;
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        Item.applyDefaultComponentModifiers(RegistryAccess.STANDIN);
    }

    /** Ticks the server 20 times a second on its own thread until it stops; returns once that thread runs it. */
    public static Thread startTicking(MinecraftServer server) {
        var first = new java.util.concurrent.CountDownLatch(1);
        Thread ticker = new Thread(() -> {
            while (!server.isStopped()) {
                long start = System.nanoTime();
                try {
                    server.tickServer();
                } finally {
                    first.countDown();
                }
                long sleep = 50_000_000L - (System.nanoTime() - start);
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        try {
            first.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ticker;
    }

    /** Loads the mods, then starts a server: a dedicated one owns the game folder, a client's keeps the client's (config/) and has its world in dir. */
    public static synchronized MinecraftServer startServer(Path dir, boolean dedicated) {
        loadMods();
        MinecraftServer server = new MinecraftServer(dir);
        server.setDedicatedServer(dedicated);
        server.initServer();
        return server;
    }

    /** A player joins: an offline profile whose id comes from the name, standing at the overworld spawn. */
    public static ServerPlayer login(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name), ClientInformation.createDefault());
        BlockPos spawn = server.overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = startServer(Path.of(System.getProperty("pala.gameDir", ".")));
        ServerGamePacketListenerImpl.PACKET_LISTENER = (player, packet) -> {
            String name = player.getName().getString();
            if (packet instanceof ClientboundSystemChatPacket chat) {
                System.out.println("[" + name + "] " + plain(chat.content()));
            } else if (packet instanceof ClientboundCustomPayloadPacket custom) {
                String text = recordText(custom.payload());
                if (text != null) System.out.println("[" + name + " popup] " + ChatFormatting.stripFormatting(text));
            }
        };
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> System.out.println("[" + handler.getPlayer().getName().getString()
                + " disconnect] " + (handler.disconnectReason == null ? "" : plain(handler.disconnectReason))));
        MinecraftServer.CONSOLE_HOOK = line -> System.out.println("[console] " + ChatFormatting.stripFormatting(line));

        Thread ticker = startTicking(server);
        System.out.println("Serveur prêt.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String command = line.trim();
            if (!command.isEmpty()) server.submit(() -> run(server, command)).join();
        }
        server.submit(server::stopServer).join();
        ticker.join();
    }

    private static void run(MinecraftServer server, String line) {
        try {
            if (line.startsWith("login ")) {
                login(server, line.substring(6).trim());
            } else if (line.startsWith("logout ")) {
                ServerPlayer p = server.getPlayerList().getPlayerByName(line.substring(7).trim());
                if (p != null) server.getPlayerList().remove(p);
            } else if (line.matches("\\S+: .*")) {
                ServerPlayer p = player(server, line.substring(0, line.indexOf(':')));
                String text = line.substring(line.indexOf(':') + 2);
                if (text.startsWith("/")) p.connection.handleChatCommand(text.substring(1));
                else p.connection.handleChat(text);
            } else if (line.matches("\\S+ !.*")) {
                String[] w = line.split(" ");
                ServerPlayer p = player(server, w[0]);
                switch (w[1]) {
                    case "!use" -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
                    case "!useon" -> {
                        BlockPos pos = new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                    }
                    case "!break" -> p.gameMode.destroyBlock(new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                    case "!attack" -> p.connection.handleAttack(entity(server, w[2]));
                    default -> System.out.println("Action inconnue : " + w[1]);
                }
            } else {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            }
        } catch (RuntimeException e) {
            System.out.println("Erreur : " + e.getMessage());
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("Joueur absent : " + name);
        return p;
    }

    /** A player by name, else any entity whose name or custom name matches. */
    private static Entity entity(MinecraftServer server, String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p != null) return p;
        for (var level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) if (e.getName().getString().equals(name)) return e;
        }
        throw new IllegalArgumentException("Entité absente : " + name);
    }

    private static String plain(Component c) { return ChatFormatting.stripFormatting(c.getString()); }

    /** The text of a payload record that carries one (popups); null for the others. */
    private static String recordText(Object payload) {
        if (!payload.getClass().isRecord()) return null;
        for (RecordComponent rc : payload.getClass().getRecordComponents()) {
            if (rc.getName().equals("text") && rc.getType() == String.class) {
                try {
                    return (String) rc.getAccessor().invoke(payload);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
