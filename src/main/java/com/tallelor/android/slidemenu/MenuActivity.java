package com.tallelor.android.slidemenu;

import android.support.v4.app.FragmentActivity;

public class MenuActivity extends FragmentActivity {
	public SlideoutHelper getSlideoutHelper() { return null; }
}
