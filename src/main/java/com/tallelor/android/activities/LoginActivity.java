package com.tallelor.android.activities;

import android.app.Activity;

public class LoginActivity extends Activity {
	public static boolean comesFromNotLoggedInCloudScreen = false;
}
