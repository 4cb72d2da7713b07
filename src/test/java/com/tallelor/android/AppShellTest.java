/*
 * Robolectric tests of the application and its shell screens: the version and the library
 * background chosen from Settings.backgroundUri, settings kept across a stop and a fresh
 * application start, each tab button and tab selecting its tab tag, the menu key on tablet and
 * phone layouts, the info sub-tabs, and the settings button that opens Adobe ID activation.
 */
package com.tallelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.*;
import android.view.KeyEvent;
import android.widget.*;
import com.tallelor.android.activities.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The app shell: start, settings, tabs, the info and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
	/**
	 * The tests set Settings statics and then read the results back through this one application
	 * object.
	 */
	DigiBooksApplication app = DigiBooksApplication.getInstance();

	TabControllerActivity tabs() {
		return Robolectric.buildActivity(TabControllerActivity.class).setup().get();
	}

	@Test
	public void startsWithClientsVersionAndBackground() throws Exception {
		assertEquals("1.0", app.getVersion());
		// Writes a real 8x8 PNG so that the background can be decoded from the uri.
		File f = new File(app.getCacheDir(), "b.png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		Settings.backgroundUri = Uri.fromFile(f);
		// Each new uri is paired with the changed flag before getBackground is read.
		Settings.backgroundUriChanged = true;
		assertNotEquals(R.drawable.libraryback, shadowOf(app.getBackground()).getCreatedFromResId());
		// A path with an added x does not exist, so getBackground is expected to fall back to the
		// libraryback resource.
		Settings.backgroundUri = Uri.fromFile(new File(f + "x"));
		Settings.backgroundUriChanged = true;
		assertEquals(R.drawable.libraryback, shadowOf(app.getBackground()).getCreatedFromResId());
	}

	@Test
	public void settingsSurviveRestart() {
		// The values are set after setup and saved by pause and stop; the statics are then
		// overwritten, and app.onCreate must bring back the earlier three.
		ActivityController<TabControllerActivity> c = Robolectric.buildActivity(TabControllerActivity.class).setup();
		Settings.adobeid = "ann@x.org";
		Settings.accountTypeSelected = "Cosmote";
		Settings.user = "ann";
		c.pause().stop();
		Settings.adobeid = "";
		Settings.accountTypeSelected = "Adobe";
		Settings.user = null;
		app.onCreate();
		assertEquals("ann@x.org Cosmote ann", Settings.adobeid + " " + Settings.accountTypeSelected + " " + Settings.user);
	}

	@Test
	public void tabsSelectAndReport() throws Exception {
		TabControllerActivity a = tabs();
		// The five buttons and the five tabs map to the same five tags, so index i % 5 picks the
		// expected tag; for example, btns[7] (info_tab) expects "info".
		int[] btns = {R.id.yourbooks_btn, R.id.bookscatalog_btn, R.id.info_btn, R.id.settings_btn, R.id.home_btn,
				R.id.yourbooks_tab, R.id.bookscatalog_tab, R.id.info_tab, R.id.settings_tab, R.id.home_tab};
		for (int i = 0; i < btns.length; i++) {
			a.findViewById(btns[i]).performClick();
			assertEquals(new String[] {"library", "store", "info", "settings", "home"}[i % 5], a.getTabHost().getCurrentTabTag());
		}
	}

	/**
	 * Records the flipper's displayed child before and after each of two menu key presses, as a
	 * three-character string.
	 */
	String flips() {
		TabControllerActivity a = tabs();
		ViewFlipper v = a.findViewById(R.id.viewFlipper);
		String s = "" + v.getDisplayedChild();
		for (int i = 0; i < 2; i++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			s += v.getDisplayedChild();
		}
		return s;
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void menuKeyShowsAndHidesTabBarOnTablet() {
		// On a sw600dp screen it starts on child 1, the first press shows child 0 and the second
		// goes back to 1.
		assertEquals("101", flips());
	}

	@Test
	public void menuKeyLeavesPhoneTabBar() {
		// On a phone the child stays 0 through both presses.
		assertEquals("000", flips());
	}

	@Test
	public void infoSubTabsSwitch() {
		InfoActivity i = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// Each selector is paired by index with the expected "tag:label" of the current tab, for
		// example selectManualTab with manual:Manual.
		Runnable[] sel = {i::selectNewsTab, i::selectLatestTab, i::selectManualTab, i::selectInfoTab};
		String[] tags = {"news:News", "latest:Latest", "manual:Manual", "info:Info"};
		for (int n = 0; n < 4; n++) {
			sel[n].run();
			TabHost h = i.getTabHost();
			assertEquals(tags[n], h.getCurrentTabTag() + ":" + ((TextView) h.getCurrentView()).getText());
		}
	}

	@Test
	public void settingsScreenOpensAdobeIdActivation() {
		ApplicationSettingsActivity s = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
		s.findViewById(R.id.adobe_id_btn).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(AdobeIdActivationActivity.class.getName(), i.getComponent().getClassName());
		// The started intent is replayed into a new activity to check that the activation screen
		// builds with its activate button.
		Robolectric.buildActivity(AdobeIdActivationActivity.class, i).setup();
		assertNotNull(AdobeIdActivationActivity.getInstance().findViewById(R.id.activate_btn));
	}
}
