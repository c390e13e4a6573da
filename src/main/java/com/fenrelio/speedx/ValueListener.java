package com.fenrelio.speedx;

/**
 * A listener for integer values.
 */
public interface ValueListener {
	
	/**
	 * A value has been passed to the listener.
	 * 
	 * @param value the value.
	 */
	void onValue(int value);
}
