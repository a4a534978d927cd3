package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Type;

/** Supprime le tremblement de caméra quand le joueur prend un coup. */
public class NoHurtCamMod extends Mod {

    private static NoHurtCamMod instance;

    public NoHurtCamMod() {
        super("nohurtcam", "NoHurtCam",
                "Supprime le tremblement de caméra quand tu prends des dégâts.", Type.VISUAL);
        instance = this;
    }

    /** true si le tremblement doit être supprimé. */
    public static boolean active() {
        return instance != null && instance.isToggled();
    }
}
