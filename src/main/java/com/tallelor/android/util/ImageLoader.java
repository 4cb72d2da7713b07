package com.tallelor.android.util;

import android.app.Activity;
import android.widget.ImageView;

public class ImageLoader {
	public void DisplayImage(String url, Activity activity, ImageView imageView, boolean b) { }
}
