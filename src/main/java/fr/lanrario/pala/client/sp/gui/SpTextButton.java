/*
 * A 150 by 20 text button over a rounded SpStyle panel that runs its action when pressed, with an
 * optional 12-pixel icon placed left of the label. The icon is registered without blur at
 * construction and drawn only once it is registered; until then the label is centered alone.
 */
package fr.lanrario.pala.client.sp.gui;

import fr.lanrario.pala.client.sp.SpStyle;
import fr.lanrario.pala.client.sp.SpTextures;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpTextButton extends AbstractButton {
    public static final int WIDTH = 150;
    public static final int HEIGHT = 20;
    private static final int ICON_SIZE = 12;
    private static final int ICON_GAP = 4;

    private final Runnable action;
    private final Identifier icon;
    private final SpDraw.Hover hover = new SpDraw.Hover();

    public SpTextButton(int x, int y, String label, Identifier icon, Runnable action) {
        super(x, y, WIDTH, HEIGHT, Component.literal(label));
        this.action = action;
        this.icon = icon;
        if (icon != null) {
            SpTextures.register(icon, false);
        }
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hover works as in SpIconButton: fill alpha goes from 120 to 210 and outline alpha from
        // 30 to 70, while a disabled button uses fill alpha 70 and the muted text color.
        float t = this.hover.update(this.active && (isHovered() || isFocused()));
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        SpDraw.roundedRect(g, x, y, w, h,
                SpStyle.surface(this.active ? 120 + Math.round(t * 90) : 70));
        SpDraw.roundedOutline(g, x, y, w, h, SpStyle.reverse(30 + Math.round(t * 40)));

        Font font = Minecraft.getInstance().font;
        String label = getMessage().getString();
        int color = this.active ? SpStyle.text() : SpStyle.mutedText();
        int textW = font.width(label);
        boolean drawIcon = this.icon != null && SpTextures.isRegistered(this.icon);
        int groupW = textW + (drawIcon ? ICON_SIZE + ICON_GAP : 0);
        // Label and icon are centered as one group. Example: a 60-pixel label with an icon gives
        // groupW 76 and startX = x + 37, so the icon sits at x + 37 and the text at x + 53.
        int startX = x + (w - groupW) / 2;

        if (drawIcon) {
            // The icon is drawn untinted at full alpha, even on a disabled button, and its
            // vertical offset is (20 - 12) / 2 = 4.
            SpDraw.picture(g, this.icon, startX, y + (h - ICON_SIZE) / 2, ICON_SIZE, ICON_SIZE, 0xFFFFFFFF);
            startX += ICON_SIZE + ICON_GAP;
        }
        g.text(font, label, startX, y + (h - 8) / 2, color, false);
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
