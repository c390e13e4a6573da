package com.fenrelio.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelio.highscore.HighScore;
import com.fenrelio.highscore.HighScoreClient;

import java.util.Date;

/**
 * Implements the dialog which shows the high score tables and submits the
 * player's score.
 */
public final class HighScoreDialog extends ShareDialog {

	private static final String PNAME = "speedx";
	/**
	 * Passed with the game id when connecting the high score client.
	 */
	private static final String KEY = "YOUR_HIGHSCORE_KEY";

	// The different tables associated with this board
    static final String[] TABLE_IDS = new String[] {
		"alltime", "weekly", "daily"
	};
	
	// The name and country of the player submitting a score
	private String playerName;
	private String playerCountry;
	
	// Client of the high score service
	private HighScoreClient client;
	HighScoreAdapter adapter = new HighScoreAdapter(this);
	
	// Handler used for UI updates
	private Handler handler = new ScoreHandler(this);

	// Best score stored for the current difficulty level
	int bestScore;

	// The player's score to submit
	int score;
	
	// Index of the selected table
	int selectedTable;
	
	// The difficulty level for the game
	private String difficulty;

	// Whether a score is being submitted
	boolean online;
	private int versionCode;
	
	// Fade-out animation for the scoreboard
	Animation fadeOut;
	
	public HighScoreDialog(Context context, int versionCode) {
		super(context);
		this.versionCode = versionCode;
		
		fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(300);
		fadeOut.setAnimationListener(new FadeOutListener(this));
	}

	/**
	 * Formats a time as a date, or returns null for a negative time.
	 */
	String formatDate(long time) {
		// Negative times mean no date and yield null for callers to handle.
		return time < 0L ? null : DateFormat.getDateFormat(getContext()).format(new Date(time));
	}

	/**
	 * Shows the received scores. When a score was submitted, the first table
	 * with a rank below 100 is selected and the list scrolls to the player.
	 */
	void showScores(HighScore[] scores) {
		if (online) {
			// Assumes the server reply holds alltime and weekly boards; findTable returns null
			// otherwise and this would throw.
			if (findTable("alltime", scores).getPlace() < 100) {
				selectedTable = indexOfTable("alltime");
			} else if (findTable("weekly", scores).getPlace() < 100) {
				selectedTable = indexOfTable("weekly");
			} else {
				// Daily is the fallback whatever its rank.
				selectedTable = indexOfTable("daily");
			}
			((SegmentedView) findViewById(R.id.tableSelector)).setSelectedIndex(selectedTable);
		}
		// Offline, selectedTable comes from the saved preference and must stay within TABLE_IDS.
		adapter.setData(TABLE_IDS[selectedTable], scores);
		if (online) {
			((ListView) findViewById(R.id.scoreboardList)).setSelection(adapter.getMaxPosition());
		} else {
			((ListView) findViewById(R.id.scoreboardList)).setSelection(0);
		}
	}

	void startFadeOut() {
		findViewById(R.id.scoreboardLayout).startAnimation(fadeOut);
	}
	
	@Override
	protected final void onCreate(Bundle state) {
		super.onCreate(state);

		View contentView = getLayoutInflater().inflate(R.layout.scoreboard, null);
		addContentView(contentView);
		
		ListView listView = (ListView) findViewById(R.id.scoreboardList);
		listView.setAdapter(adapter);

		// Switches the displayed table when a segment is clicked.
		SegmentedView stv = (SegmentedView) findViewById(R.id.tableSelector);
		stv.setOnClickListener(new ScoreTabClickListener(this, stv));
	}

	@Override
	public final void onStart() {
		super.onStart();
		Context context = getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is formatted with the difficulty, so each level keeps its own best score; -1
		// when none is stored.
		bestScore = prefs.getInt(context.getString(R.string.best_score_key, difficulty), -1);
		
		String message;
		if ("easy".equalsIgnoreCase(difficulty)) {
			message = context.getString(R.string.game_over_scoreboard, context.getString(R.string.new_mode_easy));
		} else if ("hard".equalsIgnoreCase(difficulty)) {
			message = context.getString(R.string.game_over_scoreboard, context.getString(R.string.new_mode_hard));
		} else if ("normal".equalsIgnoreCase(difficulty)) {
			message = context.getString(R.string.game_over_scoreboard, context.getString(R.string.new_mode_normal));
		} else {
			message = context.getString(R.string.game_over_your_score);
		}
		
		findViewById(R.id.newImageHolder).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textScore)).setText(String.valueOf(bestScore));
		message = message.trim();
		// Assumes a non-empty message; an empty string would throw on substring.
		String header = message.substring(0, 1).toUpperCase() + message.substring(1).toLowerCase();
		setMessage(header);
		hideButton();

		findViewById(R.id.scoreboardLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.scoreContainer).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.noNetwork).setVisibility(View.GONE);
		findViewById(R.id.error).setVisibility(View.GONE);
		// Clears old rows while the request is running.
		adapter.setData(null, null);
		
		if (online) {
			// Online always starts on the first table; showScores then picks the table to show.
			selectedTable = 0;
			// Submit score to high score server
			client.submitScore(difficulty, score, playerName, playerCountry, handler);
		} else {
			// Offline reuses the table last viewed, saved in onStop.
			selectedTable = prefs.getInt(context.getString(R.string.last_user_table), 0);
			((SegmentedView) findViewById(R.id.tableSelector)).setSelectedIndex(selectedTable);
			client.fetchScores(difficulty, handler);
		}
	}
	
	@Override
	public final void onStop() {
		// Only offline browsing saves the table, so an online submission does not replace the
		// saved choice.
		if (!online) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(getContext().getString(R.string.last_user_table), selectedTable);
			editor.commit();
		}
		super.onStop();
	}
	
	@Override
	public final void showPost(
			  String difficulty, 
			  int score, 
			  String name,
			  String country) {
		this.difficulty = difficulty;
		this.online = true;
		this.score = score;
		this.playerName = name;
		this.playerCountry = country;
		// Fields are set before show so onStart reads them.
		super.show();
	}
	
	@Override
	public final void showBoards(String difficulty) {
		this.difficulty = difficulty;
		this.online = false;
		super.show();
	}

	@Override
	public final void connect() {
		// The client is created here; onStart uses it, so this must run before the dialog starts.
		client = HighScoreClient.connect(getContext(), PNAME, versionCode, KEY);
	}

	@Override
	public final void disconnect() {
		HighScoreClient.disconnect(getContext());
	}
	
	/**
	 * Searches the array of high score data for a matching score entry based 
	 * on a passed in board id.
	 * 
	 * @param boardId board id.
	 * @param data array data to use.
	 * @return the high score object, or null if none matches.
	 */	
	static HighScore findTable(String boardId, HighScore[] data) {
		HighScore table = null;
		if (data != null) {	 
			for (int i = 0; i < data.length; i++) {
				// Board ids compare ignoring case; the first match wins.
				if (data[i].getBoardId().equalsIgnoreCase(boardId)) {
					table = data[i];
					break;
				}
			}
		}
		return table;
	}
 	
	/**
	 * Returns the index in the array of boards.
	 * 
	 * @param boardId board id.
	 * @return an index value.
	 * @throws RuntimeException if the boardId is not recognized.
	 */	
	static int indexOfTable(String boardId) {
		for (int i = 0; i < TABLE_IDS.length; i++) {
			if (boardId.equals(TABLE_IDS[i])) {
				return i;
			}
		}
        // Only ids in TABLE_IDS are valid, and they are matched case-sensitively.
        throw new RuntimeException("Invalid table id " + boardId);		
	}
}
