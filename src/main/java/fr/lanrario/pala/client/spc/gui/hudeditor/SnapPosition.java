package fr.lanrario.pala.client.spc.gui.hudeditor;

/**
 * Représente une position à aligner lors du rapprochement de modules
 */
public final class SnapPosition {
    private float sPos;
    private float pos;
    private boolean horizontal;
    private boolean snapping = true;

    /**
     * newPos is stored in sPos. The snapping flag starts true and setAll leaves it unchanged.
     */
    public void setAll(float newPos, float pos, boolean horizontal) {
        this.sPos = newPos;
        this.pos = pos;
        this.horizontal = horizontal;
    }

    public float getsPos() { return sPos; }
    public float getPos() { return pos; }
    public boolean isHorizontal() { return horizontal; }
    public boolean isSnapping() { return snapping; }
    public void setSnapping(boolean snapping) { this.snapping = snapping; }
}
