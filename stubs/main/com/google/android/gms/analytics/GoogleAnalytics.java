// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics) from Google
// Play services. It keeps only the calls the app makes and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * Accepted and ignored: nothing is ever dispatched.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	/**
	 * The tracking ID is ignored here; a real tracker sends its hits to it.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
