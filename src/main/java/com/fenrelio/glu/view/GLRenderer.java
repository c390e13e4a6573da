package com.fenrelio.glu.view;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Renderer interface provides a way to hook into an Android View system and
 * use OpenGL to perform the rendering.
 * <p>
 * You must specify a renderer. See GLSurfaceView for details.
 * 
 */
public interface GLRenderer 
{
	/**
	 * Called when the surface was created or recreated. Called when the
	 * rendering thread starts and whenever the EGL context has been recreated
	 * after a pause.
	 * <p>
	 * Since this method is called at the beginning of rendering, as well as
	 * every time the EGL context is recreated, this method is a convenient place to
	 * put code to create resources that need to be created when the rendering
	 * starts, and that need to be recreated when the EGL context is lost.
	 * Textures are an example of a resource that you might want to create here.
	 * <p>
	 * Note that when the EGL context is lost, all OpenGL resources associated
	 * with that context will be automatically deleted. You do not need to call
	 * the corresponding "glDelete" methods such as glDeleteTextures to manually
	 * delete these lost resources.
	 * <p>
	 * 
	 * @param gl
	 *            the GL interface. Use <code>instanceof</code> to test if the
	 *            interface supports GL11 or higher interfaces.
	 */
	public void onSurfaceCreated( GL10 gl );

	/**
	 * Called when the last surface was released and before onSurfaceAcquired().
	 */
	void onSurfaceLost( );

	/**
	 * Called after onSurfaceLost() once the EGL context has been recreated,
	 * before onSurfaceCreated().
	 */
	void onSurfaceAcquired( );

	/**
	 * Called when the surface changed size.
	 * <p>
	 * Called after the surface is created and whenever the OpenGL ES surface
	 * size changes.
	 * <p>
	 * 
	 * @param gl
	 *            the GL interface. Use <code>instanceof</code> to test if the
	 *            interface supports GL11 or higher interfaces.
	 * @param width
	 * @param height
	 */
	public void onSurfaceChanged( GL10 gl, int width, int height );

	/**
	 * Called to draw the current frame.
	 * <p>
	 * This method is responsible for drawing the current frame.
	 * <p>
	 * The detailed behavior of onDrawFrame depends on the rendering mode (see
	 * setRenderMode in GLSurfaceView) as well as any state changes that have
	 * occurred since the last time this method was called.
	 * <p>
	 * In the default, continuous rendering mode onDrawFrame will be called
	 * repeatedly as long as the surface exists and has a non-zero size.
	 * <p>
	 * This method is called on the rendering thread.
	 * <p>
	 * <br>
	 * If the same object is set as the renderer for two or more views, the
	 * results of this call are undefined.
	 * 
	 * @param gl
	 *            the GL interface. Use <code>instanceof</code> to test if the
	 *            interface supports GL11 or higher interfaces.
	 */
	public void onDrawFrame( GL10 gl );
}
