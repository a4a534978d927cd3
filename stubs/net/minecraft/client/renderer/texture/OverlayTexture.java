// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.texture;

/** 16x16 overlay lookup: rows 0-7 carry the hurt tint, rows 8-15 the white flash by column. */
public class OverlayTexture implements AutoCloseable {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);
    private final int[] pixels = new int[16 * 16];
    private int hurtColor = 0xB2FF0000;

    public OverlayTexture() {
        writePixels();
        upload();
    }

    /** Rewrites the ARGB pixels from the current hurt colour. */
    private void writePixels() {
        for (int v = 0; v < 16; v++) {
            for (int u = 0; u < 16; u++) {
                pixels[v * 16 + u] = v < 8 ? hurtColor : (int) ((1.0F - u / 15.0F * 0.75F) * 255.0F) << 24 | 0xFFFFFF;
            }
        }
    }

    /** Sends the pixels to the GPU: nothing to do in the stand-in. */
    private void upload() {
    }

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    public static int v(boolean hurtOverlay) {
        return hurtOverlay ? RED_OVERLAY_V : WHITE_OVERLAY_V;
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int pack(float whiteOverlayProgress, boolean hurtOverlay) {
        return pack(u(whiteOverlayProgress), v(hurtOverlay));
    }

    @Override
    public void close() {
    }
}
