/*
 * Loads eleven sound resources into the shared SoundManager on an AsyncTask background thread,
 * keeping that work off the UI thread; it returns null, so callers get no result.
 */
package com.fenrelio.speedx;

import android.os.AsyncTask;

import com.fenrelio.speedx.util.SoundManager;

/**
 * Preloads raw resources in the background.
 */
final class ResourcePreloadTask extends AsyncTask {
	
	private GameActivity activity;
	
	ResourcePreloadTask(GameActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Each call goes through getInstance, so all sounds land in the same manager, and the loads
	 * run in the listed order.
	 */
	protected final Object doInBackground(Object[] params) {
		SoundManager.getInstance().loadSound(activity, R.raw.brakeslow);
		SoundManager.getInstance().loadSound(activity, R.raw.carcrash);
		SoundManager.getInstance().loadSound(activity, R.raw.tires);
		SoundManager.getInstance().loadSound(activity, R.raw.launch);
		SoundManager.getInstance().loadSound(activity, R.raw.car);
		SoundManager.getInstance().loadSound(activity, R.raw.hoop);
		
		SoundManager.getInstance().loadSound(activity, R.raw.engine_stop_shot);
		SoundManager.getInstance().loadSound(activity, R.raw.engine_start1);
		SoundManager.getInstance().loadSound(activity, R.raw.engine_end);
		SoundManager.getInstance().loadSound(activity, R.raw.preload_sound_4);
		SoundManager.getInstance().loadSound(activity, R.raw.preload_sound_5);
		
		return null;
	}
}
