/*
 * Turns sneaking into a toggle and shows its state. At the start of each client tick, the sneak
 * key mapping and the configured key are passed to a ToggleKey, which holds the toggle state.
 * Disabling the module resets the sneak mapping through that same object, and the label reads its
 * state.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.feature.impl.ToggleKey;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class SneakHud extends HudMod {

    public static final String KEY = "Touche";
    public static final String SHOW_HUD = "Afficher le HUD";
    private final ToggleKey toggle = new ToggleKey();

    public SneakHud() {
        super("togglesneak", "ToggleSneak", "Bascule l'accroupissement au lieu de tenir la touche.",
                Type.MECHANIC, 80, 20);
        addSetting(Setting.keybind(KEY, 225));
        addSetting(Setting.checkBox(SHOW_HUD, true));
        addStandardSettings(true);
    }

    @Override
    public void onStartTick(final Minecraft mc) {
        // getSetting(KEY) is dereferenced directly, so it relies on the constructor having added
        // that setting.
        toggle.tick(mc, mc.options.keyShift, getSetting(KEY).getKey());
    }

    @Override
    public void onDisable() {
        final Minecraft mc = Minecraft.getInstance();
        // Guards against being disabled before the client or its options exist.
        if (mc != null && mc.options != null) {
            toggle.reset(mc.options.keyShift);
        }
    }

    @Override
    public boolean shouldRender(final Minecraft mc) {
        return super.shouldRender(mc) && isChecked(SHOW_HUD);
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        // The locked state takes priority; otherwise the label follows whether the player is
        // actually sneaking.
        final String state = toggle.isLocked()
                ? "verrouillé"
                : (mc.player != null && mc.player.isShiftKeyDown() ? "actif" : "inactif");
        drawCenteredLine(g, "Accroupi : " + state, editMode);
    }

    @Override
    protected int getMinWidth() {
        return 80;
    }
}
