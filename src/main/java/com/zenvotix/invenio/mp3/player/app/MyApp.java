/*
 * Holds process-wide state for the app: onCreate runs initState, which loads settings and theme,
 * creates the image helper, publishes the instance for getInstance and starts analytics. The same
 * object keeps the shared player engine and its listener, the current track id, a set of favourite
 * ids and a genre map filled by a background thread. getInstance returns null until onCreate has
 * run.
 */
package com.zenvotix.invenio.mp3.player.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvotix.invenio.mp3.player.AppSettings;
import com.zenvotix.invenio.mp3.player.db.SqlLoader;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngine;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngineListener;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MyApp extends Application {

	private GoogleAnalytics analytics;
	private Tracker tracker;
	private static MyApp instance;

	private MyImageUtil mMyImageUtil;

	private volatile MyPlayerEngine mPlayerEngine;

	private MyPlayerEngineListener mPlayerEngineListener;

	private volatile String mCurrentTrackId = "";

	/**
	 * Used as a concurrent set of favourite ids; addToFavoriteMap stores the empty string as value
	 * and only keys are checked.
	 */
	private ConcurrentHashMap<String, String> mFavoriteMap = new ConcurrentHashMap<String, String>();

	private volatile HashMap<String, String> mGenreMap;

	public MyImageUtil getMyImageUtil() {
		return mMyImageUtil;
	}

	public HashMap<String, String> getGenreMap() {
		// Until the background load finishes, callers get a new empty map rather than null, and
		// changes to it are not kept.
		return mGenreMap == null ? new HashMap<String, String>() : mGenreMap;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initState();
	}

	private void initState() {
		MySettings.instance.init(this);
		MyTheme.init(this);

		mMyImageUtil = new MyImageUtil(this);
		instance = this;

		if (mGenreMap == null || mGenreMap.isEmpty()) {
			// Load the genre map in the background
			(new Thread(new Runnable() {

				@Override
				public void run() {
					// Assigned from a background thread; the field is volatile, so readers see the
					// whole map once it is set.
					mGenreMap = SqlLoader.getGenresMap(MyApp.this);
				}
			})).start();
		}

		analytics = GoogleAnalytics.getInstance(this);
		// Hits are batched locally and sent every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker(AppSettings.sGoogleAnalyticsId);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	public static MyApp getInstance() {
		return instance;
	}

	public void setPlayer(MyPlayerEngine pl) {
		mPlayerEngine = pl;
	}

	public MyPlayerEngine getPlayerEngine() {
		// Created on first use when setPlayer has not supplied one; setPlayerEngineListener relies
		// on this to attach its listener.
		if (mPlayerEngine == null) {
			mPlayerEngine = new MyPlayerEngine();
		}
		return mPlayerEngine;
	}

	public void setPlayerEngineListener(
			MyPlayerEngineListener playerEngineListener) {
		this.mPlayerEngineListener = playerEngineListener;

		getPlayerEngine().setListener(playerEngineListener);
	}

	public MyPlayerEngineListener getPlayerEngineListener() {
		return this.mPlayerEngineListener;
	}

	public void setmCurrentTrackId(String mCurrentTrackId) {
		this.mCurrentTrackId = mCurrentTrackId;
	}

	public boolean isPlayingSongLocal(String id) {
		// Compares with the last id passed to setmCurrentTrackId; before any call the current id
		// is empty, so a non-empty id never matches.
		return id.equals(mCurrentTrackId);
	}

	public ConcurrentHashMap<String, String> getFavoriteMap() {
		return mFavoriteMap;
	}

	public void removeFromFavoriteMap(String id) {
		mFavoriteMap.remove(id);
	}

	public boolean isFavorite(String id) {
		return mFavoriteMap.containsKey(id);
	}

	public void clearFavoriteMap() {
		mFavoriteMap.clear();
	}

	public void addToFavoriteMap(String id) {
		// putIfAbsent leaves an existing entry untouched, so adding the same id twice is harmless.
		mFavoriteMap.putIfAbsent(id, "");
	}
}
