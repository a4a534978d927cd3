package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.util.KeyUtil;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * Freelook Palacouple : tenir une touche pour regarder à 360° autour du joueur
 * en passant en 3e personne tant que la touche est enfoncée.
 */
public class FreelookMod extends Mod {

    public static final String KEY = "Touche";

    private static FreelookMod instance;

    private boolean active;
    private float yaw;
    private float pitch;
    private CameraType previous;

    public FreelookMod() {
        super("freelook", "Freelook",
                "Regarde à 360° autour de ton joueur en tenant une touche.", Type.MECHANIC);
        addSetting(Setting.keybind(KEY, 21));
        instance = this;
    }

    /** true tant que la vue libre est en cours. */
    public static boolean isActive() {
        return instance != null && instance.isToggled() && instance.active;
    }

    public static float yaw() {
        return instance.yaw;
    }

    public static float pitch() {
        return instance.pitch;
    }

    /** Oriente la caméra libre à partir du déplacement de la souris. */
    public static void turn(double dx, double dy) {
        FreelookMod f = instance;
        f.yaw += (float) dx * 0.15F;
        f.pitch = Math.max(-90F, Math.min(90F, f.pitch + (float) dy * 0.15F));
    }

    @Override
    public void onTick(Minecraft mc) {
        boolean down = mc.player != null && KeyUtil.isDownInGame(getSetting(KEY));
        if (down && !active) {
            yaw = mc.player.getYRot();
            pitch = mc.player.getXRot();
            previous = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            active = true;
        } else if (!down && active && mc.gui.screen() == null) {
            stop(mc);
        }
    }

    @Override
    public void onDisable() {
        if (active) {
            stop(Minecraft.getInstance());
        }
    }

    private void stop(Minecraft mc) {
        active = false;
        // On remet la caméra d'origine.
        mc.options.setCameraType(previous == null ? CameraType.FIRST_PERSON : previous);
        previous = null;
    }
}
