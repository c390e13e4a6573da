package com.fenrelio.speedx;

import java.util.ArrayList;

/**
 * Contains all data for a recording.
 */
final class RecordBuffer {
	
	boolean finished;
	boolean flagged;
	boolean paused;
	/**
	 * Starts at zero and is not changed by addEntry.
	 */
	int count = 0;
	int level;
	long endMillis;
	long startMillis;
	GameEventAdapter track;
	
	ArrayList entries;
	
	public RecordBuffer(int level) {
		this.level = level;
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
