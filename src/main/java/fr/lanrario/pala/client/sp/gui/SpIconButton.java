/*
 * A 20 by 20 button that shows a texture icon, inset 3 pixels, over a rounded SpStyle panel, and
 * runs the given action when pressed. The label serves as tooltip and narration, and its first
 * letter stands in for the icon while the texture cannot be drawn. The icon is registered with
 * blur on when the button is built.
 */
package fr.lanrario.pala.client.sp.gui;

import fr.lanrario.pala.client.sp.SpStyle;
import fr.lanrario.pala.client.sp.SpTextures;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpIconButton extends AbstractButton {
    public static final int SIZE = 20;
    private static final int ICON_INSET = 3;

    private final Identifier icon;
    private final Runnable action;
    private final SpDraw.Hover hover = new SpDraw.Hover();

    public SpIconButton(int x, int y, Identifier icon, String label, Runnable action) {
        super(x, y, SIZE, SIZE, Component.literal(label));
        this.icon = icon;
        this.action = action;
        setTooltip(Tooltip.create(Component.literal(label)));
        SpTextures.register(icon, true);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // t eases from 0 to 1 over about 0.2 s while the button is hovered or focused, raising the
        // fill alpha from 120 to 210 and the outline alpha from 30 to 70; a disabled button never
        // animates and uses fill alpha 60.
        float t = this.hover.update(this.active && (isHovered() || isFocused()));
        int x = getX();
        int y = getY();
        SpDraw.roundedRect(g, x, y, SIZE, SIZE,
                SpStyle.surface(this.active ? 120 + Math.round(t * 90) : 60));
        SpDraw.roundedOutline(g, x, y, SIZE, SIZE, SpStyle.reverse(30 + Math.round(t * 40)));

        int tint = this.active ? SpStyle.iconTint() : SpStyle.withAlpha(SpStyle.iconTint(), 90);
        // inner is 20 - 2 * 3 = 14, the icon's drawn size.
        int inner = SIZE - ICON_INSET * 2;
        if (!SpDraw.picture(g, this.icon, x + ICON_INSET, y + ICON_INSET, inner, inner, tint)) {
            // Fallback minimal tant que l'image n'est pas encore chargée.
            String letter = getMessage().getString().isEmpty() ? "?" : getMessage().getString().substring(0, 1);
            Font font = Minecraft.getInstance().font;
            // (SIZE - 8) / 2 = 6 centers an 8-pixel line vertically.
            g.text(font, letter, x + (SIZE - font.width(letter)) / 2, y + (SIZE - 8) / 2, tint, false);
        }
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
