package com.tallelor.android.slidemenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a picture of a screen's view before the slide menu opens; MenuActivity shows it pushed
 * aside so that only the given width of it stays in sight.
 */
public class SlideoutActivity {

	static Bitmap picture;
	static int width;

	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		SlideoutActivity.width = width;
	}
}
