// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker) from Google
// Play services. The settings are accepted and ignored; it records and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

	Tracker() {
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}
}
