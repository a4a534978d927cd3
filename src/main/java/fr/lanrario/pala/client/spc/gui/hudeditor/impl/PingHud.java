package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

/**
 * Affiche ta latence avec le serveur, telle que la liste des joueurs la connaît.
 */
public class PingHud extends HudMod {

    public PingHud() {
        super("ping", "Ping", "Affiche ta latence avec le serveur.", Type.HUD, 60, 20);
        addStandardSettings(true);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        drawCenteredLine(g, "Ping: " + latency(client) + " ms", editor);
    }

    private static int latency(Minecraft client) {
        // 0 without a connection or before the local player's tab-list entry arrives.
        ClientPacketListener connection = client.getConnection();
        if (connection == null || client.player == null) {
            return 0;
        }
        PlayerInfo info = connection.getPlayerInfo(client.player.getUUID());
        return info == null ? 0 : info.getLatency();
    }
}
