// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    private static final Component TOO_EXPENSIVE_TEXT = Component.translatable("container.repair.expensive");

    /**
     * Unlike Minecraft's anvil screen, this one creates no rename field, so no name can be typed
     * for the output.
     */
    public AnvilScreen(AnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        titleLabelX = 60;
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        int cost = menu.getCost();
        if (cost <= 0) return;
        int color = 0xFF80FF20;
        Component line;
        if (cost >= 40 && !minecraft.player.hasInfiniteMaterials()) {
            line = TOO_EXPENSIVE_TEXT;
            color = 0xFFFF6060;
        } else if (!menu.getSlot(2).hasItem()) {
            line = null;
        } else {
            line = Component.translatable("container.repair.cost", cost);
            if (!menu.getSlot(2).mayPickup(minecraft.player)) color = 0xFFFF6060;
        }
        if (line != null) {
            int x = imageWidth - 8 - font.width(line) - 2;
            graphics.fill(x - 2, 67, imageWidth - 8, 79, 0x4F000000);
            graphics.text(font, line, x, 69, color);
        }
    }
}
