// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d.platform;

/** No real window: a fixed 1708x960 frame at GUI scale 2 (854x480 scaled). */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }
}
