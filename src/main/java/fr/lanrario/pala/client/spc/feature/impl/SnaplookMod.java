/*
 * Holding the bound key switches the camera to third-person-back on the tick the key goes down,
 * saving the previous camera type. Releasing it restores that view, and disabling the mod restores
 * it too if the view is still switched.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.util.KeyUtil;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * Snaplook : tenir une touche passe ta vue en 3e personne, relâcher
 * remet la vue précédente. La bascule est purement locale (option caméra).
 */
public class SnaplookMod extends Mod {
    public static final String KEY = "Touche";

    private boolean active;
    /**
     * Camera type saved when the switch starts; null whenever no switch is active.
     */
    private CameraType previous;

    public SnaplookMod() {
        super("snaplook", "Snaplook", "Passe en vue à la 3e personne en tenant une touche.", Type.MECHANIC);
        addSetting(Setting.keybind(KEY, 25));
    }

    @Override
    public void onTick(Minecraft mc) {
        boolean down = mc.player != null && KeyUtil.isDownInGame(getSetting(KEY));
        if (down && !active) {
            previous = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            active = true;
        } else if (!down && active && mc.gui.screen() == null) {
            stop(mc);
        }
    }

    @Override
    public void onDisable() {
        if (active) stop(Minecraft.getInstance());
    }

    private void stop(Minecraft mc) {
        active = false;
        // Falls back to first person when no saved camera type is available.
        mc.options.setCameraType(previous == null ? CameraType.FIRST_PERSON : previous);
        previous = null;
    }
}
