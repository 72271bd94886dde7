package com.vuforia;

/** Stand-in for Vuforia's 3x4 row-major pose matrix. */
public final class Matrix34F {
    private float[] data = new float[12];

    public float[] getData() {
        return data.clone();
    }

    public void setData(float[] data) {
        this.data = data.clone();
    }
}
