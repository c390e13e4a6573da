/*
 * Ranks EGL configs for the base chooser. The spec asks for 4-bit color channels and a 16-bit
 * depth buffer. filterConfigs then sorts the matches so that the config whose red, green, blue and
 * alpha sizes sit closest to the requested sizes comes first, breaking ties on depth or stencil
 * size.
 */
package com.fenrelio.glu.view;

import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeChooser extends EGLConfigChooser implements Comparator 
{
	/**
	 * These are the requested channel sizes that colorDistance measures against; subclasses
	 * overwrite them in their constructors.
	 */
	int redSize = 4;
	int greenSize = 4;
	int blueSize = 4;
	int alphaSize = 0;
	
	/**
	 * These flags pick the tie-break that compare applies; with the defaults, equal color
	 * distances fall to comparing depth sizes.
	 */
	private boolean depthRequired = true;
	private boolean stencilRequired = false;

	private EGL10 egl;
	private EGLDisplay display;

	@SuppressWarnings("unchecked")
	public ComponentSizeChooser()
	{
		// The caveat value is the second-to-last slot, which chooseConfig rewrites when nothing
		// matches.
		super
		(
			// Defaults
			new int[]
			{
				EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4,
				EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_STENCIL_SIZE, EGL10.EGL_DONT_CARE,
				EGL10.EGL_CONFIG_CAVEAT,
				EGL10.EGL_NONE,
				EGL10.EGL_NONE
		});
	}

	/**
	 * Sorts the configs by how closely their red, green, blue and alpha sizes
	 * match the requested ones.
	 */
	public final EGLConfig[] filterConfigs( EGL10 egl, EGLDisplay display, EGLConfig[] configs ) 
	{
		this.egl = egl;
		this.display = display;
		
		// The sort calls compare, which reads egl and display, so both are set only for its
		// duration.
		Arrays.sort( configs, this );
		
		this.egl = null;
		this.display = null;
		
		return configs;
	}

	// Compare config by distance along the red, green, blue,
	// alpha and returns a value less than, equal, or greater
	// than 0.
	public int compare( Object lhs, Object rhs ) 
	{
		EGLConfig left = (EGLConfig)lhs;
		EGLConfig right = (EGLConfig)rhs;
		
		int rightDistance = colorDistance( right );
		int leftDistance = colorDistance( left );
		// For example, against a 5/6/5/0 request an RGB888 config scores 3+2+3=6 and an RGB565
		// config scores 0, so the RGB565 config sorts first.
		if ( leftDistance != rightDistance )
		{
			return leftDistance - rightDistance;
		}

		int ldepth = GLSurfaceView.getConfigAttrib(
			egl, display, left, EGL10.EGL_DEPTH_SIZE );

		int rdepth = GLSurfaceView.getConfigAttrib(
			egl, display, right, EGL10.EGL_DEPTH_SIZE );

		int lstencil = GLSurfaceView.getConfigAttrib(
			egl, display, left, EGL10.EGL_STENCIL_SIZE );

		int rstencil = GLSurfaceView.getConfigAttrib(
			egl, display, right, EGL10.EGL_STENCIL_SIZE );

		// With neither flag set, control reaches the final return, which yields zero here.
		if ( depthRequired && !stencilRequired )
		{
			return ldepth - rdepth;
		}
		else if ( !depthRequired && stencilRequired )
		{
			return lstencil - rstencil;
		}
		else if ( depthRequired && stencilRequired )
		{
			return ldepth + lstencil - ( rdepth + rstencil );
		}
		
		return leftDistance - rightDistance;
	}

	private int colorDistance( EGLConfig config )
	{
		int red = GLSurfaceView.getConfigAttrib(
			egl, display, config, EGL10.EGL_RED_SIZE );

		int green = GLSurfaceView.getConfigAttrib(
			egl, display, config, EGL10.EGL_GREEN_SIZE );

		int blue = GLSurfaceView.getConfigAttrib(
			egl, display, config, EGL10.EGL_BLUE_SIZE );

		int alpha = GLSurfaceView.getConfigAttrib(
			egl, display, config, EGL10.EGL_ALPHA_SIZE );

		return
			Math.abs( red - redSize ) +
			Math.abs( green - greenSize ) +
			Math.abs( blue - blueSize ) +
			Math.abs( alpha - alphaSize );
	}
}
