package com.tallelor.android.cloud;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;

import org.json.JSONObject;

/**
 * A store's news, as the store server tells it: whether it has new info or a new manual.
 */
public class Cloud {

	public static boolean hasNewInfo(String store) {
		return flag(store, "newInfo");
	}

	public static boolean hasNewManual(String store) {
		return flag(store, "newManual");
	}

	/** The store's flag of that name; false when the server cannot be asked. */
	private static boolean flag(String store, String name) {
		try {
			String json = DigiBooksApplication.cloudClient.resource(Settings.hubUrl).path("stores").path(store)
					.get(String.class);
			return new JSONObject(json).optBoolean(name);
		} catch (Exception e) {
			Log.e(Cloud.class, "flags of " + store + ": " + e);
			return false;
		}
	}
}
