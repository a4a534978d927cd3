/*
 * Shows the block under the crosshair as its name beside its item icon, resizing the box width to
 * fit the name on each frame. shouldRender hides it when no non-air block is targeted. render
 * falls back to a grass block when there is no target, so the editor still has content.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Affiche le nom et une icône du bloc que le joueur regarde.
 */
public class BlockInfoHud extends HudMod {

    public BlockInfoHud() {
        super("blockinfo", "Info bloc", "Affiche le bloc que tu regardes.", Type.HUD, 100, 36);
        addStandardSettings(true);
    }

    @Override
    public boolean shouldRender(Minecraft client) {
        return client.player != null && lookedAt(client) != null;
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        BlockState state = lookedAt(client);

        ItemStack icon;
        String name;
        if (state == null) {
            icon = new ItemStack(Items.GRASS_BLOCK);
            name = icon.getHoverName().getString();
        } else {
            icon = new ItemStack(state.getBlock().asItem());
            name = state.getBlock().getName().getString();
        }

        // The width is the text plus 42 px, since the text starts at x 35. A 50 px name gives a
        // box 92 wide.
        setW(Render2D.width(name, 1f) + 42);
        drawBackground(g, editor);

        Render2D.text(g, name, 35f, 14f, fontColor(), 1f);
        // A block with no item form gives an air stack, which is empty, so only its name is drawn.
        if (!icon.isEmpty()) {
            g.item(icon, 10, 10);
        }
    }

    /**
     * Returns null when there is no level, the hit is not a block hit, or the targeted block is
     * air.
     */
    private static BlockState lookedAt(Minecraft client) {
        if (client.level == null || !(client.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockState state = client.level.getBlockState(hit.getBlockPos());
        return state.isAir() ? null : state;
    }
}
