package fr.lanrario.pala.client.sp.gui;

import fr.lanrario.pala.client.sp.SpTextures;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Bouton « vanilla » à icône.
 *
 * <p>Le fond est dessiné comme un bouton normal (via {@link #extractDefaultSprite}),
 * puis l'icône <b>16×16</b> est blittée, teintée en blanc. Sans libellé, l'icône est
 * centrée (ou, à défaut d'icône, la première lettre du message) ; avec libellé,
 * icône et texte sont centrés ensemble. L'icône vient de {@link SpTextures}.
 */
public class VanillaIconButton extends AbstractButton {

    /** Taille de l'icône blittée dans le bouton. */
    private static final int ICON_SIZE = 16;
    private static final int ICON_GAP = 5;

    private final Identifier texture;
    private final boolean showLabel;
    private final Runnable action;

    public VanillaIconButton(int x, int y, int width, int height, Component message,
            Identifier texture, boolean showLabel, Runnable action) {
        super(x, y, width, height, message);
        this.texture = texture;
        this.showLabel = showLabel;
        this.action = action;
        // Registered with false here. hasIcon is read again on every draw, so an icon that is not
        // registered falls back to the letter or to text only.
        SpTextures.register(texture, false);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // 1) Texture vanilla de l'état (normal / survol / désactivé).
        extractDefaultSprite(g);
        boolean hasIcon = SpTextures.isRegistered(texture);
        Font font = Minecraft.getInstance().font;
        String label = getMessage().getString();
        if (!showLabel) {
            if (hasIcon) {
                g.blit(RenderPipelines.GUI_TEXTURED, texture, getX() + (getWidth() - ICON_SIZE) / 2,
                        getY() + (getHeight() - ICON_SIZE) / 2, 0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE,
                        ICON_SIZE, 0xFFFFFFFF);
            } else {
                // An empty label shows "?". Otherwise only the first UTF-16 char is drawn.
                String letter = label.isEmpty() ? "?" : label.substring(0, 1);
                g.text(font, letter, getX() + (getWidth() - font.width(letter)) / 2,
                        getY() + (getHeight() - 8) / 2, 0xFFFFFFFF, true);
            }
            return;
        }
        // 2) Icône 16×16 (si connue) + texte, centrés ensemble.
        int textWidth = font.width(label);
        // Example: label width 40 with an icon gives 16 + 5 + 40 = 61. In a 100 px button, startX
        // = x + 19 and the text starts at x + 40.
        int groupWidth = (hasIcon ? ICON_SIZE + ICON_GAP : 0) + textWidth;
        // If the group is wider than the button, startX falls left of getX() and the content
        // overflows on both sides.
        int startX = getX() + (getWidth() - groupWidth) / 2;
        if (hasIcon) {
            g.blit(RenderPipelines.GUI_TEXTURED, texture, startX, getY() + (getHeight() - ICON_SIZE) / 2,
                    0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, 0xFFFFFFFF);
            startX += ICON_SIZE + ICON_GAP;
        }
        g.text(font, label, startX, getY() + (getHeight() - 9) / 2, 0xFFFFFFFF, true);
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
