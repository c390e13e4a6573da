package com.fenrelio.glu.view;

import android.opengl.GLDebugHelper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The rendering thread of a GLSurfaceView. This takes care of EGL
 * initialization, window surface creation and tear down.
 * 
 */
final class GLThread extends Thread 
{
	private GLSurfaceView surfaceView;

	private EglHelper eglHelper;
	
	private ArrayList eventQueue = new ArrayList();

	private boolean exitRequested = false;
	
	private boolean paused;

	private boolean hasSurface;
	private int width = 0;
	private int height = 0;
	private boolean firstDraw = true;
	/**
	 * 1 draws continuously; 0 draws one frame, then waits.
	 */
	private int renderMode = 1;
	private GLRenderer renderer;
	
	GLThread( GLSurfaceView surfaceView, GLRenderer renderer )

	{
		super();
		this.surfaceView= surfaceView;
		this.renderer = renderer;
		
		setName( "GLThread" );
	}

	@Override
	public final void run()

	{
		// True while a pause has given the permit back, so the finally block does not return it
		// twice.
		boolean lostEglContext = false;
		try
		{
			try
			{
				// If interrupted before acquiring, the thread ends without touching EGL.
				GLSurfaceView.eglSemaphore.acquire();
			}
			catch ( InterruptedException e )
			{
				return;
			}
			
			try
			{
				// Android thread priority, where lower values are more urgent.
				android.os.Process.setThreadPriority( -12 );

				eglHelper = new EglHelper( surfaceView );
				
				initEgl();
				
				Runnable runnable;
				GL10 gl= null;
				boolean createEglSurface;
				// Separate from the view's flag. It tracks whether onSurfaceChanged is still owed
				// to the renderer.
				boolean sizeChanged = true;
				boolean createEglContext = true;
				int w;
				int h;
				
				while ( !exitRequested )
				{
					// Get any event that is scheduled for this GLRenderer thread.
					
					synchronized ( this )
					{
						// Queued events run first, on this thread, in queue order, while this lock
						// is held.
						while ( ( runnable= popEvent() ) != null )
						{
							runnable.run();
						}
						
						// The renderer hears of the loss before EGL is destroyed. The permit is
						// then returned so another view can take EGL.
						if ( paused )
						{
							// If paused, delete the renderer surface.
							renderer.onSurfaceLost();
							lostEglContext = true;
							eglHelper.destroy();
							
							// Relinquish our hold on eglHelper while in this paused state.
							GLSurfaceView.eglSemaphore.release();
						}
						
						// Wait until there is something to render.
						while ( !exitRequested && !( !paused && hasSurface && width > 0 && height > 0 && ( firstDraw || renderMode == 1 ) ) )
						{
							// Waits until unpaused with a positive-size surface, and either the
							// first frame is due or the mode is continuous. An exit request also
							// ends the wait.
							wait();
							// Events queued meanwhile run at once, with no frame drawn for them.
							while ( ( runnable= popEvent() ) != null )
							{
								runnable.run();
							}
						}
						
						if ( exitRequested )
						{
							break;
						}
						
						// Copied under the lock, so the frame uses one consistent size.
						createEglSurface= surfaceView.sizeChanged;
						w = width;
						h = height;
						surfaceView.sizeChanged= false;
		
						// We're certainly going to render a frame now.
						firstDraw= false;
					}
					
					// Done outside the lock, so a blocking acquire does not keep onResume and the
					// other callbacks from taking it. Then onSurfaceAcquired, a new surface,
					// onSurfaceCreated and onSurfaceChanged follow in that order.
					if ( lostEglContext )
					{
						// re-acquire eglSemaphore
					    GLSurfaceView.eglSemaphore.acquire();
					    // re-acquire EGLContext
					    initEgl();
					    // Notify renderer that we've regained ownership.
				    	renderer.onSurfaceAcquired();
				    	lostEglContext = false;
				    	// If we acquired eglSemaphore, then we need a new surface.
				    	createEglSurface = true;
				    	// Tell the new surface how big it is.
						sizeChanged = true;
						// Flag that a call back to create the renderer's surface is needed.
						createEglContext = true;
					}
	
					if ( createEglSurface )
					{
						EglHelper helper = eglHelper;
						SurfaceHolder holder = surfaceView.getHolder();
						// The old surface is unbound and destroyed before a new one is made for
						// the same window.
						if ( helper.eglSurface != null )
						{
							helper.egl.eglMakeCurrent( helper.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
							helper.egl.eglDestroySurface( helper.eglDisplay, helper.eglSurface );
						}
						// Uses the best-ranked config, the same one the context was created with.
						helper.eglSurface = helper.egl.eglCreateWindowSurface( helper.eglDisplay, helper.eglConfigs[0], holder, null );
						helper.egl.eglMakeCurrent( helper.eglDisplay, helper.eglSurface, helper.eglSurface, helper.eglContext );
						
						// Debug flag bit 1 adds GL error checks; bit 2 logs calls through
						// LogWriter.
						GL glInterface = helper.eglContext.getGL();
						if ( helper.view.glWrapper != null )
						{
							glInterface = helper.view.glWrapper.getGL();
						}
						// Wrap the GL interface for error checking and/or logging when debug flags are set.
						gl = (GL10)( ( helper.view.debugFlags & 3 ) != 0
							? GLDebugHelper.wrap( glInterface,
								( helper.view.debugFlags & 1 ) != 0 ? GLDebugHelper.CONFIG_CHECK_GL_ERROR : 0,
								( helper.view.debugFlags & 2 ) != 0 ? new LogWriter() : null )
							: glInterface );
						// A new surface always gets onSurfaceChanged.
						sizeChanged = true;
					}
	
					if ( createEglContext )
					{
						renderer.onSurfaceCreated( gl );
						createEglContext= false;
					}
	
					if ( sizeChanged )
					{
						sizeChanged= false;
						renderer.onSurfaceChanged( gl, w, h );
					}
	
					// Draws only with a positive size, using the w and h copied this pass.
					if ( w > 0 && h > 0 )
					{
						// draw a frame here!
	                    renderer.onDrawFrame( gl );
	                    if(renderer instanceof Renderer)
	                    {
	                        ((Renderer)renderer).onFrameComplete();
	                    }
	                    
						// glFinish blocks until the GPU is done, before the swap.
						if ( surfaceView.finishDrawing )
						{
							gl.glFinish();
						}
	
						// now display this frame
						EglHelper helper = eglHelper;
						helper.egl.eglSwapBuffers( helper.eglDisplay, helper.eglSurface );
						helper.egl.eglGetError();
					}
				}
				
				// Normal exit path; the finally block returns the permit unless a pause already did.
				eglHelper.destroy();
			}
			catch ( InterruptedException e )
			{
			}
		}
		finally
		{
			if ( !lostEglContext )
			{
				GLSurfaceView.eglSemaphore.release();
			}
		}

	}

	private boolean initEgl()

	{
		// Up to nine attempts, 250 ms apart (about 2 s of sleeping), then fails with the last
		// error as the cause.
		int numTries= 0;
		
		while ( true )
		{
			try
			{
				EglHelper helper = eglHelper;
				helper.egl = (EGL10)EGLContext.getEGL();
				helper.eglDisplay = helper.egl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
				if ( helper.eglDisplay == null )
				{
					throw new RuntimeException( "Initialization of EGL failed (null display)" );
				}
				
				int[] version = new int[2];
				if ( !helper.egl.eglInitialize( helper.eglDisplay, version ) )
				{
					throw new RuntimeException( "Initialization of EGL failed (eglInitialize returned false)" );
				}
				
				helper.eglConfigs = helper.view.configChooser.chooseConfig( helper.egl, helper.eglDisplay );
				if ( helper.eglConfigs == null )
				{
					throw new RuntimeException( "Cannot find valid configs !" );
				}
				
				// Cleared first, so a failed attempt leaves no stale context or surface.
				helper.eglContext = null;
				helper.eglSurface = null;
				EGLConfig config = helper.eglConfigs[0];
				helper.eglContext = helper.egl.eglCreateContext( helper.eglDisplay, config, EGL10.EGL_NO_CONTEXT, null );
				if ( helper.eglContext == null )
				{
					throw new RuntimeException( "Unable to create context (null context)" );
				}
				
				return false;
			}
			catch ( Throwable t )
			{
				if ( numTries < 8 )
				{
					SystemClock.sleep( 250 );
					numTries++;
				}
				else
				{
					throw new RuntimeException( "Retries limit reached", t );
				}
			}
		}
	}

	/**
	 * Change the render mode. If the render mode is 1, the renderer is called
	 * repeatedly to re-render the scene. When the render mode is 0, the
	 * renderer only draws the first frame. Defaults to 1.
	 * <p>
	 * 
	 * @param renderMode
	 *            0 or 1
	 */
	public final void setRenderMode( int renderMode )

	{
		// Only 0 and 1 are accepted.
		if ( ( 0 > renderMode ) || ( renderMode > 1 ) )
		{
			throw new IllegalArgumentException( "renderMode" );
		}
		
		synchronized ( this )
		{
			this.renderMode= renderMode;

			// Only a switch to continuous mode needs to wake the thread.
			if ( renderMode == 1 )
			{
				notify();
			}
		}
	}

	/**
	 * Called from the SurfaceHolder.Callback of the GLSurfaceView when the
	 * surface has been created.
	 */
	public final void onSurfaceCreated()
	{
		synchronized ( this )
		{
			// Once we have a surface, we'll create an eglSurface.
			hasSurface= true;
			notify();
		}
	}

	/**
	 * Called from the SurfaceHolder.Callback of the GLSurfaceView when the
	 * surface has been destroyed.
	 */
	public final void onSurfaceDestroyed()
	{
		synchronized ( this )
		{
			hasSurface = false;
			notify();
		}
	}

	/**
	 * Called when the activity is paused.
	 */
	public final void onPause()
	{
		synchronized ( this )
		{
			// No notify; the loop sees this on its next pass.
			paused= true;
		}
	}

	/**
	 * Called when the activity is resumed.
	 */
	public final void onResume()

	{
		synchronized ( this )
		{
			paused= false;
			notify();
		}
	}

	/**
	 * Called from the SurfaceHolder.Callback of the GLSurfaceView when the
	 * surface size has changed.
	 */
	public final void onWindowResize( int w, int h )
	{
		synchronized ( this )
		{
			this.width = w;
			this.height = h;
			surfaceView.sizeChanged = true;
			notify();
		}
	}

	/**
	 * Asks the thread to exit and waits for it to finish.
	 */
	public final void requestExitAndWait()
	{
		synchronized ( this )
		{
			exitRequested= true;
			notify();
		}
		
		try
		{
			join();
		}
		catch ( InterruptedException e )
		{
			// Restores the interrupt flag. The thread may still be running.
			Thread.currentThread().interrupt();
		}
	}
	
	public final void queueEvent( Runnable e )
	{
		synchronized ( this )
		{
			// Wakes a waiting loop, which runs the event at once.
			eventQueue.add( e );
			notify();
		}
	}
	
	private Runnable popEvent()
	{
		synchronized ( this )
		{
			Runnable e;
			if ( eventQueue.size() > 0 )
			{
				// Removes from the front, so events run first in, first out.
				e= (Runnable)eventQueue.remove( 0 );
			}
			else
			{
				e= null;
			}
			return e;
		}
	}
}
