/*
 * Runs the cloud screens end to end against a local HubServer. The server reads a temporary copy
 * of stubs/hubdata that leaves out two cover images, and Settings.hubUrl points at it. Before each
 * test the static login, store and sort settings and the cached progress dialog are reset. The
 * tests then build activities with Robolectric, click views and poll with waitFor while pumping
 * the main looper, because fetching, login, covers and downloads finish asynchronously. Downloads
 * are checked as files under the emulated external storage's "Digital Editions" folder. The
 * network type is set with network() before a tap, because it decides whether a download asks
 * first.
 */
package com.tallelor.android.cosmobooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.tallelor.android.R;
import com.tallelor.android.Settings;
import com.tallelor.android.activities.*;
import com.tallelor.android.util.*;
import com.tallelor.hub.server.HubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/**
	 * Each test gets a fresh folder for the hub data, so one test's edits (such as the emptied
	 * purchases.json) don't reach another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HubServer hub;
	File d;

	@Before public void up() throws Exception {
		d = tmp.newFolder();
		// odyssey.png and raven.png are skipped, so those two purchases have no cover on the hub;
		// tiles 2 and 3 then show the placeholder drawables checked in
		// loggedInShowsPurchasesByTitleWithCovers.
		for (File f : new File("stubs/hubdata").listFiles())
			if (!f.getName().matches("odyssey.png|raven.png")) Files.copy(f.toPath(), new File(d, f.getName()).toPath());
		// Port 0 lets the server pick a free port, which is read back with getPort to build the
		// URL.
		hub = HubServer.start(0, d);
		Settings.hubUrl = "http://localhost:" + hub.getPort() + "/";
		// The chained assignment sets all three values to null, so each test starts logged out.
		Settings.user = Settings.password = Settings.ssoid = null;
		Settings.store = "default";
		// These are static, so they are reset here to keep an earlier test's sort order or
		// progress dialog from carrying over.
		DocumentsOrganization.sortField = DocumentsOrganization.SORT_FIELD.TITLE;
		ReflectionHelpers.setStaticField(DialogFactory.class, "progressDialog", null);
	}

	@After public void down() { hub.stop(); }

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Polls up to 200 times, 50 ms apart (about 10 s). Each pass idles the main looper so that
		// posted callbacks can run, and the final assert fails if the condition is still false.
		for (int i = 0; i < 200 && !c.call(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
		assertTrue(c.call());
	}

	/**
	 * Builds a fresh row view from the adapter with no view to recycle, so what it shows matches
	 * the adapter's current data.
	 */
	static View tile(AdapterView<?> v, int i) { return v.getAdapter().getView(i, null, v); }

	static String titles(AdapterView<?> v) {
		String s = "";
		// Each title is followed by ";", e.g. "A;B;", so an empty adapter yields "".
		for (int i = 0; i < v.getAdapter().getCount(); i++) s += ((TextView) tile(v, i).findViewById(R.id.book_title)).getText() + ";";
		return s;
	}

	/**
	 * Gives the resource id the view's drawable was inflated from, as recorded by its Robolectric
	 * shadow.
	 */
	static int resId(ImageView v) { return shadowOf(v.getDrawable()).getCreatedFromResId(); }

	ActivityController<CloudGridActivity> loggedIn() throws Exception {
		// Credentials are set before setup so that the activity fetches purchases when it starts;
		// the wait ends once all 4 purchases are in the grid.
		Settings.user = "u"; Settings.password = "p";
		ActivityController<CloudGridActivity> c = Robolectric.buildActivity(CloudGridActivity.class).setup();
		waitFor(() -> c.get().homegridview.getCount() == 4);
		return c;
	}

	/**
	 * Concatenating with "" turns a null message into "null" instead of throwing.
	 */
	static String dialogText() { return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage(); }

	@Test public void notLoggedInLogsInAndReturnsToCloud() throws Exception {
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		CloudGridActivity c = Robolectric.buildActivity(CloudGridActivity.class).setup().get();
		// With no session the grid is empty and the not-connected panel is shown.
		assertEquals(0, c.homegridview.getAdapter().getCount());
		assertEquals(View.VISIBLE, c.findViewById(R.id.cosmo_not_connected_linear).getVisibility());
		c.findViewById(R.id.cosmo_store_connect).performClick();
		// The login screen is built from the intent that the connect button started.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		l.findViewById(R.id.login_btn).performClick();
		String refused = l.getString(R.string.cloud_login_refused);
		// Login with empty fields is refused, which shows up only as a dialog posted later, so the
		// test waits for that dialog's text.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogText().equals(refused));
		assertNull(Settings.ssoid);
		((EditText) l.findViewById(R.id.login_user)).setText("ann");
		((EditText) l.findViewById(R.id.login_password)).setText("pw");
		l.findViewById(R.id.login_btn).performClick();
		waitFor(l::isFinishing);
		assertNotNull(Settings.ssoid);
		// After a successful login the tab host is left on the tab tagged "globalsearch".
		assertEquals("globalsearch", tabs.getTabHost().getCurrentTabTag());
	}

	@Test public void loggedInShowsPurchasesByTitleWithCovers() throws Exception {
		CloudGridActivity c = loggedIn().get();
		String t = "Alice's Adventures in Wonderland;Moby-Dick;The Odyssey;The Raven;";
		// Purchases are in title order, and the grid and list adapters agree.
		assertEquals(t, titles(c.homegridview));
		assertEquals(t, titles(c.homelistview));
		View alice = tile(c.homegridview, 0);
		assertEquals("Lewis Carroll(Tallelor)", ((TextView) alice.findViewById(R.id.book_author)).getText());
		// Tile 2 (The Odyssey) and tile 3 (The Raven) have no cover on the hub, so they keep
		// placeholders chosen by format: PDF for one, EPUB for the other.
		assertEquals(R.drawable.no_cover_image_pdf, resId((ImageView) tile(c.homegridview, 2).findViewById(R.id.book_cover)));
		assertEquals(R.drawable.no_cover_image_epub, resId((ImageView) tile(c.homelistview, 3).findViewById(R.id.book_cover_list)));
		ImageView cover = (ImageView) alice.findViewById(R.id.book_cover);
		// The cover arrives asynchronously, so the test waits for the drawable to report width 48.
		waitFor(() -> cover.getDrawable().getIntrinsicWidth() == 48);
	}

	@Test public void sortPopUpReordersByAuthor() throws Exception {
		ActivityController<CloudGridActivity> c = loggedIn();
		c.get().findViewById(R.id.sort_btn).performClick();
		SortPopUp p = Robolectric.buildActivity(SortPopUp.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		p.findViewById(R.id.sort_by_author_linear).performClick();
		// Choosing the author row ticks it and closes the popup.
		assertEquals(R.drawable.cosmo_tick_icon, shadowOf(p.findViewById(R.id.sort_by_author_btn).getBackground()).getCreatedFromResId());
		assertTrue(p.isFinishing());
		// Pausing and resuming makes the activity reload with the new sort field; the wait lasts
		// until its progress dialog is hidden.
		c.pause().resume();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("The Raven;Moby-Dick;The Odyssey;Alice's Adventures in Wonderland;", titles(c.get().homelistview));
	}

	@Test public void searchFiltersOpensResultAndClearRestores() throws Exception {
		Robolectric.buildActivity(TabControllerActivity.class).setup();
		// A Wi-Fi network is set first, so that tapping a result downloads without asking.
		network(ConnectivityManager.TYPE_WIFI);
		CloudGridActivity c = loggedIn().get();
		c.findViewById(R.id.search_btn).performClick();
		View popup = c.findViewById(R.id.search_popup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		EditText f = (EditText) c.findViewById(R.id.search_string);
		// The padded, upper-case query still matches both titles that contain "the", so it is
		// trimmed and compared without regard to case.
		f.setText(" THE ");
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("The Odyssey;The Raven;", titles(c.homegridview));
		// Index 1 of the filtered list is The Raven, so its EPUB is downloaded.
		tap(c, 1);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Digital Editions/raven.epub").isFile());
		c.findViewById(R.id.clear_search_btn).performClick();
		// The first clear brings back all 4 books but leaves the popup open; the second clear
		// closes it.
		assertEquals(4, c.homegridview.getAdapter().getCount());
		assertEquals(View.VISIBLE, popup.getVisibility());
		c.findViewById(R.id.clear_search_btn).performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test public void emptyFetchOrNoNetworkLeavesNoBooks() throws Exception {
		ActivityController<CloudGridActivity> c = loggedIn();
		// The hub rereads purchases.json, so an empty item list here makes the next reload show
		// nothing.
		Files.write(new File(d, "purchases.json").toPath(), "{\"offset\": 0, \"items\": []}".getBytes());
		c.pause().resume();
		waitFor(() -> c.get().homegridview.getCount() == 0 && c.get().homelistview.getCount() == 0);
		ConnectivityManager cm = (ConnectivityManager) c.get().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new activity has nothing to list, and a search doesn't change
		// that.
		shadowOf(cm).setActiveNetworkInfo(null);
		CloudGridActivity n = Robolectric.buildActivity(CloudGridActivity.class).setup().get();
		EditText f = (EditText) n.findViewById(R.id.search_string);
		f.setText("the");
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(0, n.homegridview.getAdapter().getCount());
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Installs a connected network of the given type as the application-wide active network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	void tap(CloudGridActivity c, int i) {
		tile(c.homegridview, i).findViewById(R.id.book_cover).performClick();
		// Advances the clock 600 ms so that the tap's delayed handling and any download callbacks
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void tapDownloadsOrAsksOrOffersActivation() throws Exception {
		Robolectric.buildActivity(TabControllerActivity.class).setup();
		network(ConnectivityManager.TYPE_WIFI);
		CloudGridActivity c = loggedIn().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		tap(c, 0);
		// A tap on Alice downloads the EPUB together with a ".png" cover beside it.
		assertTrue(new File(dir, "alice.epub").isFile());
		assertTrue(new File(dir, "alice.epub.png").isFile());
		tap(c, 1);
		// Tile 1 (Moby-Dick) is not downloaded but leads to a prompt to activate first; accepting
		// it starts the activation activity in wizard mode.
		assertEquals(c.getString(R.string.activate_before_try_to_download), dialogText());
		yes();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(AdobeIdActivationActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("ISWIZARD", false));
		network(ConnectivityManager.TYPE_MOBILE);
		tap(c, 2);
		// On a mobile network a download asks first; declining leaves no progress dialog showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		tap(c, 2);
		assertEquals(c.getString(R.string.download_connection_nowifi), dialogText());
		// The file is written only after the no-Wi-Fi prompt is accepted.
		assertFalse(new File(dir, "odyssey.pdf").exists());
		yes();
		assertTrue(new File(dir, "odyssey.pdf").isFile());
	}

	@Test public void infoTabIconFollowsStoreFlags() {
		// Store "default" gives the tab10n icon for the info tab, and any other store here gives
		// tab10.
		assertEquals(R.drawable.tab10n, infoIcon());
		Settings.store = "other";
		assertEquals(R.drawable.tab10, infoIcon());
	}

	static int infoIcon() {
		// A new controller is built on each call, so it reads the current Settings.store.
		TabHost t = Robolectric.buildActivity(TabControllerActivity.class).setup().get().getTabHost();
		return shadowOf(shadowOf(shadowOf(t).getSpecByTag("info")).getIndicatorIcon()).getCreatedFromResId();
	}
}
