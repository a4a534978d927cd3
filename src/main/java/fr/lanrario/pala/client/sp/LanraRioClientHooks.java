/*
 * Holds an optional factory that builds the mod menu screen from a parent screen; the pause-menu
 * button in LanraRioClient enables itself and opens the menu through it.
 */
package fr.lanrario.pala.client.sp;

import fr.lanrario.pala.Pala;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Point de branchement permettant de fournir l'écran du menu des mods ouvert depuis le menu Échap.
 */
public final class LanraRioClientHooks {
    /**
     * Volatile, so a factory set on one thread is seen by the render thread; null means no mod
     * menu, and setting null again disables it.
     */
    private static volatile Function<Screen, Screen> modMenuFactory;

    private LanraRioClientHooks() {
    }

    public static void setModMenuFactory(Function<Screen, Screen> factory) {
        modMenuFactory = factory;
    }

    public static boolean hasModMenu() {
        return modMenuFactory != null;
    }

    public static void openModMenu(Screen parent) {
        Function<Screen, Screen> factory = modMenuFactory;
        if (factory == null) {
            Pala.LOGGER.info("[LanraRio Client] Menu des mods pas encore disponible.");
            return;
        }
        try {
            // A null screen from the factory leaves the current screen in place, and exceptions
            // are logged instead of propagating to the button.
            Screen screen = factory.apply(parent);
            if (screen != null) {
                Minecraft.getInstance().gui.setScreen(screen);
            }
        } catch (Throwable t) {
            Pala.LOGGER.error("[LanraRio Client] Ouverture du menu des mods impossible.", t);
        }
    }
}
