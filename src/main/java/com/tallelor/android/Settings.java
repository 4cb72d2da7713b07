/*
 * Holds the app's shared state in static fields that any screen reads and writes directly.
 * loadSettings copies the saved values from a private preference file into them and saveSettings
 * writes them back, so a change is lost at restart unless saveSettings runs. Each field's
 * initializer is its fallback when its key was never saved.
 */
package com.tallelor.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The application's settings, kept in static fields and stored in SharedPreferences.
 */
public class Settings {

	private static final String PREFS = "settings";

	public static final boolean HAS_REFLOW_AS_DEFAULT = false;
	public static boolean IS_TABLET = false;
	public static boolean slideMode = false;

	public static Uri backgroundUri;
	public static boolean backgroundUriChanged = false;
	public static Uri passedUri;
	public static Uri passedUriForDrmResumeDld;
	public static boolean comesFromExternalDrmBookDownloadingNoAdobe = false;

	public static String store = "default";
	public static String accountTypeSelected = "Adobe";
	public static String adobeid = "";
	public static String adobepass = "";
	public static String vendorid = "";
	public static String vendorpass = "";
	public static String user;
	public static String password;
	public static String ssoid;
	public static boolean hubNeedsReload = false;
	public static String hubUrl = "http://localhost:8080/";

	public static void loadSettings(Context context) {
		// Smallest width does not change with rotation; 600dp and wider counts as a tablet, so a
		// 720dp device is one and a 360dp phone is not.
		IS_TABLET = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Each field's current value is the default, so a key missing from the file leaves the
		// field unchanged.
		store = p.getString("store", store);
		accountTypeSelected = p.getString("accountTypeSelected", accountTypeSelected);
		adobeid = p.getString("adobeid", adobeid);
		adobepass = p.getString("adobepass", adobepass);
		vendorid = p.getString("vendorid", vendorid);
		vendorpass = p.getString("vendorpass", vendorpass);
		user = p.getString("user", user);
		password = p.getString("password", password);
		ssoid = p.getString("ssoid", ssoid);
		hubUrl = p.getString("hubUrl", hubUrl);
		slideMode = p.getBoolean("slideMode", slideMode);
		// Read with a null default, so backgroundUri and its changed flag are touched only when a
		// URI was saved.
		String background = p.getString("backgroundUri", null);
		if (background != null) {
			backgroundUri = Uri.parse(background);
			backgroundUriChanged = true;
		}
	}

	/**
	 * commit writes before returning; a null backgroundUri is passed as null, which Android treats
	 * as removing the key, so the next loadSettings leaves the field as it is.
	 */
	public static void saveSettings(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("store", store)
				.putString("accountTypeSelected", accountTypeSelected)
				.putString("adobeid", adobeid)
				.putString("adobepass", adobepass)
				.putString("vendorid", vendorid)
				.putString("vendorpass", vendorpass)
				.putString("user", user)
				.putString("password", password)
				.putString("ssoid", ssoid)
				.putString("hubUrl", hubUrl)
				.putBoolean("slideMode", slideMode)
				.putString("backgroundUri", backgroundUri == null ? null : backgroundUri.toString())
				.commit();
	}

	/**
	 * Uses the application object instead of a passed context; false when no network is active, as
	 * getActiveNetworkInfo then returns null.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) DigiBooksApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A connected mobile network gives false here; only an active Wi-Fi connection gives true.
	 */
	public static boolean isWiFiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
