package com.tallelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.hub.server.HubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the program on the Robolectric host: the store server stand-in with the sample data,
 * then TabControllerActivity, with the VIEW uri of the "uri" property when one is given. Prints
 * the tab tags and writes a picture of the window to the "png" property's path.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HubServer hub = HubServer.start(0, new File("stubs/hubdata"));
		Settings.hubUrl = "http://localhost:" + hub.getPort() + "/";
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String uri = System.getProperty("uri", "");
		if (uri.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
		TabControllerActivity activity = Robolectric.buildActivity(TabControllerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = activity.getTabHost();
		for (int i = 0; i < 7; i++) {
			tabs.setCurrentTab(i);
			System.out.println("tab " + i + ": " + tabs.getCurrentTabTag());
		}
		tabs.setCurrentTab(0);
		System.out.println("Digital Editions: " + Arrays.toString(
				new File(Environment.getExternalStorageDirectory(), "Digital Editions").list()));
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + png);
		hub.stop();
	}
}
