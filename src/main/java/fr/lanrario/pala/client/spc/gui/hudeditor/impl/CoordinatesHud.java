/*
 * Lists X, Y and Z rounded to one decimal, plus the translated biome name when the Biome setting
 * is on. The box width and height are resized to fit the lines on each frame. Without a player, it
 * shows 0, 64, 0 and Plaines as placeholder values.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.MathUtil;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Affiche les coordonnées du joueur.
 */
public class CoordinatesHud extends HudMod {

    private static final String BIOME = "Biome";

    public CoordinatesHud() {
        super("coordinates", "Coordonnées", "Affiche tes coordonnées sur le HUD.", Type.HUD, 120, 60);
        addSetting(Setting.mode("Mode", "Moderne", "Classique"));
        addSetting(Setting.checkBox("Fond", true));
        addSetting(Setting.checkBox(BIOME, true));
        addSetting(Setting.color("Couleur du texte", new Color(255, 255, 255)));
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        double x = client.player == null ? 0 : client.player.getX();
        double y = client.player == null ? 64 : client.player.getY();
        double z = client.player == null ? 0 : client.player.getZ();

        String[] lines = isChecked(BIOME)
                ? new String[]{"X: " + MathUtil.round(x, 1), "Y: " + MathUtil.round(y, 1), "Z: " + MathUtil.round(z, 1), "Biome: " + biome(client)}
                : new String[]{"X: " + MathUtil.round(x, 1), "Y: " + MathUtil.round(y, 1), "Z: " + MathUtil.round(z, 1)};

        // The width starts at a minimum of 120 with the biome or 70 without, then grows to the
        // longest line plus 10. A 130 px line gives 140.
        int width = isChecked(BIOME) ? 120 : 70;
        for (String line : lines) {
            width = Math.max(width, Render2D.width(line, 1f) + 10);
        }
        setW(width);
        // Lines sit 14 px apart from y 5, so four lines need 60 and three need 45.
        setH(lines.length == 4 ? 60 : 45);

        drawBackground(g, editor);
        for (int i = 0; i < lines.length; i++) {
            Render2D.text(g, lines[i], 5f, 5 + i * 14, fontColor(), 1f);
        }
    }

    private static String biome(Minecraft client) {
        if (client.player == null || client.level == null) return "Plaines";
        // The biome key becomes a translation key of the form biome.<namespace>.<path>. A holder
        // with no key gives "?".
        return client.level.getBiome(client.player.blockPosition()).unwrapKey()
                .map(k -> {
                    Identifier id = k.identifier();
                    return Component.translatable("biome." + id.getNamespace() + "." + id.getPath()).getString();
                })
                .orElse("?");
    }
}
