package com.facebook.android;

/**
 * Stand-in for the Facebook sign-in service, which cannot be had here: it only keeps the app id.
 */
public class Facebook {

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}
}
