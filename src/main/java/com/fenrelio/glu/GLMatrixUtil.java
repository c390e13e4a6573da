/*
 * Static helpers for the OpenGL ES 1.x fixed-function pipeline, which log GL error codes and
 * multiply the current matrix by view or projection transforms. lookAt fills a shared static
 * scratch array with the camera rotation, passes it to glMultMatrixf, and then translates by the
 * negated eye. Each transform multiplies onto whatever matrix mode and matrix are current, so the
 * caller selects the mode and loads identity first if needed.
 */
package com.fenrelio.glu;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public final class GLMatrixUtil {

    /**
     * Logs the given GL error code with a description, unless it is GL_NO_ERROR.
     */
    public static void checkGLError(int errorCode, String msg) {
        // GL_NO_ERROR is filtered out here, so nothing is logged for it, and unknown codes are
        // logged as their decimal value.
        if (errorCode != GL10.GL_NO_ERROR) {
            String errorText;
            switch (errorCode) {
                case GL10.GL_INVALID_ENUM:
                    errorText = "invalid enum";
                    break;
                case GL10.GL_INVALID_VALUE:
                    errorText = "invalid value";
                    break;
                case GL10.GL_INVALID_OPERATION:
                    errorText = "invalid operation";
                    break;
                case GL10.GL_STACK_OVERFLOW:
                    errorText = "stack overflow";
                    break;
                case GL10.GL_STACK_UNDERFLOW:
                    errorText = "stack underflow";
                    break;
                case GL10.GL_OUT_OF_MEMORY:
                    errorText = "out of memory";
                    break;
                case GL10.GL_NO_ERROR:
                    errorText = "no error";
                    break;
                default:
                    errorText = String.valueOf(errorCode);
            }
            Log.e("GLERROR", errorText + " (" + msg + ")");
        }
    }

    /**
     * Scratch storage that lookAt overwrites on every call and that glMultMatrixf reads within
     * that call.
     */
    private static float[] matrix = new float[16];
    private static float[] tempVec1 = new float[4];
    private static float[] tempVec2 = new float[4];

    public static void lookAt(GL10 gl, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        float eyeToLook_x, eyeToLook_y, eyeToLook_z, invLength;
        float s, s_up_x, s_up_y, s_up_z;
        eyeToLook_x = centerX - eyeX;
        eyeToLook_y = centerY - eyeY;
        eyeToLook_z = centerZ - eyeZ;
        // Normalizes the forward vector. If eye equals center, the length is zero and the matrix
        // ends up with non-finite values.
        invLength = 1.0f / android.opengl.Matrix.length(eyeToLook_x, eyeToLook_y, eyeToLook_z);
        eyeToLook_x *= invLength;
        eyeToLook_y *= invLength;
        eyeToLook_z *= invLength;
        /* side = s = cross(eyeToLook, vUp) */
        s_up_x = eyeToLook_y * upZ - eyeToLook_z * upY;
        s_up_y = eyeToLook_z * upX - eyeToLook_x * upZ;
        s_up_z = eyeToLook_x * upY - eyeToLook_y * upX;
        /* normalize(s) */
        invLength = 1.0f / android.opengl.Matrix.length(s_up_x, s_up_y, s_up_z);
        // Variables are reused from here: s, s_up_x and s_up_y hold the normalized side's x, y and
        // z, and s_up_z holds each up component in turn just before it is stored.
        s = s_up_x * invLength;
        s_up_x = s_up_y * invLength;
        s_up_y = s_up_z * invLength;
        /* up = cross(s, eyeToLook) */
        s_up_z = s_up_x * eyeToLook_z - s_up_y * eyeToLook_y;
        // Storage is column-major and the rotation's rows are side, up and negated forward, so
        // elements 0, 4 and 8 hold the side vector.
        matrix[0] = s;
        matrix[1] = s_up_z;
        matrix[2] = -eyeToLook_x;
        matrix[3] = 0;
        s_up_z = s_up_y * eyeToLook_x - s * eyeToLook_z;
        matrix[4] = s_up_x;
        matrix[5] = s_up_z;
        matrix[6] = -eyeToLook_y;
        matrix[7] = 0;
        s_up_z = s * eyeToLook_y - s_up_x * eyeToLook_x;
        matrix[8] = s_up_y;
        matrix[9] = s_up_z;
        matrix[10] = -eyeToLook_z;
        matrix[11] = 0;
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;

        gl.glMultMatrixf(matrix, 0);
        // Issued after the rotation, so vertices are first moved by -eye and then rotated into
        // camera space.
        gl.glTranslatef(-eyeX, -eyeY, -eyeZ);
    }

    /**
     * Multiplies the current matrix by an orthographic projection of the unit cube [-1,1].
     */
    public static void setOrthoUnit(GL10 gl) {
        gl.glOrthof(-1f, 1f, -1f, 1f, -1f, 1f);
    }

    public static void setPerspective(GL10 gl, float fovy, float aspect, float zFar) {
        // The near plane is fixed at 0.05, so zFar must be larger than that.
        float zNear = 0.05f;
        // tan(fovy / 2) with fovy in degrees
        float top = zNear * (float) Math.tan(fovy * 0.008726646259971648);
        // For example, fovy 90 gives tan(pi/4) = 1, so top is 0.05 and bottom is -0.05, and aspect
        // 1.5 makes right 0.075.
        float bottom = -top;
        float left = bottom * aspect;
        float right = top * aspect;
        gl.glFrustumf(left, right, bottom, top, zNear, zFar);
    }
}
