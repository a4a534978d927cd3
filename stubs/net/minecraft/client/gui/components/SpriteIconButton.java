// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A square button showing a sprite; its message is only the tooltip/narration text. */
public class SpriteIconButton extends Button {
    public SpriteIconButton(int width, int height, Component message, Identifier sprite, OnPress onPress) {
        super(0, 0, width, height, message, onPress);
        setTooltip(Tooltip.create(message));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(graphics);
    }
}
