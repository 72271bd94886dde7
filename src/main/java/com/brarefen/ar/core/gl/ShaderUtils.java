/*
 * Compiles a vertex and a fragment shader and links them into a program, logging the GL info log
 * on any failure. Failure is reported as 0, which is never a valid GL object name, so callers test
 * for 0.
 */
package com.brarefen.ar.core.gl;

import android.opengl.GLES20;
import android.util.Log;

public final class ShaderUtils {
    private ShaderUtils() {}

    /**
     * Compiles both shaders and links them; 0 when a step fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is logged and the program deleted before 0 is returned.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ShaderUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Returns the shader name, or 0 after logging the compile log and deleting the shader.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ShaderUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
