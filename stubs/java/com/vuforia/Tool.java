package com.vuforia;

/** Stand-in for Vuforia's math tool. */
public final class Tool {
    private Tool() {}

    /** The 3x4 row-major pose as a column-major 4x4 GL matrix. */
    public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
        float[] p = pose.getData();
        Matrix44F m = new Matrix44F();
        m.setData(new float[]{p[0], p[4], p[8], 0f, p[1], p[5], p[9], 0f, p[2], p[6], p[10], 0f, p[3], p[7], p[11], 1f});
        return m;
    }
}
