package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.PrimedTnt;

/**
 * Affiche le temps restant avant l'explosion des TNT, au-dessus d'elles.
 */
public class TntTimerMod extends Mod {
    public static final String DISTANCE = "Distance (blocs)";

    public static final String DECIMAL = "Dixièmes de seconde";

    /** Au-dessus de ce temps on reste vert. */
    private static final float GREEN_TICKS = 80f;

    private static TntTimerMod instance;

    public TntTimerMod() {
        super("tnt_timer", "Minuteur de TNT",
                "Affiche le temps restant avant l'explosion des TNT.", Type.VISUAL);
        addSetting(Setting.slider(DISTANCE, 128f, 32f));
        addSetting(Setting.checkBox(DECIMAL, true));
        // Activé par défaut.
        setToggled(true);
        instance = this;
    }

    public static TntTimerMod get() {
        return instance;
    }

    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    /**
     * Texte au-dessus de la TNT, ou {@code null} si elle est masquée (hors
     * portée, invisible).
     */
    public Component label(PrimedTnt tnt, double distanceSq, float partialTick) {
        // The range is never below one block, so a slider at zero still gives a positive limit.
        double max = Math.max(1.0, getSetting(DISTANCE).getCurrentNumber());
        // Distances are compared squared to skip a square root; a 32-block range hides TNT beyond
        // distanceSq 1024.
        if (distanceSq > max * max || tnt.isInvisible()) {
            return null;
        }

        // Subtracting partialTick smooths the countdown between ticks; the clamp keeps the time
        // from going negative.
        float ticks = Math.max(0f, tnt.getFuse() - partialTick);
        // For example, 46 ticks give 2.3 s, which shows as "2.3 s" or, without tenths, "3 s".
        float seconds = ticks / 20f;

        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
        String text = getSetting(DECIMAL).isCheckToggled()
                ? String.format(Locale.ROOT, "%.1f s", seconds)
                : ((int) Math.ceil(seconds)) + " s";

        // Vert quand l'explosion est loin, puis jaune/orange, rouge quand elle
        // est imminente : teinte 1/3 (vert) vers 0 (rouge), pleine saturation
        // et pleine luminosité.
        float hue = Math.min(1f, ticks / GREEN_TICKS) / 3f;
        // Alpha is masked off, leaving RGB only; for example, 40 ticks give hue 1/6, which is
        // yellow.
        int color = Color.HSBtoRGB(hue, 1f, 1f) & 0x00FFFFFF;
        return Component.literal(text).withStyle(s -> s.withColor(color));
    }
}
