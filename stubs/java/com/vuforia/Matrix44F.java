package com.vuforia;

/** Stand-in for Vuforia's 4x4 matrix; getData gives a copy. */
public final class Matrix44F {
    private float[] data = new float[16];

    public float[] getData() {
        return data.clone();
    }

    public void setData(float[] data) {
        this.data = data.clone();
    }
}
