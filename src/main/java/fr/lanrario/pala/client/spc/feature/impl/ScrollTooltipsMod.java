package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Type;

import org.joml.Vector2i;
import org.joml.Vector2ic;

/**
 * Fait défiler à la molette les infobulles trop longues pour tenir à l'écran.
 * Quand l'infobulle dépasse, un décalage est ajouté à sa position ; la molette
 * le fait défiler tant que l'infobulle est affichée.
 */
public class ScrollTooltipsMod extends Mod {
    private static final int STEP = 12;           // px par cran de molette
    private static final long FORGET_MS = 250;    // après ce délai, on "oublie" l'infobulle

    private static ScrollTooltipsMod instance;

    private float offset;
    private int maxOffset;
    private long lastTall; // dernier rendu d'une infobulle trop haute

    public ScrollTooltipsMod() {
        super("scrolltooltips", "ScrollTooltips",
                "Fait défiler à la molette les infobulles qui dépassent de l'écran.", Type.TWEAKS);
        instance = this;
    }

    /** Décale l'infobulle quand elle dépasse en haut. */
    public static Vector2ic adjust(Vector2ic pos, int h, int screenH) {
        ScrollTooltipsMod m = instance;
        // Only tooltips taller than the screen minus an 8 px margin get an offset; in every other
        // case the position is returned unchanged.
        if (m == null || !m.isToggled() || h + 8 <= screenH) return pos;
        try {
            // max is how far the top edge sits above y = 4; for example, pos.y() = -60 gives max
            // 64.
            int max = (4 - pos.y());
            if (max <= 0) return pos; // ça ne dépasse pas en haut
            long now = System.currentTimeMillis();
            // nouvelle infobulle (ou reprise après oubli) → on repart en haut
            if (now - m.lastTall > FORGET_MS) m.offset = max;
            m.lastTall = now;
            m.maxOffset = max;
            // Clamp to [0, max], because max can shrink between frames while offset still holds a
            // value for an older, taller tooltip.
            m.offset = Math.max(0, Math.min(max, m.offset));
            return new Vector2i(pos.x(), pos.y() + Math.round(m.offset));
        } catch (Throwable t) {
            m.disableAfterError(t);
            return pos;
        }
    }

    /** True si la molette a servi à faire défiler. */
    public static boolean onScroll(double dy) {
        ScrollTooltipsMod m = instance;
        if (m == null || !m.isToggled() || dy == 0) return false;
        // The wheel is only used while a tall tooltip was drawn within FORGET_MS; otherwise it
        // keeps its normal role.
        if (System.currentTimeMillis() - m.lastTall > FORGET_MS) return false; // pas d'infobulle haute active
        m.offset = Math.max(0, Math.min(m.maxOffset, m.offset + (dy > 0 ? STEP : -STEP)));
        return true;
    }
}
