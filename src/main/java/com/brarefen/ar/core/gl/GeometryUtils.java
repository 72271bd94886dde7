/*
 * Unprojects a screen touch into the model space of a tracked target and intersects that ray with
 * a plane there. The touch becomes device coordinates, is pushed through the inverse projection
 * and inverse model-view at the near and far planes, and the segment between them is solved
 * against the plane.
 */
package com.brarefen.ar.core.gl;

import android.opengl.Matrix;

import com.vuforia.Matrix44F;
import com.vuforia.Vec2F;
import com.vuforia.Vec3F;

public final class GeometryUtils {
    private GeometryUtils() {}

    /** The inverse of a projection matrix. */
    public static Matrix44F invert(Matrix44F projection) {
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, projection.getData(), 0);
        Matrix44F result = new Matrix44F();
        result.setData(inverse);
        return result;
    }

    /**
     * Where the ray through a touch point meets the plane (point, normal) given in the model's
     * space; null when the ray runs parallel to it.
     */
    public static Vec3F intersectRay(Matrix44F invProjection, Matrix44F modelView, float screenWidth, float screenHeight,
                                     Vec2F touch, Vec3F planeCenter, Vec3F planeNormal) {
        // Device coordinates run -1..1 with y upwards: on a 1000 px wide screen x 250 gives -0.5,
        // and touch y 0 gives 1.
        float x = touch.getData()[0] * 2f / screenWidth - 1f;
        float y = 1f - touch.getData()[1] * 2f / screenHeight;
        float[] inverseModelView = new float[16];
        Matrix.invertM(inverseModelView, 0, modelView.getData(), 0);
        float[] near = unproject(invProjection.getData(), inverseModelView, x, y, -1f);
        float[] far = unproject(invProjection.getData(), inverseModelView, x, y, 1f);
        float[] c = planeCenter.getData();
        float[] n = planeNormal.getData();
        // Dot product of the normal with the ray direction; it is 0 exactly when the ray lies
        // parallel to the plane.
        float denominator = n[0] * (far[0] - near[0]) + n[1] * (far[1] - near[1]) + n[2] * (far[2] - near[2]);
        if (denominator == 0f) {
            return null;
        }
        // t solves n·(near + t(far − near) − c) = 0; t may fall outside 0..1, so the point can lie
        // beyond the near or far plane.
        float t = (n[0] * (c[0] - near[0]) + n[1] * (c[1] - near[1]) + n[2] * (c[2] - near[2])) / denominator;
        return new Vec3F(near[0] + t * (far[0] - near[0]), near[1] + t * (far[1] - near[1]), near[2] + t * (far[2] - near[2]));
    }

    private static float[] unproject(float[] invProjection, float[] inverseModelView, float x, float y, float z) {
        float[] eye = new float[4];
        Matrix.multiplyMV(eye, 0, invProjection, 0, new float[]{x, y, z, 1f}, 0);
        for (int i = 0; i < 4; i++) {
            // The perspective divide also divides w by itself, leaving w = 1 before the inverse
            // model-view is applied.
            eye[i] /= eye[3];
        }
        float[] model = new float[4];
        Matrix.multiplyMV(model, 0, inverseModelView, 0, eye, 0);
        return model;
    }
}
