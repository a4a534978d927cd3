// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.realmsclient.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** The Realms news/invite icons on the title screen; no Realms service here, so nothing to show. */
public class RealmsNotificationsScreen extends net.minecraft.client.gui.screens.Screen {
    public RealmsNotificationsScreen() {
        super(Component.empty());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
