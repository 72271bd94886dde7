/*
 * A GLSurfaceView plus the two factories it can use: one creating an ES 2 context and one choosing
 * the first config that matches the asked sizes.
 */
package com.brarefen.ar.vuforia.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The GL surface the camera image and the media are drawn on: an OpenGL ES 2.0 context and a
 * config with the asked colour sizes, a 16-bit depth buffer and no stencil.
 */
public class VuforiaGLView extends GLSurfaceView {
    /**
     * EGL10 has no constant for this context attribute, so it is defined here.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * The EGL_RENDERABLE_TYPE bit that asks for configs usable with OpenGL ES 2.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public VuforiaGLView(Context context) {
        super(context);
    }

    public static class EglContextFactory implements GLSurfaceView.EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // The attribute list asks for client version 2 and ends with EGL_NONE.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
        private final int[] attributes;

        public EglConfigChooser(int r, int g, int b, int a) {
            // Key and value pairs ending with EGL_NONE; depth is fixed at 16 bits and stencil at
            // 0.
            attributes = new int[]{EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b, EGL10.EGL_ALPHA_SIZE, a,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one config, so the first match in EGL's own sort order is taken.
            egl.eglChooseConfig(display, attributes, configs, 1, count);
            // Null when no config matches.
            return count[0] > 0 ? configs[0] : null;
        }
    }
}
