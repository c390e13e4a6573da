package com.fenrelio.speedx;

import com.fenrelio.glu.Color;

/**
 * Holds a model with its dimensions and visibility.
 */
public class ObjectState {

	/**
	 * Dimensions and visibility of the held model.
	 */
	int width;
	int height;
	int depth;

	Color model;

	boolean visible;
}
