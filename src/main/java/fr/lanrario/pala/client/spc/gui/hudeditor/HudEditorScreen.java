/*
 * Runs a screen for arranging HUD overlays over the live game. Each frame, extractRenderState
 * animates the centred logo and the "Ouvrir les mods" button, then for every enabled HUD moves it
 * with the cursor if it is being dragged, clamps it, draws it, outlines it when hovered or
 * dragged, and snaps it to the other HUDs when snapping is on. Mouse handlers start a drag, scale
 * a HUD, or toggle the shared theme and snapping flags in Style. The dragging state lives in each
 * HudMod, and the configuration is saved when the screen is removed.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.config.ClientConfig;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;
import fr.lanrario.pala.client.spc.util.Animate;
import fr.lanrario.pala.client.spc.util.Easing;
import fr.lanrario.pala.client.spc.util.InputCompat;
import fr.lanrario.pala.client.spc.util.MathUtil;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The HUD-editor screen.
 *
 * <ul>
 *   <li>centred, animated client logo and an "Ouvrir les mods" button (opens the
 *       {@link ModMenuScreen});</li>
 *   <li>an interactive preview of every enabled HUD, drag/scroll adjustable with
 *       magnetic alignment against the other HUDs;</li>
 *   <li>a bottom-left button toggling the light/dark theme ({@code dark.png} /
 *       {@code light.png}) and a button next to it toggling HUD snapping
 *       ({@code grid.png} / {@code nogrid.png}).</li>
 * </ul>
 */
public class HudEditorScreen extends Screen {

    /** Magnetic distance, in pixels, between a dragged HUD and a snap target. */
    private static final int SNAP_RANGE = 5;

    /**
     * Screen that was open before the editor; onClose returns to it and it is handed on to
     * ModMenuScreen.
     */
    private final Screen parent;

    /**
     * Logo offset from 0 to 70 px, subtracted from the logo's y so the text rises into the clip
     * area.
     */
    private final Animate animateLogo = new Animate()
            .setEase(Easing.CUBIC_OUT)
            .setMin(0)
            .setMax(70)
            .setSpeed(100);
    /**
     * Height from 0 to 50 px by which the snapping button rises above the bottom edge.
     */
    private final Animate animateSnapping = new Animate()
            .setEase(Easing.CUBIC_OUT)
            .setMin(0)
            .setMax(50)
            .setSpeed(100);
    /**
     * Hover highlight from 0 to 25, added to a base alpha of 30, so the button background goes
     * from alpha 30 to 55.
     */
    private final Animate animateButton = new Animate()
            .setEase(Easing.LINEAR)
            .setMin(0)
            .setMax(25)
            .setSpeed(200);

    public HudEditorScreen(Screen parent) {
        super(Component.literal(Style.CLIENT_NAME + " — HUD"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Re-trigger the logo entrance each time the screen is opened.
        animateLogo.reset();
        // init runs on each open and on resize, so both entrance animations replay from 0.
        animateSnapping.reset();
    }

    /** Enabled HUD mods. */
    private List<HudMod> activeHuds() {
        List<HudMod> list = LanraRioClient.mods().getHudMods();
        // Keeps only toggled HUDs, so the preview, hit tests and snap targets all ignore disabled
        // ones.
        list.removeIf(h -> !h.isToggled());
        return list;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Darkens the whole screen so the HUD previews stand out.
        Render2D.rect(g, 0, 0, this.width, this.height, 0x70000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int accent = Style.accent();

        // Slide the logo up from its hidden position into view.
        this.animateLogo.update();
        // Clip band from height/2-78 to height/2-5. With height 240 the logo starts at y=160,
        // below the band and hidden, and settles at y=90 once the value reaches 70.
        Render2D.scissor(g, 0, this.height / 2 - 78, this.width, 73);
        try {
            Render2D.centered(g, Style.CLIENT_NAME, this.width / 2F,
                    this.height / 2F - 30F + 70F - this.animateLogo.getValueI(), accent, Render2D.TITLE);
        } finally {
            Render2D.endScissor(g);
        }

        // "Ouvrir les mods" button.
        boolean overOpen = MathUtil.withinBox(this.width / 2 - 50, this.height / 2 - 6, 100, 20, mouseX, mouseY);
        // Reversed while the cursor is off the button, so the highlight fades back out after
        // hovering.
        this.animateButton.setReversed(!overOpen).update();
        Render2D.roundedRect(g, this.width / 2 - 50, this.height / 2 - 6, 100, 20, 2,
                Style.getColor(this.animateButton.getValueI() + 30), Style.rounded(0));
        Render2D.centered(g, "Ouvrir les mods", this.width / 2F, this.height / 2F, accent, Render2D.NORMAL);

        // Draggable HUD preview.
        for (HudMod hud : activeHuds()) {
            // Steps are ordered: move with the cursor, clamp, then draw, so the preview shows the
            // clamped position.
            hud.updatePosition(mouseX, mouseY);
            HudRenderer.clamp(hud, width, height);
            HudRenderer.draw(g, this.minecraft, hud, true);

            if (hud.withinMod(mouseX, mouseY) || hud.isDragging()) {
                // The outline and hit box use the footprint scaled by size; the 3 px margin keeps
                // the outline off the content.
                int w = (int) (hud.getW() * hud.getSize());
                int h = (int) (hud.getH() * hud.getSize());
                Render2D.outline(g, hud.getX() - 3, hud.getY() - 3, w + 6, h + 6, 1, 0xFF_FFFFFF);
                String sizeText = "Taille : " + MathUtil.round(hud.getSize(), 1);
                Render2D.centered(g, sizeText, hud.getX() + w / 2F, hud.getY() + h + 6, 0xFF_FFFFFF, Render2D.NORMAL);
            }
            if (hud.isDragging() && Style.isSnapping()) {
                // Runs after the draw. updatePosition recomputes x/y from the cursor on the next
                // frame, so the snapped coordinate only remains once the drag ends.
                snap(g, hud);
            }
        }

        // Bottom-left: light/dark theme toggle.
        this.animateSnapping.update();
        // Theme toggle; its click area in mouseClicked is this same 40x40 box.
        Render2D.roundedRect(g, 10, this.height - 50, 40, 40, 2, Style.getColor(40), Style.rounded(0));
        Render2D.picture(g, 15, this.height - 45, 30, 30, accent, Style.isDarkMode() ? "icon/dark.png" : "icon/light.png");

        // Next to it: HUD snapping toggle (slides in with the snapping animation).
        Render2D.roundedRect(g, 60, this.height - this.animateSnapping.getValueI(), 40, 40, 2,
                Style.getColor(40), Style.rounded(0));
        // The icon sits 5 px inside the sliding background. The click box stays fixed at
        // height-50, even while the animation is still rising.
        Render2D.picture(g, 65, this.height + 5 - this.animateSnapping.getValueI(), 30, 30, accent,
                Style.isSnapping() ? "icon/grid.png" : "icon/nogrid.png");
    }

    /** Magnetically aligns {@code hud} with any other active HUD it gets close to. */
    private void snap(GuiGraphicsExtractor g, HudMod hud) {
        // Edges are compared using sizes scaled by the user size, matching what is drawn.
        final float hw = hud.getW() * hud.getSize();
        final float hh = hud.getH() * hud.getSize();

        for (HudMod other : activeHuds()) {
            if (other == hud) continue;
            final float ow = other.getW() * other.getSize();
            final float oh = other.getH() * other.getSize();

            // The eight tests run in order and the first match wins: x edges first (left-left,
            // right-right, right-to-left, left-to-right), then y edges. So one other HUD can align
            // only one axis per frame.
            SnapPosition sp = new SnapPosition();
            if (MathUtil.withinBoundsRange(hud.getX(), other.getX(), SNAP_RANGE)) {
                sp.setAll(other.getX(), other.getX(), false);
            } else if (MathUtil.withinBoundsRange(hud.getX() + hw, other.getX() + ow, SNAP_RANGE)) {
                sp.setAll(other.getX() + ow, other.getX() + ow - hw, false);
            } else if (MathUtil.withinBoundsRange(hud.getX() + hw, other.getX(), SNAP_RANGE)) {
                // Example: hud at x=96 with scaled width 40 has its right edge at 136. If 136 is
                // within SNAP_RANGE of other.x=140, the guide is drawn at 140 and the hud moves to
                // 140-40=100.
                sp.setAll(other.getX(), other.getX() - hw, false);
            } else if (MathUtil.withinBoundsRange(hud.getX(), other.getX() + ow, SNAP_RANGE)) {
                sp.setAll(other.getX() + ow, other.getX() + ow, false);
            } else if (MathUtil.withinBoundsRange(hud.getY(), other.getY(), SNAP_RANGE)) {
                sp.setAll(other.getY(), other.getY(), true);
            } else if (MathUtil.withinBoundsRange(hud.getY() + hh, other.getY() + oh, SNAP_RANGE)) {
                sp.setAll(other.getY() + oh, other.getY() + oh - hh, true);
            } else if (MathUtil.withinBoundsRange(hud.getY() + hh, other.getY(), SNAP_RANGE)) {
                sp.setAll(other.getY(), other.getY() - hh, true);
            } else if (MathUtil.withinBoundsRange(hud.getY(), other.getY() + oh, SNAP_RANGE)) {
                sp.setAll(other.getY() + oh, other.getY() + oh, true);
            } else {
                sp.setSnapping(false);
            }

            // Every other HUD is checked in turn, so a later match overwrites the position set by
            // an earlier one.
            if (sp.isSnapping()) {
                if (!sp.isHorizontal()) {
                    // The guide line is drawn at the matched edge (getGuidePos), while the HUD moves
                    // to getTargetPos. Float positions are truncated.
                    Render2D.rect(g, (int) sp.getGuidePos(), 0, 1, this.height, 0x60FFFFFF);
                    hud.setX((int) sp.getTargetPos());
                } else {
                    Render2D.rect(g, 0, (int) sp.getGuidePos(), this.width, 1, 0x60FFFFFF);
                    hud.setY((int) sp.getTargetPos());
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int mouseX = (int) event.x();
        int mouseY = (int) event.y();

        // Only the button that InputCompat maps to 0 starts a drag or triggers the buttons; other
        // buttons fall through to Screen.
        if (InputCompat.mouseButton(event.button()) == 0) {
            // Topmost (last registered) HUD first, so it takes precedence.
            List<HudMod> huds = activeHuds();
            // Searched from the last to the first, the reverse of draw order, so an overlapped HUD
            // under the cursor never steals the click.
            for (int i = huds.size() - 1; i >= 0; i--) {
                HudMod hud = huds.get(i);
                if (hud.withinMod(mouseX, mouseY)) {
                    hud.setDragging(true);
                    // Stores where the HUD was grabbed, so updatePosition keeps that point under
                    // the cursor instead of jumping its corner to it.
                    hud.setOffset(mouseX - hud.getX(), mouseY - hud.getY());
                    return true;
                }
            }

            if (MathUtil.withinBox(this.width / 2 - 50, this.height / 2 - 6, 100, 20, mouseX, mouseY)) {
                // Passes this screen's parent, not this screen, to the mod menu.
                this.minecraft.gui.setScreen(new ModMenuScreen(this.parent));
                return true;
            }
            if (MathUtil.withinBox(10, this.height - 50, 40, 40, mouseX, mouseY)) {
                Style.setDarkMode(!Style.isDarkMode());
                return true;
            }
            if (MathUtil.withinBox(60, this.height - 50, 40, 40, mouseX, mouseY)) {
                Style.setSnapping(!Style.isSnapping());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Clears dragging on every registered HUD, enabled or not, whatever button was released.
        for (HudMod hud : LanraRioClient.mods().getHudMods()) hud.setDragging(false);
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<HudMod> huds = activeHuds();
        for (int i = huds.size() - 1; i >= 0; i--) {
            HudMod hud = huds.get(i);
            if (hud.withinMod((int) mouseX, (int) mouseY)) {
                // One step is 0.1, rounded to one decimal to stop float drift; for example 1.0
                // becomes 1.1. setSize also clamps to 0.5–2.0.
                if (scrollY > 0 && hud.getSize() < 2.0F) {
                    hud.setSize((float) MathUtil.round(hud.getSize() + 0.1F, 1));
                } else if (scrollY < 0 && hud.getSize() > 0.5F) {
                    hud.setSize((float) MathUtil.round(hud.getSize() - 0.1F, 1));
                }
                // Returns true even at a limit, so the scroll is consumed while over a HUD.
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void removed() {
        // Screen.removed runs whenever this screen is replaced, including by the mod menu, so no
        // drag outlives the editor before saving.
        for (HudMod hud : LanraRioClient.mods().getHudMods()) hud.setDragging(false);
        // Persist the configuration.
        ClientConfig.save();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the editor.
        return false;
    }
}
