// Stand-in: the host's part for a dedicated server (no game here): loads the mods, runs the server, reads a console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import fr.lanrario.pala.network.ClientHelloPayload;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dedicated server start: calls the `main` entrypoints of every fabric.mod.json on the class path, starts a server
 * in the folder given by the system property pala.gameDir (the working folder by default), ticks it 20 times a
 * second and reads a console on standard input:
 * `login NAME [vanilla]` (a player running the mod's client, or without it), `logout NAME`, `info TARGET`, `op NAME [LEVEL]`, `tp NAME X Y Z`,
 * `summon ID X Y Z [NAME]`, `NAME: text` (chat, or a /command), `NAME !use`, `NAME !useon X Y Z`, `NAME !break X Y Z`,
 * `NAME !hit X Y Z`, `NAME !attack TARGET`, `NAME !useentity TARGET`, `NAME !sneak on|off`, `NAME !slot N`, `NAME !swap`,
 * `NAME !release`, `NAME !click SLOT [BUTTON] [shift]`, `NAME !button ID`, `NAME !close`, `NAME !respawn`, `NAME !info`,
 * a bare command run by the console, `stop`.
 * Every message, popup and payload a player receives, each menu opened (and its slots after a click), every
 * disconnect and the console output are printed.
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

    /** A player who runs the mod's client joins: once in, the client announces its version (PalaClient, on JOIN). */
    public static ServerPlayer login(MinecraftServer server, String name) {
        ServerPlayer player = join(server, name);
        ServerPlayNetworking.receive(player, new ClientHelloPayload(FabricLoader.getInstance().getModContainer("pala").orElseThrow().getMetadata().getVersion().getFriendlyString()));
        return player;
    }

    /** A player joins: an offline profile whose id comes from the name, standing at the overworld spawn. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(offlineId(name), name), ClientInformation.createDefault());
        BlockPos spawn = server.overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.checkGroundBelow();
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = startServer(Path.of(System.getProperty("pala.gameDir", ".")));
        printToConsole();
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

    /** What the console prints: each message, popup, payload and menu a player receives, each disconnect, the console's output. */
    public static void printToConsole() {
        ServerGamePacketListenerImpl.PACKET_LISTENER = (player, packet) -> {
            String name = player.getName().getString();
            if (packet instanceof ClientboundSystemChatPacket chat) {
                System.out.println("[" + name + "] " + plain(chat.content()));
            } else if (packet instanceof ClientboundCustomPayloadPacket custom) {
                String text = recordText(custom.payload());
                if (text != null) System.out.println("[" + name + " popup] " + ChatFormatting.stripFormatting(text));
                else System.out.println("[" + name + " payload] " + custom.payload().type().id() + " " + custom.payload());
            } else if (packet instanceof ClientboundOpenScreenPacket open) {
                System.out.println("[" + name + " menu] " + plain(open.title()));
                printSlots(player, open.menu());
            }
        };
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> System.out.println("[" + handler.getPlayer().getName().getString()
                + " disconnect] " + (handler.disconnectReason == null ? "" : plain(handler.disconnectReason))));
        MinecraftServer.CONSOLE_HOOK = line -> System.out.println("[console] " + ChatFormatting.stripFormatting(line));
    }

    /** One console line, run on the server thread. */
    public static void run(MinecraftServer server, String line) {
        try {
            String[] w = line.split(" ");
            if (line.startsWith("login ")) {
                if (line.endsWith(" vanilla")) join(server, w[1]); else login(server, w[1]);
            } else if (line.startsWith("logout ")) {
                ServerPlayer p = server.getPlayerList().getPlayerByName(line.substring(7).trim());
                if (p != null) server.getPlayerList().remove(p);
            } else if (w[0].equals("op") && w.length > 1) {
                if (w.length > 2) server.getPlayerList().op(offlineId(w[1]), Integer.parseInt(w[2]));
                else server.getPlayerList().op(offlineId(w[1]));
            } else if (w[0].equals("tp") && w.length == 5) {
                ServerPlayer p = player(server, w[1]);
                // A rider moves what it rides, as the client drives its vehicle; the rider follows it on the next tick.
                p.getRootVehicle().teleportTo(p.level(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Set.of(), p.getYRot(), p.getXRot(), true);
            } else if (w[0].equals("summon") && w.length >= 5) {
                EntityType<?> type = EntityType.byString(w[1]).orElseThrow(() -> new IllegalArgumentException("Entité inconnue : " + w[1]));
                String name = w.length > 5 ? rest(w, 5) : null;
                type.spawn(server.overworld(), e -> { if (name != null) e.setCustomName(Component.literal(name)); }, pos(w, 2), EntitySpawnReason.COMMAND);
            } else if (w[0].equals("info") && w.length > 1) {
                Entity e = entity(server, rest(w, 1));
                info(plain(e.getName()), e);
            } else if (line.matches("\\S+: .*")) {
                ServerPlayer p = player(server, line.substring(0, line.indexOf(':')));
                String text = line.substring(line.indexOf(':') + 2);
                if (text.startsWith("/")) p.connection.handleChatCommand(text.substring(1));
                else p.connection.handleChat(text);
            } else if (line.matches("\\S+ !.*")) {
                ServerPlayer p = player(server, w[0]);
                switch (w[1]) {
                    case "!use" -> p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
                    case "!useon" -> p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos(w, 2)), Direction.UP, pos(w, 2), false));
                    case "!break" -> p.gameMode.destroyBlock(pos(w, 2));
                    case "!hit" -> p.gameMode.startDestroyBlock(pos(w, 2), Direction.UP);
                    case "!attack" -> p.connection.handleAttack(entity(server, rest(w, 2)));
                    case "!useentity" -> p.connection.handleUseEntity(entity(server, rest(w, 2)), InteractionHand.MAIN_HAND);
                    case "!sneak" -> p.setShiftKeyDown(w[2].equals("on"));
                    case "!slot" -> p.getInventory().setSelectedSlot(Integer.parseInt(w[2]));
                    case "!swap" -> {
                        ItemStack off = p.getOffhandItem();
                        p.setItemInHand(InteractionHand.OFF_HAND, p.getMainHandItem());
                        p.setItemInHand(InteractionHand.MAIN_HAND, off);
                    }
                    case "!release" -> p.releaseUsingItem();
                    case "!click" -> p.connection.handleContainerClick(Integer.parseInt(w[2]), w.length > 3 && !w[3].equals("shift") ? Integer.parseInt(w[3]) : 0,
                            line.endsWith(" shift") ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
                    case "!button" -> p.connection.handleContainerButtonClick(Integer.parseInt(w[2]));
                    case "!close" -> p.connection.handleContainerClose();
                    case "!respawn" -> server.getPlayerList().respawn(p, false);
                    case "!info" -> info(w[0], p);
                    default -> System.out.println("Action inconnue : " + w[1]);
                }
                // What a player sees of the open menus after a click.
                if (w[1].equals("!click") || w[1].equals("!button")) {
                    for (ServerPlayer o : server.getPlayerList().getPlayers()) if (o.containerMenu != o.inventoryMenu) printSlots(o, o.containerMenu);
                }
            } else {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            }
        } catch (RuntimeException e) {
            System.out.println("Erreur : " + e.getMessage());
        }
    }

    /** The offline profile id of a name, the same on the server and on the client. */
    public static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** The words from index `from` to the end of the line (a name may hold spaces). */
    private static String rest(String[] w, int from) { return String.join(" ", Arrays.copyOfRange(w, from, w.length)); }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("Joueur absent : " + name);
        return p;
    }

    /** A player by name, else any entity whose name or custom name matches, colour codes left out. */
    private static Entity entity(MinecraftServer server, String name) {
        Entity e = net.minecraft.commands.arguments.selector.EntitySelector.named(server, name);
        if (e == null) throw new IllegalArgumentException("Entité absente : " + name);
        return e;
    }

    /** Where an entity is; for a living one its health, effects, hands, armour and attributes; a player's hunger and level; a mob's target. */
    private static void info(String name, Entity e) {
        StringBuilder out = new StringBuilder("[" + name + " info] " + e.level().dimension().identifier() + " " + e.getBlockX() + " " + e.getBlockY() + " " + e.getBlockZ());
        if (e instanceof LivingEntity l) {
            out.append(", vie ").append(l.getHealth());
            if (l instanceof ServerPlayer p) out.append(", faim ").append(p.getFoodData().getFoodLevel()).append(", niveau ").append(p.experienceLevel);
            out.append(", effets ").append(l.getActiveEffects().stream().map(f -> f.getEffect().getRegisteredName() + " " + (f.getAmplifier() + 1) + " (" + f.getDuration() + ")").toList())
                    .append(", main ").append(l.getMainHandItem()).append(", main gauche ").append(l.getOffhandItem()).append(", armure ")
                    .append(Stream.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET).map(s -> l.getItemBySlot(s).toString()).toList())
                    .append(", points d'armure ").append(l.getAttributeValue(Attributes.ARMOR)).append(", taille ").append(l.getScale());
        }
        out.append(", vitesse ").append(e.getDeltaMovement());
        if (e instanceof Mob m) out.append(", cible ").append(m.getTarget() == null ? "aucune" : plain(m.getTarget().getName()));
        System.out.println(out);
    }

    /** The menu's non-empty slots: index=count item. */
    private static void printSlots(ServerPlayer player, AbstractContainerMenu menu) {
        StringBuilder out = new StringBuilder("[" + player.getName().getString() + " slots]");
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (!stack.isEmpty()) out.append(' ').append(i).append('=').append(stack);
        }
        System.out.println(out);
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
