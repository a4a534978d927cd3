// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A button drawn as bare text (the title screen's copyright line). */
public class PlainTextButton extends Button {
    public PlainTextButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(net.minecraft.client.Minecraft.getInstance().font, getMessage(), getX(), getY(), 0xFFFFFFFF);
    }
}
