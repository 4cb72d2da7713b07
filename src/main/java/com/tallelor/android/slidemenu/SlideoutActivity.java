package com.tallelor.android.slidemenu;

import android.app.Activity;

public class SlideoutActivity {
	public static void prepare(Activity activity, int id, int width) { }
}
