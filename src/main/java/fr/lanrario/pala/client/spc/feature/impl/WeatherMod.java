package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

/**
 * Change la météo affichée, purement côté client : on ne fournit que des
 * niveaux de pluie/tonnerre de remplacement. Dès que le mod est désactivé,
 * les getters rendent la main à la météo réelle.
 *
 * <p>Les getters passent par {@link #mode()}, qui avale les erreurs : ils ne
 * lèvent jamais.
 */
public class WeatherMod extends Mod {
    public static final String MODE = "Météo";
    public static final String CLEAR = "Clair";
    public static final String RAIN = "Pluie";
    public static final String THUNDER = "Orage";

    private static WeatherMod instance;

    public WeatherMod() {
        super("weather_changer", "Météo", "Change la météo affichée (côté client uniquement).", Type.VISUAL);
        addSetting(Setting.mode(MODE, CLEAR, RAIN, THUNDER));
        instance = this;
    }

    /** Mode courant, ou {@code null} si le mod est éteint (ou sur erreur). */
    private static String mode() {
        try {
            // Any RuntimeException maps to null, so callers fall back to the real weather.
            return instance != null && instance.isToggled() ? instance.getSetting(MODE).getCurrentMode() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Niveau de pluie à appliquer, ou un nombre négatif = pas d'override. */
    public static float rainLevel() {
        String mode = mode();
        // -1 is never a real level; it tells the caller to keep the world's value.
        if (mode == null) return -1f;
        // Rain and thunder both mean full rain; only clear removes it.
        return CLEAR.equals(mode) ? 0f : 1f;
    }

    /** Niveau de tonnerre à appliquer, ou -1 = pas d'override. */
    public static float thunderLevel() {
        String mode = mode();
        if (mode == null) return -1f;
        // Thunder is 1 only in thunder mode; clear and rain both set it to 0.
        return THUNDER.equals(mode) ? 1f : 0f;
    }
}
