package com.fenrelio.glu.view;

/**
 * Handles trackball events for the GLSurfaceView.
 * 
 */
public interface TrackballHandler {

	/**
	 * Called for a trackball event.
	 * 
	 * @return True if the event was handled. False otherwise.
	 */
	public boolean handleTrackball( );
}
