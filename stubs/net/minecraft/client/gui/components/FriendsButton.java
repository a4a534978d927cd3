// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The title screen's Friends button (opens the social screen in the game; nothing to open here). */
public class FriendsButton extends Button {
    public FriendsButton(int x, int y, int width, int height) {
        super(x, y, width, height, Component.translatable("menu.friends"), b -> {});
    }
}
