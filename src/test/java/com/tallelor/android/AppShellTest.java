package com.tallelor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.*;
import android.view.KeyEvent;
import android.widget.*;
import com.google.analytics.tracking.android.Tracker;
import com.tallelor.android.activities.*;
import java.io.*;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The app shell: start, settings, tabs, the info and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
	DigiBooksApplication app = DigiBooksApplication.getInstance();

	TabControllerActivity tabs() {
		return Robolectric.buildActivity(TabControllerActivity.class).setup().get();
	}

	@Test
	public void startsWithClientsVersionAndBackground() throws Exception {
		assertNotNull(DigiBooksApplication.client);
		assertNotNull(DigiBooksApplication.cloudClient);
		assertNotNull(DigiBooksApplication.secureCloudClient);
		assertEquals("1.0", app.getVersion());
		File f = new File(app.getCacheDir(), "b.png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		Settings.backgroundUri = Uri.fromFile(f);
		Settings.backgroundUriChanged = true;
		assertNotEquals(R.drawable.libraryback, shadowOf(app.getBackground()).getCreatedFromResId());
		Settings.backgroundUri = Uri.fromFile(new File(f + "x"));
		Settings.backgroundUriChanged = true;
		assertEquals(R.drawable.libraryback, shadowOf(app.getBackground()).getCreatedFromResId());
	}

	@Test
	public void settingsSurviveRestart() {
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
		Field f = TabControllerActivity.class.getDeclaredField("mGaTracker");
		f.setAccessible(true);
		Tracker t = (Tracker) f.get(a);
		Runnable[] sel = {a::selectStoreTab, a::selectLibraryTab, a::selectInfoTab, a::selectSettingsTab,
				a::selectCloudTab, a::selectBasketTab, a::selectHomeTab};
		String[] tags = {"store", "library", "info", "settings", "globalsearch", "basket", "home"};
		for (int i = 0; i < sel.length; i++) {
			sel[i].run();
			assertEquals(tags[i], a.getTabHost().getCurrentTabTag());
			assertEquals(tags[i], t.getLastView());
		}
		int[] btns = {R.id.yourbooks_btn, R.id.bookscatalog_btn, R.id.info_btn, R.id.settings_btn, R.id.home_btn,
				R.id.yourbooks_tab, R.id.bookscatalog_tab, R.id.info_tab, R.id.settings_tab, R.id.home_tab};
		for (int i = 0; i < btns.length; i++) {
			a.findViewById(btns[i]).performClick();
			assertEquals(new String[] {"library", "store", "info", "settings", "home"}[i % 5], a.getTabHost().getCurrentTabTag());
		}
	}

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
		assertEquals("101", flips());
	}

	@Test
	public void menuKeyLeavesPhoneTabBar() {
		assertEquals("000", flips());
	}

	@Test
	public void infoSubTabsSwitch() {
		InfoActivity i = Robolectric.buildActivity(InfoActivity.class).setup().get();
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
		Robolectric.buildActivity(AdobeIdActivationActivity.class, i).setup();
		assertNotNull(AdobeIdActivationActivity.getInstance().findViewById(R.id.activate_btn));
	}

	@Test
	public void logTagsByNameClassOrObject() {
		com.tallelor.android.util.Log.d("T", "a");
		com.tallelor.android.util.Log.i(Settings.class, "b");
		com.tallelor.android.util.Log.e(app, "c");
		assertEquals("a", ShadowLog.getLogsForTag("T").get(0).msg);
		assertEquals("b", ShadowLog.getLogsForTag("Settings").get(0).msg);
		assertEquals("c", ShadowLog.getLogsForTag("DigiBooksApplication").get(0).msg);
	}

	@Test
	public void networkAndWiFi() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Settings.isNetworkAvailable());
		assertFalse(Settings.isWiFiAvailable(app));
		cm.setActiveNetworkInfo(null);
		assertFalse(Settings.isNetworkAvailable());
	}
}
