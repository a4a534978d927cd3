/*
 * Shows the seconds left in combat read from PalaHud, visible only while that count is above zero,
 * and switches itself on when created.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.PalaHud;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Affiche le temps restant en mode combat.
 */
public class CombatHud extends HudMod {

    public CombatHud() {
        super("pala_combat", "Combat", "Temps restant en combat (déconnexion interdite).", Type.HUD, 80, 20);
        addStandardSettings(true);
        setToggled(true); // Activé par défaut.
    }

    @Override
    public boolean shouldRender(Minecraft client) {
        return client.player != null && PalaHud.combatSecondsLeft() > 0;
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        // In the editor with no combat running, a sample value of 12 is shown so the box has
        // content. §c and §f are formatting codes that switch the text color.
        int fight = editor && PalaHud.combatSecondsLeft() <= 0 ? 12 : PalaHud.combatSecondsLeft();
        drawCenteredLine(g, "§cCombat §f" + fight + " s", editor);
    }

    @Override
    protected int getMinWidth() { return 80; }
}
