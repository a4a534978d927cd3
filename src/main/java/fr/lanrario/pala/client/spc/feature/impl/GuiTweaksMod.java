/*
 * Decides, for the screen being drawn, whether to blur the world behind it and whether to skip the
 * usual darkening. It reads two checkboxes through the instance stored at construction. Chat
 * screens, and a mod that is off or not yet built, keep the default background.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Gui Tweaks Palacouple : flou et assombrissement de l'arrière-plan des interfaces.
 */
public class GuiTweaksMod extends Mod {

    public static final String BLUR = "Flou d'arrière-plan";
    public static final String DARKEN = "Assombrir l'arrière-plan";

    private static GuiTweaksMod instance;

    public GuiTweaksMod() {
        super("gui_tweaks", "Gui Tweaks",
                "Flou et assombrissement du fond des interfaces.", Type.TWEAKS);
        addSetting(Setting.checkBox(BLUR, true));
        addSetting(Setting.checkBox(DARKEN, true));
        instance = this;
    }

    /**
     * Floute le fond de l'écran courant (hors chat) ; renvoie true si le fond
     * ne doit pas être assombri.
     */
    public static boolean transparentBackground(Screen screen, GuiGraphicsExtractor g) {
        GuiTweaksMod m = instance;
        // Returning false tells the caller to keep its normal darkened background.
        if (m == null || !m.isToggled() || screen instanceof ChatScreen) return false;
        try {
            // Blur is only requested while a level is loaded, so screens shown without a world get
            // no blur from here.
            if (m.getSetting(BLUR).isCheckToggled() && Minecraft.getInstance().level != null) {
                try {
                    // An IllegalStateException from the blur call is ignored so that the darkening
                    // decision below still runs.
                    g.blurBeforeThisStratum();
                } catch (IllegalStateException ignored) {
                }
            }
            return !m.getSetting(DARKEN).isCheckToggled();
        } catch (Throwable t) {
            m.disableAfterError(t);
            return false;
        }
    }
}
