/*
 * Hooks the mod's HUD drawing into the Fabric HUD element registry. One element appended last
 * draws every enabled HudMod, and the vanilla boss bar and scoreboard elements are wrapped so
 * their matching mods can move and scale them. Every draw path first clamps the mod into the
 * screen, then pushes a pose matrix, translates to the mod's position, scales by its size, and
 * pops the matrix in a finally block. A render error logs the error and switches that mod off
 * through fail. While the HUD editor screen is open, none of these paths draw the mod-controlled
 * elements.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.BossbarHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.ScoreboardHud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Dispatch du rendu des {@link HudMod} et enveloppe des éléments vanilla
 * (barre de boss, scoreboard) déplaçables depuis l'éditeur.
 */
public final class HudRenderer {

    private HudRenderer() {}

    public static void register() {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("pala", "spc_hud"),
                HudRenderer::renderAll);

        // Each replacement receives the vanilla renderer as original; returning without calling it
        // hides the vanilla element for that frame.
        HudElementRegistry.replaceElement(VanillaHudElements.BOSS_BAR, original -> (g, partialTick) -> {
            Minecraft client = Minecraft.getInstance();
            BossbarHud mod = find(BossbarHud.class);
            if (mod != null && mod.isToggled()) {
                if (inEditor(client)) {
                    // While the editor is open, neither the moved bar nor the vanilla one is drawn
                    // here.
                    return;
                }
                clamp(mod, g.guiWidth(), g.guiHeight());
                g.pose().pushMatrix();
                try {
                    g.pose().translate(mod.getX(), mod.getY());
                    g.pose().scale(mod.getSize(), mod.getSize());
                    // Vanilla draws the 182-wide bar at guiWidth / 2 - 91, and this shift cancels
                    // that offset so the bar's left edge lands on the mod's origin. For example, a
                    // GUI width of 480 gives a vanilla x of 149, so the bar is moved by -149 in
                    // unscaled units.
                    g.pose().translate(-(g.guiWidth() / 2f - 91f), 0);
                    original.extractRenderState(g, partialTick);
                } catch (Throwable t) {
                    // Once fail switches the mod off, the next frame takes the else branch and
                    // draws the plain vanilla bar.
                    fail(mod, t);
                } finally {
                    g.pose().popMatrix();
                }
            } else {
                original.extractRenderState(g, partialTick);
            }
        });

        HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, original -> (g, partialTick) -> {
            Minecraft client = Minecraft.getInstance();
            ScoreboardHud mod = find(ScoreboardHud.class);
            if (mod != null && mod.isToggled()) {
                // When the mod is on, the original scoreboard is never called: the mod's own
                // render replaces it, or nothing is drawn in the editor.
                if (!inEditor(client)) {
                    clamp(mod, g.guiWidth(), g.guiHeight());
                    draw(g, client, mod, false);
                }
            } else {
                original.extractRenderState(g, partialTick);
            }
        });
    }

    private static boolean inEditor(Minecraft client) {
        return client.gui.screen() instanceof HudEditorScreen;
    }

    /**
     * Returns the first registered HUD mod of the given class, or null if the registry is not
     * ready or has none.
     */
    private static <T extends HudMod> T find(Class<T> type) {
        if (LanraRioClient.mods() == null) return null;
        for (HudMod h : LanraRioClient.mods().getHudMods()) {
            if (type.isInstance(h)) return type.cast(h);
        }
        return null;
    }

    private static void renderAll(GuiGraphicsExtractor g, DeltaTracker tick) {
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn without a player, while the editor is open, or before the mod registry
        // exists.
        if (client.player == null || inEditor(client) || LanraRioClient.mods() == null) return;

        for (HudMod hud : LanraRioClient.mods().getHudMods()) {
            // shouldRender lets a mod opt out; BossbarHud always returns false, so it is drawn
            // only through the boss bar wrapper above.
            if (!hud.isToggled() || !hud.shouldRender(client)) continue;
            clamp(hud, g.guiWidth(), g.guiHeight());
            draw(g, client, hud, false);
        }
    }

    /** Garde le HUD dans la zone écran. */
    public static void clamp(HudMod hud, int screenW, int screenH) {
        // ensurePlaced runs first so that a mod with no position gets one before its bounds are
        // checked.
        hud.ensurePlaced(screenW, screenH);
        // Bounds use the scaled size, truncated to int. With w 60, size 1.5 and a screen 480 wide,
        // the highest X is 390, so X 420 becomes 390 and -5 becomes 0. A box wider than the screen
        // is pinned to 0.
        int w = (int) (hud.getW() * hud.getSize());
        int h = (int) (hud.getH() * hud.getSize());
        hud.setX(Math.max(0, Math.min(hud.getX(), screenW - w)));
        hud.setY(Math.max(0, Math.min(hud.getY(), screenH - h)));
    }

    public static void draw(GuiGraphicsExtractor g, Minecraft client, HudMod hud, boolean editor) {
        g.pose().pushMatrix();
        try {
            g.pose().translate(hud.getX(), hud.getY());
            g.pose().scale(hud.getSize(), hud.getSize());
            // The editor flag is passed straight to render; renderAll and the scoreboard wrapper
            // always pass false.
            hud.render(g, client, editor);
        } catch (Throwable t) {
            fail(hud, t);
        } finally {
            // Popping in finally keeps pushes and pops balanced even when render throws, so later
            // HUD elements are not drawn under this mod's transform.
            g.pose().popMatrix();
        }
    }

    private static void fail(HudMod hud, Throwable t) {
        LanraRioClient.LOGGER.error("HUD {} désactivé après une erreur de rendu", hud.getId(), t);
        hud.setToggled(false);
    }
}
