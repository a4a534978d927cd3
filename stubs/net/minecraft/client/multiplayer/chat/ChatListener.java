// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A system line: to the action bar when overlay, else to the chat. */
    public void handleSystemMessage(Component message, boolean overlay) {
        if (overlay) minecraft.gui.hud.setOverlayMessage(message);
        else minecraft.gui.hud.getChat().addMessage(message);
    }
}
