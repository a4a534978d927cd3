// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** Decoded ARGB pixels of a PNG. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Decodes through ImageIO, so JPEG, GIF or BMP input loads here; the host accepts only PNG.
     */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad image format");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight());
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    public void close() { pixels = new int[0]; }
}
