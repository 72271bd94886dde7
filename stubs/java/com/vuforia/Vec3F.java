package com.vuforia;

/** Stand-in for Vuforia's 3-float vector; getData gives a copy. */
public final class Vec3F {
    private float[] data;

    public Vec3F(float x, float y, float z) {
        data = new float[]{x, y, z};
    }

    public float[] getData() {
        return data.clone();
    }

    public void setData(float[] data) {
        this.data = data.clone();
    }
}
