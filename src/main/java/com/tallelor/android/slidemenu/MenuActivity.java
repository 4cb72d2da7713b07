package com.tallelor.android.slidemenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tallelor.android.R;

/**
 * The slide menu's screen: MenuFragment beside the picture of the screen it slid out of.
 */
public class MenuActivity extends FragmentActivity {

	private SlideoutHelper slideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slideoutHelper = new SlideoutHelper(this);
		slideoutHelper.activate();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, new MenuFragment()).commit();
		}
	}

	public SlideoutHelper getSlideoutHelper() {
		return slideoutHelper;
	}
}
