// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d.pipeline;

/** A frame buffer's size; nothing is drawn into it. */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
