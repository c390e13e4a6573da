/*
 * Rebuilds HighScore objects from a Parcel and allocates HighScore arrays for typed array reads.
 */
package com.fenrelio.highscore;

import android.os.Parcel;
import android.os.Parcelable;

final class HighScoreCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel parcel) {
		return new HighScore(parcel);
	}

	public final Object[] newArray(int size) {
		return new HighScore[size];
	}	
}
