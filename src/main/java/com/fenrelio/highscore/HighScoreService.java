/*
 * Hosts the high-score binder and runs each request's network call on a small thread pool.
 * Requests are registered in pendingCallbacks by id, and the executor's completion hook reports
 * back through them. The service also turns the server's JSON reply into HighScore objects,
 * marking as mine each entry whose aid matches this device's ANDROID_ID.
 */
package com.fenrelio.highscore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighScoreService extends Service {
	
	private HighScoreServiceStub binder = new HighScoreServiceImpl(this);
	
	/**
	 * Maps each request id to its HighScoreCallback; every access, including the increment of
	 * nextRequestId, synchronizes on this map.
	 */
	HashMap pendingCallbacks = new HashMap();
	ThreadPoolExecutor executor = new RequestExecutor(this);
	
	static int CONNECT_TIMEOUT = 15000;
	static int READ_TIMEOUT = 10000;	

	String androidId;
	int nextRequestId = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		this.androidId = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

	}
	
	private HighScore parseBoard(String boardId, JSONObject jBoard) throws JSONException {
		ArrayList entries = new ArrayList();
		int place = -1;
		int percents = -1;
		// Without a "new" object, place and percents stay at -1.
		if (jBoard.has("new")) {
			JSONObject jNew = jBoard.getJSONObject("new");
			place = jNew.getInt("place");
			percents = jNew.getInt("percents");
		}
		JSONArray scores = jBoard.getJSONArray("table");
		int scoreCount = scores.length();
		for (int i = 0; i < scoreCount; i++) {
			JSONObject jScore = scores.getJSONObject(i);
			String aid = jScore.getString("aid");
			String name = jScore.getString("name");
			int score = jScore.getInt("score");
			boolean mine = aid.equals(androidId);
			String comment = jScore.has("comment") ? jScore.getString("comment") : null;
			// A missing comment is left null and a missing date is left at -1.
			long date = jScore.has("date") ? jScore.getLong("date") : -1;
			name = name.replaceAll("\\n", " ");
			
			// Ranks come from each row's position in the table array, starting at 1, not from the
			// server.
			entries.add(new HighScore.Entry(entries.size() + 1, name, comment, date, score, mine));
		}
		
		return new HighScore(boardId, (HighScore.Entry[]) entries
				.toArray(new HighScore.Entry[entries.size()]), place, percents);
	}

	// collapse doubled backslash escapes before parsing
	final HighScore[] parseBoards(String response) throws JSONException {
		// For example, a run of three backslashes becomes one, while a run of four becomes two
		// after the first replace and one after the second.
		response = response.replace("\\\\\\","\\").replace("\\\\", "\\"); 
		JSONObject boards = new JSONObject(response);
		ArrayList brds = new ArrayList();
		// Each top-level key is a board id, and boards are returned in the iteration order of the
		// JSONObject's keys.
		Iterator keys = boards.keys();
		while (keys.hasNext()) {
			String boardId = (String) keys.next();
			brds.add(parseBoard(boardId, boards.getJSONObject(boardId)));
		}
		return (HighScore[]) brds.toArray(new HighScore[brds.size()]);
	}
}
