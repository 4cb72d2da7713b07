package com.tallelor.android.slidemenu;

import android.app.Activity;
import android.widget.ImageView;

import com.tallelor.android.R;

/**
 * Lays the menu screen out beside the picture SlideoutActivity.prepare took, and closes the menu.
 */
public class SlideoutHelper {

	private final Activity activity;

	public SlideoutHelper(Activity activity) {
		this.activity = activity;
	}

	void activate() {
		activity.setContentView(R.layout.menu_activity);
		ImageView picture = (ImageView) activity.findViewById(R.id.menu_picture);
		picture.setImageBitmap(SlideoutActivity.picture);
		// Only the picture's left part, the width prepare was given, stays in sight at the right.
		picture.getLayoutParams().width = SlideoutActivity.width;
	}

	public void close() {
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
