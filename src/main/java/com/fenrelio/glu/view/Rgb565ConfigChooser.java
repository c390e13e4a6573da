/*
 * The same chooser, ranking configs closest to 5-6-5 color with no alpha.
 */
package com.fenrelio.glu.view;

final class Rgb565ConfigChooser extends ComponentSizeChooser 
{

	public Rgb565ConfigChooser() 
	{
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
		alphaSize = 0;
	}
}
