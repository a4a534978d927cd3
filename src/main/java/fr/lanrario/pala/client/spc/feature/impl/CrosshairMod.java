package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import java.awt.Color;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Crosshair : remplace le viseur vanilla par une croix réglable (couleur,
 * taille, écart, épaisseur, point central).
 */
public class CrosshairMod extends Mod {

    public static final String COLOR = "Couleur";
    public static final String SIZE = "Taille";
    public static final String GAP = "Écart";
    public static final String THICKNESS = "Épaisseur";
    public static final String DOT = "Point central";

    public CrosshairMod() {
        super("crosshair", "Crosshair", "Remplace le viseur par une croix personnalisable.", Type.VISUAL);
        addSetting(Setting.color(COLOR, new Color(255, 255, 255)));
        addSetting(Setting.slider(SIZE, 10.0F, 4.0F));
        addSetting(Setting.slider(GAP, 10.0F, 2.0F));
        addSetting(Setting.slider(THICKNESS, 5.0F, 1.0F));
        addSetting(Setting.checkBox(DOT, false));
        // Le viseur vanilla n'est dessiné que quand le mod est désactivé.
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> (g, deltaTracker) -> {
            if (!isToggled()) {
                original.extractRenderState(g, deltaTracker);
                return;
            }
            try {
                draw(g);
            } catch (Throwable t) {
                disableAfterError(t);
            }
        });
    }

    private void draw(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        // Comme le vanilla : pas de viseur en vue à la 3e personne.
        if (!mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        int color = getSetting(COLOR).getRGB();
        int t = Math.max(1, Math.round(getSetting(THICKNESS).getCurrentNumber()));
        int len = Math.round(getSetting(SIZE).getCurrentNumber());
        int gap = Math.round(getSetting(GAP).getCurrentNumber());
        // (x, y) is the top-left of the t × t centre square; the four arms start gap px from it.
        int x = g.guiWidth() / 2 - t / 2;
        int y = g.guiHeight() / 2 - t / 2;
        if (len > 0) {
            g.fill(x - gap - len, y, x - gap, y + t, color);
            g.fill(x + t + gap, y, x + t + gap + len, y + t, color);
            g.fill(x, y - gap - len, x + t, y - gap, color);
            g.fill(x, y + t + gap, x + t, y + t + gap + len, color);
        }
        if (getSetting(DOT).isCheckToggled()) {
            g.fill(x, y, x + t, y + t, color);
        }
    }
}
