// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.components;

import java.util.Comparator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/** The player list shown while the key is held: one line per online player, sorted by name. */
public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) { this.minecraft = minecraft; }

    public Component getNameForDisplay(PlayerInfo info) {
        return Component.literal(info.getProfile().name());
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth) {
        if (minecraft.getConnection() == null) return;
        int y = 10;
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers().stream()
                .sorted(Comparator.comparing((PlayerInfo i) -> i.getProfile().name(), String.CASE_INSENSITIVE_ORDER)).toList()) {
            graphics.centeredText(minecraft.font, getNameForDisplay(info), screenWidth / 2, y, 0xFFFFFFFF);
            y += 9;
        }
    }
}
