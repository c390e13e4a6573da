package com.fenrelio.highscore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 
 * Used internally only by library
 */
final class ScoreRequest implements Runnable {
		
	public ScoreRequest(HighScoreService service, int requestId,
			String game_id, int version, String board_id, int limit) {
		this.service = service;
		this.requestId = requestId;
		gameId = game_id;
		this.version = version;
		boardId = board_id;		
		this.limit = limit;
	}
	/**
	 * @param service the service that owns this request
	 * @param requestId the id the callback is registered under
	 * @param game_id the game identifier.
	 * @param version  game version.
	 * @param board_id unique board identifier.
	 * @param limit limit the number of top scores returned by API.
	 * @param score -- points
	 * @param name -- the player name.
	 * @param comment -- personal comment.
	 * @param secret Secret key for making a request.
	 */
	public ScoreRequest(HighScoreService service, int requestId, String game_id,
			int version, String board_id, int limit, int score,
			String name, String comment, String secret) {
		this(service, requestId, game_id, version, board_id, limit);
		this.score = score;
		this.playerName = name;
		this.comment = comment;
		this.secret = secret;
	}

	private HighScoreService service;
	String response;
	Throwable error;
	int requestId;
	private String gameId;
	private int version;
	private String boardId;
	private int limit;
	private int score;
	private String playerName;
	private String comment;
	private String secret;
	
	public final void run() {
		try {
			response = sendRequest();
		} catch (Throwable ex) {
			ex.printStackTrace();
			error = ex;
		}
	}
	
	/**
	 * This function is called by the background thread to retrieve high scores
	 * or submit high scores to the API, depending on which API method needs to be invoked.
	 * @return String raw data.
	 * @throws IOException
	 */
	private String sendRequest() throws IOException {
		long timestamp = new Date().getTime();
		String url;
		if (playerName != null) {
			HmacSigner hmac = new HmacSigner(secret);
			url = String.format("%s?game_id=%s&version=%d&board_id=%s&limit=%d&aid=%s&name=%s&comment=%s&date=%d&score=%d&hmac=%s&extended=1",
				System.getProperty("speedx.highscore.url", "http://highscores.example/hs.php"), gameId, version, boardId, limit, service.androidId,
				URLEncoder.encode(playerName, "UTF-8"), URLEncoder.encode(comment, "UTF-8"), timestamp, score,
				hmac.sign(boardId + service.androidId + timestamp + playerName + comment + score));
		} else {
			url = String.format("%s?game_id=%s&version=%d&board_id=%s&limit=%d&extended=1", System.getProperty("speedx.highscore.url", "http://highscores.example/hs.php"), gameId, 
					version, boardId, limit);				
		}
		// debugging 
		System.out.println(url);
		
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();			
        connection.setConnectTimeout(HighScoreService.CONNECT_TIMEOUT);
        connection.setReadTimeout(HighScoreService.READ_TIMEOUT);
        try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        StringBuilder builder = new StringBuilder();
	        String line;
	        while ((line = reader.readLine()) != null)
	        	builder.append(line);
	        return builder.toString();
        } finally {
        	connection.disconnect();
        }
	}
}
