package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics tracker: logs each view and keeps the last one.
 */
public class Tracker {

	private final String trackingId;
	private final boolean debug;
	private String lastView;

	Tracker(String trackingId, boolean debug) {
		this.trackingId = trackingId;
		this.debug = debug;
	}

	public void sendView(String view) {
		lastView = view;
		if (debug) {
			android.util.Log.d("Tracker", trackingId + " view " + view);
		}
	}

	public String getLastView() {
		return lastView;
	}
}
