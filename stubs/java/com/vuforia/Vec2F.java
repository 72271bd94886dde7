package com.vuforia;

/** Stand-in for Vuforia's 2-float vector. */
public final class Vec2F {
    private final float[] data;

    public Vec2F(float x, float y) {
        data = new float[]{x, y};
    }

    public float[] getData() {
        return data.clone();
    }
}
