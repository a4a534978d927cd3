/*
 * Provides a placeholder widget that lets the player place server notifications and choose whether
 * they appear as a popup or in chat. shouldRender always returns false, so the normal HUD pass
 * skips it, and render only paints a fixed sample notification.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class NotificationsHud extends HudMod {

    public static final String ID = "pala_notifications";
    public static final String DISPLAY = "Affichage";
    public static final String POPUP = "Popup";
    public static final String CHAT = "Tchat";

    public NotificationsHud() {
        super(ID, "Notifications Pala", "Position des notifications du serveur (récompenses, métiers…).",
                Type.HUD, 160, 26);
        addSetting(Setting.mode(DISPLAY, POPUP, CHAT));
        setToggled(true);
    }

    /**
     * True only when the display setting exists and is set to the chat option. A missing setting
     * is treated as popup.
     */
    public boolean inChat() {
        final Setting s = getSetting(DISPLAY);
        return s != null && CHAT.equals(s.getCurrentMode());
    }

    @Override
    public boolean hasOwnDefaultPosition() {
        return true;
    }

    @Override
    protected int[] defaultPosition(final int screenW, final int screenH) {
        // Places the widget in the top-right corner with an 8 px margin. On a 480 px wide screen
        // with a width of 160, x is 312.
        return new int[] {
                screenW - 8 - getW(),
                8
        };
    }

    @Override
    public boolean shouldRender(final Minecraft mc) {
        return false;
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        // Draws a dark translucent panel with a 2 px orange strip on the left. The § codes colour
        // the text gold, white and gray.
        Render2D.rect(g, 0, 0, getW(), getH(), 0xC0101418);
        Render2D.rect(g, 0, 0, 2, getH(), 0xFFF0B030);
        Render2D.text(g, "§6[Pala] §fNotification", 8, 4, -1, 1f);
        Render2D.text(g, "§7Exemple de message", 8, 14, -1, 1f);
    }
}
