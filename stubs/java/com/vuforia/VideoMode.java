/*
 * Holds a video mode's width and height as given.
 */
package com.vuforia;

/** Stand-in for Vuforia's camera video mode. */
public final class VideoMode {
    private final int width;
    private final int height;

    VideoMode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
