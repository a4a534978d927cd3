// Stand-in: the host's part for a client (no window here): loads the mods, opens the title screen, ticks.
package net.minecraft.client.main;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client start: calls the `main` then the `client` entrypoints of every fabric.mod.json on the class path, starts
 * the client in the folder given by pala.gameDir (the working folder by default; run with -Dpala.env=CLIENT so the
 * client mixins apply), opens the title screen and ticks 20 times a second. The same JVM runs a server too (the one
 * the server start starts, its world in `<gameDir>/server`, ticking on its own thread), listed under the address
 * given by the property pala.server: the title screen's status and its "Rejoindre" button reach it there.
 * Each time a new screen opens, the text it draws (at the mouse's position) is printed, each line with where to click it. Standard input: `frame` (print the current screen's
 * text), `key CODE` (an SDL key code pressed and released), `keydown CODE` / `keyup CODE` (held across ticks), `click X Y [BUTTON]`,
 * `move X Y`, `press X Y [BUTTON]`, `release X Y [BUTTON]` (SDL buttons, 1 left by default), `scroll X Y AMOUNT`, `type TEXT` (characters typed
 * into the focused field; Tab in the chat suggests), `useon X Y Z` (a right click, looking at that block), `attack NAME` (a left click, aiming at that entity), `server LINE` (a line for the
 * server's console, whose output is printed as the server start prints it), `stop`.
 */
public final class Main {
    private static boolean clientModsLoaded;
    private static MinecraftServer server;
    private static int urisShown;

    private Main() {}

    public static synchronized Minecraft startClient(Path gameDir, String userName) {
        System.setProperty("pala.gameDir", gameDir.toString());
        net.minecraft.server.Main.loadMods();
        if (!clientModsLoaded) {
            clientModsLoaded = true;
            for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        }
        server = net.minecraft.server.Main.startServer(gameDir.resolve("server"), false);
        net.minecraft.server.Main.startTicking(server);
        String address = System.getProperty("pala.server");
        if (address != null) ServerStatusPinger.SERVERS.put(ServerAddress.parseString(address).toString(), server);
        Minecraft minecraft = new Minecraft(gameDir.toFile(), new User(userName, net.minecraft.server.Main.offlineId(userName)));
        minecraft.start();
        return minecraft;
    }

    /** The text the open screen (and the HUD) draws in one frame, a line each. */
    public static String frameText(Minecraft minecraft) { return frameText(minecraft, false); }

    /** The same, each line followed by where it is drawn, "(X Y)", to click it. */
    private static String frameText(Minecraft minecraft, boolean at) {
        GuiGraphicsExtractor frame = minecraft.extractFrame((int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos());
        StringBuilder out = new StringBuilder();
        for (GuiGraphicsExtractor.DrawnText t : frame.drawnText()) {
            out.append(ChatFormatting.stripFormatting(t.text())).append(at ? "  (" + (t.x() + 2) + " " + (t.y() + 2) + ")" : "").append('\n');
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = startClient(Path.of(System.getProperty("pala.gameDir", ".")), System.getProperty("pala.user", "Joueur"));
        net.minecraft.server.Main.printToConsole();
        var printing = ServerGamePacketListenerImpl.PACKET_LISTENER; // the client shows what its own player receives
        ServerGamePacketListenerImpl.PACKET_LISTENER = (p, packet) -> { if (!p.getUUID().equals(minecraft.getUser().getProfileId())) printing.accept(p, packet); };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Screen shown = null;
        while (minecraft.isRunning()) {
            long start = System.nanoTime();
            minecraft.tick();
            if (minecraft.gui.screen() != shown) {
                shown = minecraft.gui.screen();
                printFrame(minecraft);
            } else {
                frameText(minecraft); // a frame each tick, as the game draws them (a drag follows the mouse, clicks are counted)
            }
            if (in.ready()) { // a line a tick, as typed: what a key opens is there for the next line
                String line = in.readLine();
                if (line == null || line.equals("stop")) {
                    minecraft.stop();
                    continue;
                }
                String[] w = line.trim().split(" ");
                switch (w[0]) {
                    case "frame" -> printFrame(minecraft);
                    case "key", "keydown", "keyup" -> {
                        KeyEvent key = new KeyEvent(Integer.parseInt(w[1]), 0, modifiers());
                        if (!w[0].equals("keyup")) minecraft.keyboardHandler.keyPress(KeyboardHandler.PRESS, key);
                        if (!w[0].equals("keydown")) minecraft.keyboardHandler.keyPress(KeyboardHandler.RELEASE, key);
                    }
                    case "move", "press", "release", "click", "scroll" -> {
                        minecraft.mouseHandler.onMove(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                        MouseButtonInfo button = new MouseButtonInfo(w.length > 3 && !w[0].equals("scroll") ? Integer.parseInt(w[3]) : 1, modifiers());
                        if (w[0].equals("scroll")) minecraft.mouseHandler.onScroll(0, Double.parseDouble(w[3]));
                        if (w[0].equals("press") || w[0].equals("click")) minecraft.mouseHandler.onButton(button, MouseHandler.PRESS);
                        if (w[0].equals("release") || w[0].equals("click")) minecraft.mouseHandler.onButton(button, MouseHandler.RELEASE);
                    }
                    case "type" -> line.trim().substring(Math.min(5, line.trim().length())).codePoints()
                            .forEach(c -> minecraft.keyboardHandler.charTyped(new CharacterEvent(c, 0)));
                    case "useon" -> {
                        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                        minecraft.mouseHandler.onButton(new MouseButtonInfo(3, 0), 1);
                        minecraft.mouseHandler.onButton(new MouseButtonInfo(3, 0), 0);
                    }
                    case "attack" -> { // the crosshair on the entity (where the line from the eyes to its centre enters it), then a left click
                        String name = line.trim().substring(7);
                        minecraft.level.getEntities(minecraft.player, minecraft.player.getBoundingBox().inflate(3.0E7)).stream()
                                .filter(e -> ChatFormatting.stripFormatting(e.getName().getString()).equals(name)).findFirst()
                                .ifPresentOrElse(e -> {
                                    AABB box = e.getBoundingBox();
                                    minecraft.hitResult = new EntityHitResult(e, box.clip(minecraft.player.getEyePosition(), box.getCenter()).orElse(box.getCenter()));
                                    minecraft.mouseHandler.onButton(new MouseButtonInfo(1, 0), MouseHandler.PRESS);
                                    minecraft.mouseHandler.onButton(new MouseButtonInfo(1, 0), MouseHandler.RELEASE);
                                }, () -> System.out.println("Entité absente : " + name));
                    }
                    case "server" -> server.submit(() -> net.minecraft.server.Main.run(server, line.trim().substring(7).trim())).join();
                    default -> System.out.println("Commande inconnue : " + w[0]);
                }
            }
            long sleep = 50_000_000L - (System.nanoTime() - start);
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L);
        }
        server.submit(server::stopServer).join();
    }

    /** The SDL modifier bits of the held Ctrl, Shift and Alt keys (224 to 226 on the left, 228 to 230 on the right). */
    private static int modifiers() {
        int[] bits = {0x0040, 0x0001, 0x0100};
        int mods = 0;
        for (int i = 0; i < 3; i++) mods |= (InputConstants.isKeyDown(224 + i) ? bits[i] : 0) | (InputConstants.isKeyDown(228 + i) ? bits[i] << 1 : 0);
        return mods;
    }

    /** The header (the screen; in a world the camera, the field of view, the post effects requested for the frame and, in
     *  third person, the cape of the player's skin), the frame's text, then each URI opened since the last frame. */
    private static void printFrame(Minecraft minecraft) {
        String text = frameText(minecraft, true);
        Screen screen = minecraft.gui.screen();
        var cape = minecraft.level == null || minecraft.options.getCameraType().isFirstPerson() ? null : minecraft.player.getSkin().cape();
        System.out.println("== " + (screen == null ? "(aucun écran)" : screen.getClass().getSimpleName()) + (minecraft.level == null ? ""
                : "  (caméra " + minecraft.options.getCameraType() + ", champ de vision " + Math.round(minecraft.gameRenderer.renderedFov())
                + minecraft.gameRenderer.requestedPostEffects().stream().map(id -> ", effet " + id).collect(java.util.stream.Collectors.joining())
                + (cape == null ? "" : ", cape " + cape.texturePath()) + ")"));
        System.out.print(text);
        while (urisShown < Blaze3D.OPENED_URIS.size()) System.out.println("[uri] " + Blaze3D.OPENED_URIS.get(urisShown++));
    }
}
