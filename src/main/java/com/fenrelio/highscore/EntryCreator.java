/*
 * Rebuilds HighScore.Entry objects from a Parcel and allocates Entry arrays for typed array reads.
 */
package com.fenrelio.highscore;

import android.os.Parcel;
import android.os.Parcelable;

final class EntryCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel parcel) {
		return new HighScore.Entry(parcel);
	}

	public Object[] newArray(int size) {
		return new HighScore.Entry[size];
	}
	
}
