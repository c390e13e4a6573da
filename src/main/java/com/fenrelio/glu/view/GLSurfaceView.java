package com.fenrelio.glu.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An implementation of SurfaceView that uses the dedicated surface for
 * displaying OpenGL rendering.
 * <p>
 * A GLSurfaceView provides the following features:
 * <p>
 * <ul>
 * <li>Manages a surface, which is a special piece of memory that can be
 * composited into the Android view system.
 * <li>Manages an EGL display, which enables OpenGL to render into a surface.
 * <li>Accepts a user-provided Renderer object that does the actual rendering.
 * <li>Renders on a dedicated thread to decouple rendering performance from the
 * UI thread.
 * </ul>
 * 
 * <h3>Initializing GLSurfaceView</h3> All you have to do to initialize a
 * GLSurfaceView is call {@link #setRenderer(GLRenderer)}.
 * <p>
 * <h3>Specifying the android.view.Surface</h3> By default GLSurfaceView will
 * create a PixelFormat.RGB_565 format Surface.
 * <p>
 * <h3>Choosing an EGL Configuration</h3> By default GLSurfaceView chooses the
 * EGLConfig whose color components are closest to RGB_565, with at least a
 * 16-bit depth buffer.
 * <p>
 * <h3>Setting a Renderer</h3> Finally, you must call
 * {@link #setRenderer(GLRenderer)} to register a {@link GLRenderer}. The renderer
 * is responsible for doing the actual OpenGL rendering.
 * <p>
 * <h3>Rendering Mode</h3> Once the renderer is set, you can control whether the
 * renderer draws continuously or only once by calling setRenderMode. By
 * default, the renderer draws continuously.
 * <p>
 * <h3>Activity Life-cycle</h3> A GLSurfaceView must be notified before and
 * after the activity is paused and resumed. To perform these notifications,
 * call the following methods from your application Activity class:
 * <ul>
 * <li>{@link #onPause()}
 * <li>{@link #onResume()}
 * </ul>
 * <p>
 * Pausing destroys the EGL surface, context and display; resuming recreates
 * them.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * One shared scratch array, which is why getConfigAttrib is static synchronized.
	 */
	private static int[] configValue = new int[1];
	EGLConfigChooser configChooser;
	GLWrapper glWrapper;
	int debugFlags;
	/**
	 * One permit, so only one GLThread in the process holds EGL at a time. A paused thread
	 * releases it.
	 */
	final static Semaphore eglSemaphore = new Semaphore( 1 );
	private GLThread glThread;
	/**
	 * Set by onWindowResize and cleared by the render thread, which then recreates the EGL
	 * surface.
	 */
	boolean sizeChanged = true;
	/**
	 * When true, the render thread calls glFinish before each swap.
	 */
	boolean finishDrawing = false;
	private TrackballHandler trackballHandler;
	private GestureDetector gestureDetector;

	/**
	 * Standard View constructor. In order to render something, you must call
	 * {@link #setRenderer} to register a renderer.
	 * 
	 * @param context
	 */
	public GLSurfaceView( Context context )

	{
		super( context );
		init( );
	}

	/**
	 * Standard View constructor. In order to render something, you must call
	 * {@link #setRenderer} to register a renderer.
	 * 
	 * @param context
	 * @param attrs
	 */
	public GLSurfaceView( Context context, AttributeSet attrs )

	{
		super( context, attrs );
		init( );
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)   
	{
		// The gesture detector sees events first. Events it does not consume fall through to the
		// default handling.
		if ( gestureDetector != null && gestureDetector.onTouchEvent( ev ) )
		{
			return true;
		}
		return super.onTouchEvent( ev );
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		// The handler receives no event data, only the notification.
		if ( trackballHandler != null && trackballHandler.handleTrackball( ) )
		{
			return true;
		}
		
		return super.onTrackballEvent( event );
	}

	private void init( )

	{
		SurfaceHolder holder= getHolder( );
		holder.addCallback( this );
		// Matches the RGB565 config chosen by default.
		holder.setFormat( PixelFormat.RGB_565 );
		holder.setType( SurfaceHolder.SURFACE_TYPE_GPU );	
	}
	
	public final void setFinishDrawing(boolean finishDrawing)
	{
		this.finishDrawing = finishDrawing;
	}

	/**
	 * Set the renderer associated with this view. Also starts the thread that
	 * will call the renderer, which in turn causes the rendering to start.
	 * <p>
	 * This method should be called once and only once in the life-cycle of a
	 * GLSurfaceView.
	 * <p>
	 * The following GLSurfaceView methods can only be called <em>after</em>
	 * setRenderer is called:
	 * <ul>
	 * <li>{@link #onPause()}
	 * <li>{@link #onResume()}
	 * <li>{@link #queueEvent(Runnable)}
	 * <li>{@link #setRenderMode(int)}
	 * </ul>
	 * 
	 * @param renderer
	 *            The renderer to use to perform OpenGL drawing.
	 */
	public final void setRenderer(GLRenderer renderer)

	{
		// One render thread per view, so a second call throws.
		if (glThread != null) {
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		}

		// A chooser set before this call is kept. Otherwise the RGB565 chooser is used.
		if (configChooser == null) {
			configChooser = new Rgb565ConfigChooser();
		}

		glThread= new GLThread( this,renderer );
		glThread.start();
	}

	/**
	 * Set the rendering mode. When renderMode is 1, the renderer is called
	 * repeatedly to re-render the scene. When renderMode is 0, the renderer
	 * only draws the first frame. Defaults to 1.
	 * <p>
	 * 
	 * @param renderMode
	 *            0 or 1
	 */
	public final void setRenderMode( int renderMode )

	{
		// Like the other methods that delegate to glThread, this throws NullPointerException if
		// setRenderer has not been called.
		glThread.setRenderMode( renderMode );
	}

	/**
	 * @inheritDoc
	 */
	public void surfaceCreated( SurfaceHolder holder )

	{
		glThread.onSurfaceCreated( );
	}

	/**
	 * @inheritDoc
	 */
	public void surfaceDestroyed( SurfaceHolder holder )

	{
		glThread.onSurfaceDestroyed( );
	}

	/**
	 * @inheritDoc
	 */
	public void surfaceChanged( SurfaceHolder holder, int format, int w, int h )

	{
		// The thread only draws while both w and h are positive.
		glThread.onWindowResize( w,h );
	}

	/**
	 * Inform the view that the activity is paused.
	 */
	public final void onPause( )

	{
		glThread.onPause( );
	}

	/**
	 * Inform the view that the activity is resumed.
	 */
	public final void onResume( )

	{
		glThread.onResume( );
	}

	/**
	 * Queue a runnable to be run on the GL rendering thread. This can be used
	 * to communicate with the Renderer on the rendering thread. Must not be
	 * called before {@link #setRenderer(GLRenderer)} has been called.
	 * <p>
	 * 
	 * @param r
	 *            the runnable to be run on the GL rendering thread.
	 */
	public final void queueEvent( Runnable r )

	{
		glThread.queueEvent( r );
	}

	protected void onDetachedFromWindow( )

	{
		super.onDetachedFromWindow( );
		// Blocks the UI thread until the render thread has torn down EGL and exited.
		glThread.requestExitAndWait( );
	}

	static synchronized int getConfigAttrib( EGL10 egl, EGLDisplay display, EGLConfig config, int attribute )

	{
		// Returns 0 when the query fails, which the choosers treat as a zero-bit component.
		return egl.eglGetConfigAttrib( display, config, attribute, configValue )
			? configValue[0]
			: 0;
	}
}
