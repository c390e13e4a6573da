package com.fenrelio.speedx;

import java.util.ArrayList;

/**
 * Contains all data for a menu button.
 */
final class RecordBuffer {
	
	boolean disabled;
	boolean checked;
	boolean pressed;
	/**
	 * Starts at zero and is not changed by addEntry.
	 */
	int selected = 0;
	int label;
	long endMillis;
	long startMillis;
	GameEventAdapter listener;
	
	ArrayList entries;
	
	public RecordBuffer(int label) {
		this.label = label;
	}
	
	/**
	 *  Adds an entry to the entry list, creating the list if needed.
	 *
	 * @param texture label texture of the entry
	 * @param value value reported when the entry is chosen
	 */
	public final void addEntry(int texture, String value) {
		// The list stays null until the first entry, so readers must handle a null list.
		if (entries == null) {
			entries = new ArrayList();
		}
		entries.add(new IntStringPair(texture, value));
	}
}
