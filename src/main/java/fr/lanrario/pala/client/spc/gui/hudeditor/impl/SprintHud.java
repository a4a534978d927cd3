/*
 * Adds a HUD module that passes the sprint key mapping and a configurable key to a ToggleKey on
 * each start tick, and reports its state as text. The ToggleKey keeps its state across ticks, and
 * disabling the module resets the sprint mapping through that same object. The text is hidden when
 * its checkbox is off.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.feature.impl.ToggleKey;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Toggle Sprint transformé en HUD sélectionnable. */
public class SprintHud extends HudMod {

    public static final String KEY = "Touche";
    public static final String SHOW_HUD = "Afficher le HUD";

    private final ToggleKey toggle = new ToggleKey();

    public SprintHud() {
        super("togglesprint", "ToggleSprint",
                "Bascule le sprint au lieu de tenir la touche.",
                Type.MECHANIC, 80, 20);
        addSetting(Setting.keybind(KEY, 224));
        addSetting(Setting.checkBox(SHOW_HUD, true));
        addStandardSettings(true);
    }

    @Override
    public void onStartTick(Minecraft mc) {
        // The key is read from the settings on every tick, so a rebind applies from the next tick.
        toggle.tick(mc, mc.options.keySprint, getSetting(KEY).getKey());
    }

    @Override
    public void onDisable() {
        Minecraft mc = Minecraft.getInstance();
        // No reset happens if the client or its options do not exist yet.
        if (mc != null && mc.options != null) toggle.reset(mc.options.keySprint);
    }

    @Override
    public boolean shouldRender(Minecraft mc) {
        // The base visibility check and the checkbox must both pass.
        return super.shouldRender(mc) && isChecked(SHOW_HUD);
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft mc, boolean editor) {
        String state;
        // Locked wins over the player's real sprint state, and with no player the text shows
        // inactive.
        if (toggle.isLocked()) state = "verrouillé";
        else state = (mc.player != null && mc.player.isSprinting()) ? "actif" : "inactif";
        drawCenteredLine(g, "Sprint : " + state, editor);
    }

    @Override
    protected int getMinWidth() { return 80; }
}
