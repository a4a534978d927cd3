/*
 * Hooks the LanraRio client into the game's screens: init registers a listener that adds a
 * LanraRio button to the pause menu, which opens the mod menu supplied through
 * LanraRioClientHooks. swapTitleScreen replaces the vanilla title screen with SpTitleScreen unless
 * system properties turn that off. The other static helpers build the window title, connect to the
 * fixed server address and open the Discord link. Each call to init registers one more listener,
 * so it belongs in one-time startup.
 */
package fr.lanrario.pala.client.sp;

import com.mojang.blaze3d.Blaze3D;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.client.sp.gui.SpTitleScreen;

import java.net.URI;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * Client LanraRio : bouton du menu Échap, écran titre personnalisé et connexion au serveur LanraRio.
 */
public final class LanraRioClient {
    public static final String NAME = "LanraRio Client";
    public static final String SERVER_NAME = "LanraRio";
    public static final String SERVER_HOST = "mc.server.example:25565";
    public static final String DISCORD_URL = "https://discord.gg/example";
    public static final String CUSTOM_TITLE_PROPERTY = "lanrario.customTitle";
    public static final String VANILLA_TITLE_PROPERTY = "lanrario.vanillaTitle";

    private LanraRioClient() {
    }

    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only pause screens that show their menu get the button; every other screen,
            // including a pause screen shown without its menu, is left untouched.
            if (!(screen instanceof PauseScreen pause) || !pause.showsPauseMenu()) {
                return;
            }
            try {
                // The click passes the pause screen as parent, so the mod menu can return to it.
                Button button = Button.builder(Component.literal(NAME), b -> LanraRioClientHooks.openModMenu(screen))
                        .bounds(4, 4, 110, 20)
                        .tooltip(Tooltip
                                .create(Component.literal(LanraRioClientHooks.hasModMenu() ? "Modules et HUD"
                                        : "Modules et HUD (bientôt)")))
                        .build();
                // The enabled state and the tooltip both read hasModMenu when this screen is
                // built, so a factory set later takes effect the next time the pause menu opens.
                button.active = LanraRioClientHooks.hasModMenu();
                Screens.getWidgets(screen).add(button);
            } catch (Throwable t) {
                // Any failure is logged and swallowed, so the pause screen still opens, just
                // without the button.
                Pala.LOGGER.error("[LanraRio Client] Bouton du menu Échap impossible.", t);
            }
        });

        Pala.LOGGER.info("[LanraRio Client] Solo désactivé, direction LanraRio.");
    }

    /**
     * On by default. It is turned off only by lanrario.customTitle=false (any case) or by
     * lanrario.vanillaTitle=true.
     */
    public static boolean customTitleEnabled() {
        // Example: with no properties set the result is true; with lanrario.customTitle=no it is
        // still true, since only the text false disables it.
        return !vanillaTitle()
                && !"false".equalsIgnoreCase(System.getProperty(CUSTOM_TITLE_PROPERTY, "true"));
    }

    public static boolean vanillaTitle() {
        // Boolean.getBoolean is true only when the property exists and equals true ignoring case;
        // an absent property or any other value gives false.
        return Boolean.getBoolean(VANILLA_TITLE_PROPERTY);
    }

    public static String windowTitle() {
        return NAME + " [" + SharedConstants.getCurrentVersion().name() + "]";
    }

    public static void joinServer(Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        // A fresh ServerData is built on every call, and the host:port string is parsed into the
        // address to connect to.
        ServerData data = new ServerData(SERVER_NAME, SERVER_HOST, ServerData.Type.OTHER);
        ConnectScreen.startConnecting(parent, minecraft, ServerAddress.parseString(SERVER_HOST), data, false, null);
    }

    public static void openDiscord() {
        try {
            Blaze3D.openUri(URI.create(DISCORD_URL));
        } catch (Throwable t) {
            // Failures are only logged as a warning with the exception's text, without a stack
            // trace.
            Pala.LOGGER.warn("[LanraRio Client] Ouverture du Discord impossible : {}", t.toString());
        }
    }

    /**
     * Remplace l'écran titre vanilla par l'écran LanraRio s'il est activé ; en cas d'erreur, l'écran
     * vanilla est conservé.
     */
    public static Screen swapTitleScreen(Screen screen) {
        // The exact-class test lets a null screen or any subclass of TitleScreen pass through
        // unchanged; only the vanilla TitleScreen itself is replaced.
        if (screen != null && screen.getClass() == TitleScreen.class && customTitleEnabled()) {
            try {
                return new SpTitleScreen();
            } catch (Throwable t) {
                Pala.LOGGER.error(
                        "[LanraRio Client] Écran titre custom impossible, écran vanilla conservé.", t);
                return screen;
            }
        }
        return screen;
    }
}
