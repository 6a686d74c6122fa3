// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.blaze3d.pipeline;

// Nothing is drawn, so the framebuffer stays opaque black.
public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPixelABGR(int x, int y) {
        return 0xFF000000;
    }
}
