package com.fenrelio.glu.view;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Counts matching configs, retrying with relaxed values for the entry before the terminator, then
 * lets the subclass rank them.
 */
abstract class EGLConfigChooser {
	private int[] configSpec;

	/**
	 * Subclasses must call this constructor.
	 * 
	 * @param configSpec
	 *            A key/value list of EGL constants to match against. For
	 *            example: EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, ...
	 *            , EGL10.EGL_NONE. The value before the last entry is
	 *            replaced when no config matches.
	 */
	public EGLConfigChooser( int[] configSpec ) 
	{
		this.configSpec= configSpec;
	}

	/**
	 * Choose a configuration that matches the requirements.
	 * 
	 * @param egl
	 * @param display
	 * @return Returns a list of EGLConfigs that matches the requirements and
	 *         then sorted according to the derived classes rating of each
	 *         configuration.
	 */
	public final EGLConfig[] chooseConfig( EGL10 egl, EGLDisplay display ) 
	{
		int[] num_config= new int[1];
		// Get number of matching configurations
		egl.eglChooseConfig( display,configSpec,null,0,num_config );

		// The first call, with a null array, only reports how many configs match.
		int numConfigs= num_config[0];

		if ( numConfigs <= 0 )
		{
			// Retry with another value for the second to last attribute
			configSpec[configSpec.length - 2]= EGL10.EGL_NON_CONFORMANT_CONFIG;
			// The spec array is changed in place, so the relaxed value stays for every later call
			// on this chooser.
			egl.eglChooseConfig( display,configSpec,null,0,num_config );
			numConfigs= num_config[0];
		}
		
		if ( numConfigs <= 0 )
		{
			// Retry with the second to last attribute set to "don't care"
			configSpec[configSpec.length - 2]= EGL10.EGL_DONT_CARE;
			egl.eglChooseConfig( display,configSpec,null,0,num_config );
			numConfigs= num_config[0];
		}
				
		// Fails only after both relaxations also found nothing.
		if ( numConfigs <= 0 )
		{
			throw new IllegalArgumentException( "No configs match configSpec" );
		}
		
		EGLConfig[] configs= new EGLConfig[numConfigs];
		// The second call fills an array sized from the count.
		egl.eglChooseConfig( display,configSpec,configs,configs.length,num_config );
		// Callers use element 0, so the subclass must put the best config first.
		return filterConfigs( egl, display, configs );
	}

	// Sub classes to filter a list of configs
	abstract EGLConfig[] filterConfigs( EGL10 egl, EGLDisplay display, EGLConfig[] configs );
}
