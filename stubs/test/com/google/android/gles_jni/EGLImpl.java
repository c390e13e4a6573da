// Stand-in for Android's native EGL (com.google.android.gles_jni.EGLImpl) on the test class path:
// a renderer is not rebuilt here. One display and one RGB565 config; every call succeeds; each context
// hands out a GL that draws nothing, answers glGetString and numbers the glGen* ids 1, 2, 3...
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class EGLImpl implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private static final EGLConfig CONFIG = new EGLConfig() { };
    private EGLContext current = EGL_NO_CONTEXT;
    private EGLSurface currentSurface = EGL_NO_SURFACE;

    static GL newGL() {
        int[] next = {1};
        String extensions = "GL_OES_draw_texture GL_OES_point_size_array GL_OES_point_sprite GL_OES_matrix_palette";
        return (GL) Proxy.newProxyInstance(EGLImpl.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("glGen") && args.length >= 2 && (args[1] instanceof int[] || args[1] instanceof IntBuffer)) {
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            if (args[1] instanceof int[]) {
                                ((int[]) args[1])[(Integer) args[2] + i] = next[0]++;
                            } else {
                                IntBuffer ids = (IntBuffer) args[1];
                                ids.put(ids.position() + i, next[0]++);
                            }
                        }
                    }
                    if (name.equals("glGetString")) {
                        return (Integer) args[0] == GL10.GL_EXTENSIONS ? extensions : "stub";
                    }
                    if (name.equals("toString")) {
                        return "StubGL";
                    }
                    if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (name.equals("equals")) {
                        return proxy == args[0];
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) Integer.valueOf(0)
                            : type == float.class ? (Object) Float.valueOf(0) : null;
                });
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) {
            version[0] = 1;
            version[1] = 0;
        }
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }

    /**
     * Attribs are ignored: unlike Android's EGL, which returns only configs matching them, the one
     * config is always offered and count is 1, even when configs is null.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) {
            configs[0] = CONFIG;
        }
        count[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // These are fixed values whatever the config, where Android reports the chosen config's
        // own sizes.
        value[0] = attribute == EGL_RED_SIZE || attribute == EGL_BLUE_SIZE ? 5
                : attribute == EGL_GREEN_SIZE ? 6 : attribute == EGL_DEPTH_SIZE ? 16 : 0;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, null, configs, size, count);
    }

    /**
     * This always reports success, unlike Android, which reports the error of the last failing EGL
     * call.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

    /**
     * There is one current context and surface per EGLImpl, shared by all threads, where EGL keeps
     * them per thread.
     */
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current = context;
        currentSurface = draw;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) { return "stub"; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        GL gl = newGL();
        return new EGLContext() {
            public GL getGL() {
                return gl;
            }
        };
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurfaceImpl(1); }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return new EGLSurfaceImpl(1); }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return new EGLSurfaceImpl(1); }
    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    public synchronized EGLContext eglGetCurrentContext() { return current; }
    /**
     * This gives the display even when nothing is current, where EGL gives EGL_NO_DISPLAY.
     */
    public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) { return currentSurface; }
}
