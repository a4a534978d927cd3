package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

/**
 * TimeChanger : ne change l'heure du monde QUE visuellement et pour toi.
 * Applique une transformation affine au temps du jour (décalage + vitesse).
 */
public class TimeChangerMod extends Mod {
    public static final String OFFSET = "Décalage";
    public static final String SPEED = "Vitesse";

    private static TimeChangerMod instance;

    public TimeChangerMod() {
        super("timechanger", "TimeChanger", "Change l'heure du monde, visuellement et pour toi seul.", Type.VISUAL);
        addSetting(Setting.slider(OFFSET, 24000f, 0f));
        addSetting(Setting.slider(SPEED, 50f, 1f));
        instance = this;
    }

    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    /**
     * Transformation affine du temps du jour.
     */
    public static long transform(long ticks) {
        // Call only when active() is true, because the catch block also uses m.
        TimeChangerMod m = instance;
        try {
            // For example, speed 2 and offset 6000 turn tick 1000 into 8000; the cast drops any
            // fraction toward zero.
            return (long) ((double) ticks * m.getSetting(SPEED).getCurrentNumber() + m.getSetting(OFFSET).getCurrentNumber());
        } catch (Throwable t) {
            m.disableAfterError(t);
            return ticks;
        }
    }
}
