/*
 * Shows where the player is connected. It reads "Solo" for an integrated singleplayer server and
 * the saved server address otherwise. It reads "Hors ligne" when there is no server data or that
 * data has no address.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ServerData;

public class ServerAddressHud extends HudMod {

    public ServerAddressHud() {
        super("server_address", "Adresse du serveur", "Affiche l'adresse du serveur où tu joues.",
                Type.HUD, 100, 20);
        addStandardSettings(true);
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        drawCenteredLine(g, address(mc), editMode);
    }

    @Override
    protected int getMinWidth() {
        return 100;
    }

    private static String address(final Minecraft mc) {
        if (mc.hasSingleplayerServer()) {
            return "Solo";
        }
        final ServerData server = mc.getCurrentServer();
        return server != null && server.ip != null ? server.ip : "Hors ligne";
    }
}
