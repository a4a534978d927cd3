package fr.lanrario.pala.ironchest.client;

import fr.lanrario.pala.ironchest.IronChestMenu;
import fr.lanrario.pala.ironchest.IronChestType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Container screen of an iron-chest tier. The panel size and the texture come from the menu's
 * {@link IronChestType}; the menu already places the slots.
 */
public class IronChestScreen extends AbstractContainerScreen<IronChestMenu> {

    private final Identifier texture;

    public IronChestScreen(IronChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, menu.type().guiWidth, menu.type().guiHeight);
        IronChestType type = menu.type();
        // Several tiers share a sheet: crystal and obsidian use the diamond one.
        this.texture = Identifier.fromNamespaceAndPath("pala", "textures/gui/container/" + type.gui + "_container.png");
        // The player inventory is centred: 9 columns of 18 px in the panel width, for example x =
        // 12 in the 184 px panels. Its label keeps the default height above it.
        this.inventoryLabelX = (imageWidth - 162) / 2 + 1;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Every sheet is 256x256, with the panel in its top-left corner.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }
}
