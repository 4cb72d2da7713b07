package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics service: hands out trackers that log the views they are sent.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private boolean debug;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId, debug);
	}
}
