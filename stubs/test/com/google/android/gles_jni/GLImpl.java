// Stand-in for Android's native GL binding (com.google.android.gles_jni.GLImpl), which EGL10.EGL_NO_CONTEXT
// creates; the GL that draws is handed out by the stand-in EGLImpl.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
