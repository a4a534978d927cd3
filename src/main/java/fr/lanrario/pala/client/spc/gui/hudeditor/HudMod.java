package fr.lanrario.pala.client.spc.gui.hudeditor;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.util.MathUtil;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A LanraRio HUD module: a small, draggable, scrollable overlay. Each HUD owns
 * an absolute position, a base size and a user scale ({@link #getSize()}), and
 * exposes a couple of standard settings — a display mode and a background toggle —
 * via {@link #addStandardSettings}.
 */
public abstract class HudMod extends Mod {

    /** Setting names and mode values shared by every HUD. */
    public static final String MODE = "Mode";
    public static final String BACKGROUND = "Fond";
    public static final String FONT_COLOR = "Couleur du texte";
    public static final String MODERN = "Moderne";
    public static final String LEGACY = "Classique";

    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * This starts at 1.0. Later changes go through setSize, which keeps it within 0.5 to 2.0.
     */
    private float size = 1.0F;

    /**
     * This is the distance from the HUD origin to the point where it was grabbed, set when a drag
     * starts.
     */
    private int offsetX;
    private int offsetY;
    private boolean dragging;

    /** Whether this HUD has been given an absolute position yet. */
    private boolean placed;

    protected HudMod(String id, String name, String description, Type type, int baseWidth, int baseHeight) {
        super(id, name, description, type);
        this.w = baseWidth;
        this.h = baseHeight;
    }

    // -- standard settings ----------------------------------------------------

    /**
     * Registers the shared options (render mode + fond). Call from the subclass
     * constructor. Set {@code withColor} to also add a "Couleur du texte" picker.
     */
    protected final void addStandardSettings(boolean withColor) {
        addSetting(Setting.mode(MODE, MODERN, LEGACY));
        addSetting(Setting.checkBox(BACKGROUND, true));
        if (withColor) {
            addSetting(Setting.color(FONT_COLOR, new Color(255, 255, 255)));
        }
    }

    // -- rendering ------------------------------------------------------------

    /**
     * Draws the HUD content with its top-left corner at (0, 0); {@code (w, h)} is
     * the base footprint.
     *
     * @param editor {@code true} in the HUD editor, {@code false} in-game
     */
    public abstract void render(GuiGraphicsExtractor g, Minecraft mc, boolean editor);

    /** Whether the HUD is allowed to draw this frame (default: in a world). */
    public boolean shouldRender(Minecraft mc) {
        return mc.player != null;
    }

    // -- option helpers -------------------------------------------------------

    /** @return {@code true} for the modern render style (or when the setting is missing). */
    protected boolean isModern() {
        Setting s = getSetting(MODE);
        // A missing mode setting counts as modern.
        return s == null || MODERN.equals(s.getCurrentMode());
    }

    /** @return {@code true} when the background is enabled. */
    protected boolean isBackground() {
        Setting s = getSetting(BACKGROUND);
        // Unlike the mode, a missing background setting means no background.
        return s != null && s.isCheckToggled();
    }

    /** @return {@code true} when the named checkbox setting exists and is ticked. */
    protected boolean isChecked(String setting) {
        Setting s = getSetting(setting);
        return s != null && s.isCheckToggled();
    }

    /** @return the user-picked font colour, or white as a fallback. */
    protected int fontColor() {
        Setting s = getSetting(FONT_COLOR);
        return s == null ? 0xFF_FFFFFF : s.getRGB();
    }

    // -- drawing helpers ------------------------------------------------------

    /** A semi-transparent background suited to the context (editor/in-game). */
    protected static int backgroundColor(boolean editor) {
        // The editor uses the theme colour at alpha 50, while in-game the background is always
        // translucent black.
        return editor ? Style.getColor(50) : 0x50000000;
    }

    /** Draws the standard background honouring the "Fond" and mode settings. */
    protected void drawBackground(GuiGraphicsExtractor g, boolean editor) {
        if (!isBackground()) return;
        if (isModern()) {
            // This is drawn in local coordinates at the unscaled base footprint.
            Render2D.roundedRect(g, 0, 0, w, h, 2, backgroundColor(editor), 0);
        } else {
            Render2D.rect(g, 0, 0, w, h, backgroundColor(editor));
        }
    }

    /**
     * Draws a single line of text centred inside a background sized to fit it, and
     * sets {@link #getW()} to keep the content snug.
     */
    protected void drawCenteredLine(GuiGraphicsExtractor g, String text, boolean editor) {
        int textWidth = Render2D.width(text, Render2D.NORMAL);
        // There are 6 px of padding on each side with a 60 px floor. For example, 70 px of text
        // gives w = 82, and 40 px gives w = 60.
        setW(Math.max(getMinWidth(), textWidth + 12));
        drawBackground(g, editor);
        // The text is centred in the final width. For 40 px of text in a 60 px box it is drawn at
        // x = 10, with 6 px of top padding.
        Render2D.text(g, text, (getW() - textWidth) / 2F, 6, fontColor(), Render2D.NORMAL);
    }

    /** Minimum width used by {@link #drawCenteredLine}. */
    protected int getMinWidth() {
        return 60;
    }

    // -- interaction ----------------------------------------------------------

    public boolean withinMod(int mouseX, int mouseY) {
        // The hit box uses the scaled footprint, truncated. For example, 60×20 at size 1.5 becomes
        // 90×30.
        return MathUtil.withinBox(x, y, (int) (w * size), (int) (h * size), mouseX, mouseY);
    }

    /** Moves the HUD to follow the cursor while it is being dragged. */
    public void updatePosition(int mouseX, int mouseY) {
        if (dragging) {
            x = mouseX - offsetX;
            y = mouseY - offsetY;
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
        this.placed = true;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
        this.placed = true;
    }

    /**
     * Default absolute position for {@code (screenWidth, screenHeight)}, or
     * {@code null} for none. Override to pin a HUD to a spot.
     */
    protected int[] defaultPosition(int screenWidth, int screenHeight) {
        return null;
    }

    /**
     * Places the HUD on first need using its {@link #defaultPosition} (if any).
     */
    public void ensurePlaced(int screenWidth, int screenHeight) {
        if (!placed) {
            // A non-null result is read as {x, y}.
            int[] pos = defaultPosition(screenWidth, screenHeight);
            if (pos != null) {
                setX(pos[0]);
                setY(pos[1]);
            }
            // The HUD is marked placed even without a default, so the default is consulted only
            // once and the HUD keeps its current x/y.
            placed = true;
        }
    }

    /** @return {@code true} once the HUD has been placed. */
    public boolean isPlaced() {
        return placed;
    }

    /** @return {@code true} if {@link #defaultPosition} pins this HUD to a spot. */
    public boolean hasOwnDefaultPosition() {
        // This returns false regardless of defaultPosition, so the two must be overridden
        // together.
        return false;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        // For example, 2.1 is clamped to 2.0 and 0.3 to 0.5.
        this.size = Math.max(0.5F, Math.min(2.0F, size));
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
