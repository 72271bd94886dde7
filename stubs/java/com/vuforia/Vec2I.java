package com.vuforia;

/** Stand-in for Vuforia's 2-int vector. */
public final class Vec2I {
    private final int[] data;

    public Vec2I(int x, int y) {
        data = new int[]{x, y};
    }
}
