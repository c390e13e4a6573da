/*
 * Holds one leaderboard's results: the board id, the ranked entries, and the place and percentage
 * reported for a newly submitted score. These values travel between processes as a Parcelable. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them: board id,
 * place, percents, entry count, then the typed entry array. Entry pairs its own constructor and
 * writer the same way.
 */
package com.fenrelio.highscore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data class - used internally by library user shouldn't need this, just passed back to your callback
 */
public class HighScore implements Parcelable {
	
	public static final Creator<HighScore> CREATOR = new HighScoreCreator();
	
	private String boardId;
	private Entry[] entries;
	private int place;
	private int percents;
	
	HighScore(Parcel parcel) {
		this.boardId = parcel.readString();
		this.place = parcel.readInt();
		this.percents = parcel.readInt();
		// The count is written ahead of the array so that an Entry array of the right size exists
		// before readTypedArray fills it.
		int entryCount = parcel.readInt(); 
		this.entries = new Entry[entryCount];
		parcel.readTypedArray(entries, Entry.CREATOR);
	}
	
	public HighScore(String boardId, Entry[] entries, int place, int percents) {
		this.boardId = boardId;
		this.entries = entries;
		this.place = place;
		this.percents = percents;
	}

	public final String getBoardId() {
		return boardId;
	}

	public final Entry[] getEntries() {
		return entries;
	}

	public final int getPlace() {
		return place;
	}
	
	public final int getPercents() {
		// parseBoard leaves percents at -1 when the server reported no new score, and any negative
		// value is reported here as 0; for example, -1 becomes 0.
		return Math.max(0, percents);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(boardId);
		parcel.writeInt(place);
		parcel.writeInt(percents);
		parcel.writeInt(entries.length);
		parcel.writeTypedArray(entries, 0);
	}

	public static class Entry implements Parcelable {
		
		public static final Creator<Entry> CREATOR = new EntryCreator();
		
		public int rank;
		public String name;
		public String comment;
		public long date;
		public int score;
		public boolean mine;
		
		Entry(Parcel parcel) {
			this.rank = parcel.readInt();
			this.name = parcel.readString();
			// The date is read before the comment, which matches writeToParcel's order rather than
			// the order in which the fields are declared.
			this.date = parcel.readLong();
			this.comment = parcel.readString();
			this.score = parcel.readInt();
			this.mine = parcel.readByte() == 0 ? false : true;
		}
		
		public Entry(int rank, String name, String comment, long date, int score,
				boolean mine) {
			this.rank = rank;
			this.name = name;
			this.comment = comment;
			this.date = date;
			this.score = score;
			this.mine = mine;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeInt(rank);
			parcel.writeString(name);
			parcel.writeLong(date);
			// A null comment is written as an empty string, so an entry read back from the parcel
			// never has a null comment.
			parcel.writeString(comment == null ? "" : comment);
			parcel.writeInt(score);
			parcel.writeByte(mine ? (byte) 1 : 0);
		}
		
	}
}
