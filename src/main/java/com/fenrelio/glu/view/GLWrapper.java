package com.fenrelio.glu.view;

import javax.microedition.khronos.opengles.GL;

/**
 * When set, its GL replaces the context's own each time the render thread creates a surface.
 */
public interface GLWrapper
{
	/**
	 * @return The OpenGL interface to use instead of the context's own.
	 */
	GL getGL();
}
