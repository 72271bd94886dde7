/*
 * Each draw builds two model-view-projection matrices, one on the tracked pose and one fitted to
 * the screen, and blends them element by element by the time passed since startFade. The quad
 * geometry comes from the shared BufferSet, the texture, shader handles and scale from the main
 * media's TextureData. The last pose drawn is kept for getPose.
 */
package com.brarefen.ar.core.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.vuforia.Matrix34F;
import com.vuforia.Tool;
import com.brarefen.ar.controllers.renderer.ARRenderer;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.media.MediaItem;
import com.brarefen.media.MediaList;
import com.brarefen.texture.TextureData;

import java.nio.Buffer;

/**
 * Moves the main media between its place on the target and the screen: startFade begins the move
 * (towards the target or towards the screen, over the given seconds), each draw shows one step,
 * finished tells when it has arrived. On the screen the media is fitted to the width, or to the
 * height when too tall, and centred.
 */
public final class MediaRenderer {
    /**
     * Reset by startFade, set again by each draw, so it only turns true once a draw has run after
     * the fade time has passed.
     */
    public boolean finished;
    private final int width;
    private final int height;
    private final BufferSet buffers;
    private boolean towardTarget;
    private long startTime;
    private long duration;
    private Matrix34F pose;

    public MediaRenderer(int width, int height, boolean portrait, float offsetX, float offsetY, BufferSet buffers, ARRenderer owner) {
        this.width = width;
        this.height = height;
        this.buffers = buffers;
    }

    public void startFade(float seconds, boolean towardTarget) {
        this.towardTarget = towardTarget;
        // Seconds become milliseconds: 0.5 gives 500. Zero or less makes draw treat the fade as
        // done at once.
        this.duration = (long) (seconds * 1000f);
        this.startTime = SystemClock.uptimeMillis();
        this.finished = false;
    }

    public Matrix34F getPose() {
        return pose;
    }

    public void draw(float[] projection, Matrix34F pose, Buffer texCoords, MediaList<MODELMedia> media, float targetHalfHeight, float targetHalfWidth) {
        this.pose = pose;
        TextureData td = media.getMain().getTextureData();
        // The target's half extents scaled by the media's own scale factors.
        float halfWidth = targetHalfWidth * td.getScaleX();
        float halfHeight = targetHalfHeight * td.getScaleY();
        float[] onTarget = new float[16];
        float[] model = Tool.convertPose2GLMatrix(pose).getData();
        Matrix.scaleM(model, 0, halfWidth, halfHeight, 1f);
        Matrix.multiplyMM(onTarget, 0, projection, 0, model, 0);
        float fittedWidth = width;
        float fittedHeight = halfHeight / halfWidth * width;
        // Fit to width first: on a 1080x1920 screen with half extents 1 and 0.75 the height is 810
        // and fits; with 1 and 3 it would be 3240, so height becomes 1920 and width 640.
        if (fittedHeight > height) {
            fittedHeight = height;
            fittedWidth = halfWidth / halfHeight * height;
        }
        float[] onScreen = new float[16];
        Matrix.setIdentityM(onScreen, 0);
        // In device coordinates with no translation, so the fitted media sits centred.
        Matrix.scaleM(onScreen, 0, fittedWidth / width, fittedHeight / height, 1f);
        float step = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        // toScreen runs 0 to 1 when moving to the screen and 1 to 0 when moving to the target.
        float toScreen = towardTarget ? 1f - step : step;
        float[] mvp = new float[16];
        for (int i = 0; i < 16; i++) {
            // The matrices, not the vertex positions, are blended, so intermediate frames are the
            // linear mix of the two transforms.
            mvp[i] = onTarget[i] + (onScreen[i] - onTarget[i]) * toScreen;
        }
        finished = step >= 1f;
        GLES20.glUseProgram(td.getProgramId());
        GLES20.glVertexAttribPointer(td.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, buffers.vertices);
        GLES20.glVertexAttribPointer(td.getNormalHandle(), 3, GLES20.GL_FLOAT, false, 0, buffers.normals);
        GLES20.glVertexAttribPointer(td.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(td.getPositionHandle());
        GLES20.glEnableVertexAttribArray(td.getNormalHandle());
        GLES20.glEnableVertexAttribArray(td.getTexCoordHandle());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Images sample a normal 2D texture; any other media type is bound as an external OES
        // texture, such as one fed by a SurfaceTexture.
        GLES20.glBindTexture(td.getMediaType().equals(MediaItem.MEDIATYPE_Image) ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES, td.getTexture());
        GLES20.glUniformMatrix4fv(td.getMvpMatrixHandle(), 1, false, mvp, 0);
        GLES20.glUniform1i(td.getSamplerHandle(), 0);
        // Six indices draw the quad as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, buffers.indices);
        // Turned off again so the next renderer starts with these attribute arrays off.
        GLES20.glDisableVertexAttribArray(td.getPositionHandle());
        GLES20.glDisableVertexAttribArray(td.getNormalHandle());
        GLES20.glDisableVertexAttribArray(td.getTexCoordHandle());
        GLES20.glUseProgram(0);
    }
}
