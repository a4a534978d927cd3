package fr.lanrario.pala.client.spc.gui.hudeditor;

/**
 * Représente une position à aligner lors du rapprochement de modules
 */
public final class SnapPosition {
    private float guidePos;
    private float targetPos;
    private boolean horizontal;
    private boolean snapping = true;

    /**
     * guidePos is stored as the guide-line position. The snapping flag starts true and setAll leaves it unchanged.
     */
    public void setAll(float guidePos, float targetPos, boolean horizontal) {
        this.guidePos = guidePos;
        this.targetPos = targetPos;
        this.horizontal = horizontal;
    }

    public float getGuidePos() { return guidePos; }
    public float getTargetPos() { return targetPos; }
    public boolean isHorizontal() { return horizontal; }
    public boolean isSnapping() { return snapping; }
    public void setSnapping(boolean snapping) { this.snapping = snapping; }
}
