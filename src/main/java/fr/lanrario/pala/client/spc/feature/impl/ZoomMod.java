package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.util.KeyUtil;

import net.minecraft.client.Minecraft;

/**
 * Zoom : une touche maintenue réduit le champ de vision, la molette ajuste
 * le zoom pendant qu'on le maintient.
 *
 * <p>On ne modifie jamais l'option "champ de vision" : le zoom se superpose
 * en multipliant le FOV, puis disparaît au relâcher.
 */
public class ZoomMod extends Mod {
    public static final String KEY = "Touche";
    public static final String AMOUNT = "Champ de vision du zoom";
    public static final String SMOOTH = "Zoom fluide";

    /** Chaque cran de molette change de ce nombre de degrés le FOV zoomé. */
    private static final int SCROLL_STEP = 5;
    private static final float MIN_FOV = 5f;

    private static ZoomMod instance;

    private boolean zooming;
    /** Décalage accumulé à la molette, en degrés (positif = plus de zoom). */
    private float scroll;
    /** Facteur de FOV courant, animé vers la cible si le zoom est fluide. */
    private float factor = 1f;
    private long lastFrame;

    public ZoomMod() {
        super("zoom", "Zoom", "Zoome dans le monde en tenant une touche (molette pour ajuster).", Type.MECHANIC);
        addSetting(Setting.keybind(KEY, 6));
        addSetting(Setting.slider(AMOUNT, 100f, 30f));
        addSetting(Setting.checkBox(SMOOTH, true));
        instance = this;
    }

    public static ZoomMod get() {
        return instance;
    }

    public static boolean isZooming() {
        return instance != null && instance.isToggled() && instance.zooming;
    }

    @Override
    public void onDisable() {
        // Reset so that turning the mod back on starts unzoomed with factor 1.
        zooming = false;
        scroll = 0f;
        factor = 1f;
    }

    /** Multiplie le FOV par le facteur de zoom (inchangé si éteint). */
    public static float applyFov(float fov) {
        ZoomMod z = instance;
        if (z == null || !z.isToggled()) return fov;
        try {
            return fov * z.updateFactor();
        } catch (Throwable t) {
            z.disableAfterError(t);
            return fov;
        }
    }

    private float updateFactor() {
        Minecraft mc = Minecraft.getInstance();
        boolean want = KeyUtil.isDownInGame(getSetting(KEY));

        // Wheel adjustments are cleared on each new press, so every zoom starts at the configured
        // FOV.
        if (want && !zooming) scroll = 0f; // neuf à chaque pression
        zooming = want;

        // The FOV option is floored at 1, so the division below never divides by zero.
        float base = Math.max(1, mc.options.fov().get());
        float target = 1f;
        if (zooming) {
            // The zoomed FOV stays between MIN_FOV and the base, so zooming never widens the view;
            // base 70, amount 30 and scroll 10 give 20 and a target of about 0.29.
            float zoomFov = Math.max(MIN_FOV, Math.min(base, getSetting(AMOUNT).getCurrentNumber() - scroll));
            target = zoomFov / base;
        }

        long now = System.nanoTime();
        // The first frame uses dt 0, and gaps over 100 ms are capped so a stall does not make the
        // animation jump.
        float dt = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1e9f);
        lastFrame = now;

        // Rapprochement vers la cible indépendant du framerate.
        if (getSetting(SMOOTH).isCheckToggled()) factor += (target - factor) * Math.min(1f, dt * 12f);
        else factor = target;
        // With smoothing, factor covers 12·dt of the remaining gap each frame, about 20 percent at
        // 60 fps; with dt 0 it does not move.
        return factor;
    }

    /** True si la molette a servi au zoom. */
    public static boolean onScroll(double dy) {
        // The wheel is only used while the zoom key is held.
        if (!isZooming() || dy == 0) return false;
        ZoomMod z = instance;
        float base = Math.max(1, Minecraft.getInstance().options.fov().get());
        float amount = z.getSetting(AMOUNT).getCurrentNumber();
        z.scroll += dy > 0 ? SCROLL_STEP : -SCROLL_STEP;
        // This keeps amount minus scroll between MIN_FOV and the base, like the clamp in
        // updateFactor; amount 30 and base 70 allow scroll from -40 to 25.
        z.scroll = Math.max(amount - base, Math.min(amount - MIN_FOV, z.scroll));
        return true;
    }
}
