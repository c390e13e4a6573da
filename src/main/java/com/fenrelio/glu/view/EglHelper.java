/*
 * Holds the EGL handles that the render thread creates and uses. destroy tears them down surface
 * first, then context, then display, nulling each one so a later call skips it.
 */
package com.fenrelio.glu.view;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglHelper {

	EGL10 egl;

	EGLDisplay eglDisplay;

	EGLSurface eglSurface;

	EGLConfig[] eglConfigs;

	EGLContext eglContext;
	
	final GLSurfaceView view;
	
	public EglHelper( GLSurfaceView view )
	{
		super();
		
		this.view = view;
	}

	/**
	 * Destroy the surface, context, and display. These will be recreated when
	 * we recover.
	 */
	public final void destroy() {
		
		if ( eglSurface != null )
		{
			// Pending GL work finishes and the context is unbound before the surface is destroyed.
			egl.eglWaitGL( );
			egl.eglMakeCurrent( eglDisplay,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT );
			
			egl.eglDestroySurface( eglDisplay, eglSurface );
			
			eglSurface = null;
		}
		
		if ( eglContext != null )
		{
			egl.eglDestroyContext( eglDisplay, eglContext );

			eglContext = null;
		}
		
		if ( eglDisplay != null )
		{
			egl.eglTerminate( eglDisplay );

			eglDisplay = null;
		}
	}

}
