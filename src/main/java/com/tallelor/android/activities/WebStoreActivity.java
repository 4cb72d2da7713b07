package com.tallelor.android.activities;

/**
 * The web store; only its flag that the user changed is used.
 */
public class WebStoreActivity {

	public static boolean changedUser = false;
}
