/*
 * Implements the API inside the service. Each submit or fetch registers the callback under the
 * next request id, queues a ScoreRequest on the executor and returns that id. Cancel removes the
 * callback, so the finished request reports nothing.
 */
package com.fenrelio.highscore;

final class HighScoreServiceImpl extends HighScoreServiceStub {

	private HighScoreService service;
	
	HighScoreServiceImpl(HighScoreService service) {
		this.service = service;
	}
	public final int fetchScores(String game_id, int version, String board_id,
			int limit, HighScoreCallback callback) {
		synchronized (service.pendingCallbacks) {
            ScoreRequest request = new ScoreRequest(service, service.nextRequestId, game_id, version, board_id, limit);
            // Holding the map's lock across put, execute and the increment keeps ids unique, and
            // afterExecute cannot look up this id before it is registered.
            service.pendingCallbacks.put(service.nextRequestId, callback);
            service.executor.execute(request);
            // The post-increment returns the id just used, for example 0 for the first request,
            // and leaves 1 for the next.
            return service.nextRequestId++;
        }
	}

	public final int submitScore(String game_id, int version, String board_id,
			int limit, int score, String name, String comment, String hmac,
			HighScoreCallback callback) {
		synchronized (service.pendingCallbacks) {
            ScoreRequest request = new ScoreRequest(service, service.nextRequestId, game_id, version, board_id, limit,
            										score, name, comment, hmac);
            service.pendingCallbacks.put(service.nextRequestId, callback);
            service.executor.execute(request);
            return service.nextRequestId++;
        }
	}

	public final void cancel(int requestId) {
		synchronized (service.pendingCallbacks) {
            service.pendingCallbacks.remove(requestId);
        }
	}
}
