package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics tracker: logs each view.
 */
public class Tracker {

	private final String trackingId;
	private final boolean debug;

	Tracker(String trackingId, boolean debug) {
		this.trackingId = trackingId;
		this.debug = debug;
	}

	public void sendView(String view) {
		if (debug) {
			android.util.Log.d("Tracker", trackingId + " view " + view);
		}
	}
}
