/*
 * Robolectric tests of downloads driven through TabControllerActivity.DownloadAndFullfill against
 * a HubServer serving stubs/hubdata, with results read from the Digital Editions folder and from
 * the dialogs shown. They cover a local file opened by a VIEW intent, the question asked when the
 * same book is already there, failing targets, and ACSM fulfilment through ReaderActivity with its
 * error result and the Adobe ID prompt. The activation screen itself is tested last. Each test
 * sets the Settings statics just before the step that reads them.
 */
package com.tallelor.android.activities;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tallelor.android.R;
import com.tallelor.android.Settings;
import com.tallelor.hub.server.HubServer;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Downloads of books and ACSM tokens, and the Adobe ID activation screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * de is the same folder that MultiDownloadController.getRootDir names under external storage.
	 */
	File ext = Environment.getExternalStorageDirectory(), de = new File(ext, "Digital Editions");
	File data = new File("stubs/hubdata");
	HubServer server;
	String hub;
	TabControllerActivity tab;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take a free port; hub is then its files/ base url.
		server = HubServer.start(0, data);
		hub = "http://localhost:" + server.getPort() + "/files/";
		tab = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Stopped after each test, so the next setUp starts its own server.
		server.stop();
	}

	static void write(File f, String s) throws Exception {
		// Creates missing parent folders so that tests can place files in de or ext first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** The message of the dialog shown back-th before the latest. */
	static String msg(int back) {
		// Idles the main looper first so that dialogs posted meanwhile are shown; back 0 is the
		// latest, and with three dialogs shown, back 1 reads index 1.
		shadowOf(Looper.getMainLooper()).idle();
		List<Dialog> l = ShadowDialog.getShownDialogs();
		return shadowOf((AlertDialog) l.get(l.size() - 1 - back)).getMessage().toString();
	}

	static void click(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idles after the click so that the button's handler and any follow-up dialog have run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String s(int id) {
		return tab.getString(id);
	}

	@Test
	public void viewsFileAndDownloadsFromStore() throws Exception {
		File src = new File(ext, "in/a b c d e.epub");
		write(src, "LOCAL");
		// Opening the file by a VIEW intent copies it into de under its own spaced name and
		// reports filedownloaded.
		Robolectric.buildActivity(TabControllerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(src))).setup();
		assertEquals("LOCAL", read(new File(de, "a b c d e.epub")));
		assertEquals(s(R.string.filedownloaded), msg(0));
		tab.DownloadAndFullfill(hub + "alice.epub");
		assertEquals(read(new File(data, "alice.epub")), read(new File(de, "alice.epub")));
		// One filedownloaded message per copy: the local file and the store download.
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> s(R.string.filedownloaded).equals(
				shadowOf((AlertDialog) d).getMessage().toString())).count());
	}

	@Test
	public void sameBookAgainAsks() throws Exception {
		// A file already at the target name makes the download ask before overwriting.
		write(new File(de, "alice.epub"), "OLD");
		tab.DownloadAndFullfill(hub + "alice.epub");
		assertEquals(s(R.string.multidownload_alert), msg(0));
		// Declining closes every dialog and leaves the old contents in place.
		click(BUTTON_NEGATIVE);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
		assertEquals("OLD", read(new File(de, "alice.epub")));
		tab.DownloadAndFullfill(hub + "alice.epub");
		// Asked again; accepting replaces the file with the server's copy.
		click(BUTTON_POSITIVE);
		assertEquals(read(new File(data, "alice.epub")), read(new File(de, "alice.epub")));
		assertEquals(s(R.string.filedownloaded), msg(0));
	}

	/**
	 * True when no progress dialog is still on screen, so a failed download must have dismissed
	 * its own.
	 */
	static boolean noProgress() {
		return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void unreachableUnwritableNamelessAndOutsideFolder() throws Exception {
		// de becomes a plain empty file rather than a folder; the download must neither start the
		// reader nor leave progress up.
		write(de, "");
		tab.DownloadAndFullfill(hub + "alice.epub");
		assertNull(shadowOf(tab).getNextStartedActivityForResult());
		assertTrue(noProgress());
		de.delete();
		// With de gone, an empty url must end in the generic error.
		tab.DownloadAndFullfill("");
		assertEquals(s(R.string.generic_librarybook_downloading_error), msg(0));
		assertTrue(noProgress());
		new File(ext, "src/sub").mkdirs();
		de.mkdirs();
		write(new File(ext, "src/x.epub"), "X");
		// The encoded ..%2F in the path must not produce x.epub directly in ext, and no dialog may
		// be left showing.
		tab.DownloadAndFullfill("file://" + ext + "/src/sub/..%2Fx.epub");
		assertFalse(new File(ext, "x.epub").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Nothing is expected to answer on port 1; the failure message starts with "ERROR: ".
		tab.DownloadAndFullfill("http://localhost:1/x.epub");
		assertTrue(msg(0).startsWith("ERROR: "));
	}

	@Test
	public void acsmIsFulfilledAndRefused() throws Exception {
		// This file stands where the ACSM's book would land, so the ACSM download asks first, and
		// accepting removes it.
		write(new File(de, "Moby-Dick.epub"), "OLD");
		tab.DownloadAndFullfill(hub + "moby.acsm", "b7", "shop", null);
		assertEquals(s(R.string.multidownload_alert), msg(0));
		click(BUTTON_POSITIVE);
		assertFalse(new File(de, "Moby-Dick.epub").exists());
		// The reader is started for a result with command fulfill and the saved token's path,
		// under which b7 is stored as bookId.
		Intent fulfil = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals("fulfill", fulfil.getStringExtra("command"));
		assertTrue(read(new File(fulfil.getStringExtra("filename"))).contains("Moby-Dick"));
		assertEquals("b7", tab.getSharedPreferences("publicbookinfo", 0).getString(fulfil.getStringExtra("filename") + ".bookId", null));
		ReaderActivity r = Robolectric.buildActivity(ReaderActivity.class, fulfil).setup().get();
		// Polls up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 s, until the reader
		// finishes.
		for (int i = 0; i < 500 && !r.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(NativeCalls.FULFILL_ERROR, shadowOf(r).getResultIntent().getStringExtra("result"));
		for (int which : new int[] { BUTTON_NEGATIVE, BUTTON_POSITIVE }) {
			Settings.comesFromExternalDrmBookDownloadingNoAdobe = true;
			Settings.passedUriForDrmResumeDld = Uri.EMPTY;
			// The reader's error result is fed back twice; each time the generic error and then
			// the activation prompt appear, and only the positive answer keeps both Settings
			// markers.
			shadowOf(tab).receiveResult(fulfil, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
			assertEquals(s(R.string.generic_librarybook_downloading_error), msg(1));
			assertEquals(s(R.string.activate_before_try_to_import_drm), msg(0));
			click(which);
			assertEquals(which == BUTTON_POSITIVE, Settings.comesFromExternalDrmBookDownloadingNoAdobe);
			assertEquals(which == BUTTON_POSITIVE, Settings.passedUriForDrmResumeDld != null);
		}
		// The positive answer opened the activation screen in wizard mode.
		Intent a = shadowOf(tab).getNextStartedActivity();
		assertEquals(AdobeIdActivationActivity.class.getName(), a.getComponent().getClassName());
		assertTrue(a.getBooleanExtra(AdobeIdActivationActivity.ISWIZARD, false));
	}

	@Test
	public void adobeIdActivation() {
		AdobeIdActivationActivity a = Robolectric.buildActivity(AdobeIdActivationActivity.class,
				new Intent().putExtra(AdobeIdActivationActivity.ISWIZARD, true)).setup().get();
		// Started as a wizard the screen shows the later button; started plain (b), it hides it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.later).getVisibility());
		((TextView) a.findViewById(R.id.adobe_id)).setText("me@example.org");
		((TextView) a.findViewById(R.id.adobe_password)).setText("secret");
		a.findViewById(R.id.activate_btn).performClick();
		// Activation fails here and shows the error both in the result field and as a dialog, yet
		// the adobeid entry is still saved.
		assertEquals(NativeCalls.ACTIVATION_ERROR, ((TextView) a.findViewById(R.id.activate_result)).getText().toString());
		assertEquals(NativeCalls.ACTIVATION_ERROR, msg(0));
		assertTrue(a.getSharedPreferences("settings", 0).contains("adobeid"));
		a.findViewById(R.id.create_btn).performClick();
		assertEquals(Uri.parse(s(R.string.adobe_create_url)), shadowOf(a).getNextStartedActivity().getData());
		AdobeIdActivationActivity b = Robolectric.buildActivity(AdobeIdActivationActivity.class).setup().get();
		assertEquals(View.GONE, b.findViewById(R.id.later).getVisibility());
		// Both the later button and back must clear the two Settings markers and finish their
		// screen.
		for (Runnable close : new Runnable[] { () -> a.findViewById(R.id.later).performClick(), b::onBackPressed }) {
			Settings.comesFromExternalDrmBookDownloadingNoAdobe = true;
			Settings.passedUriForDrmResumeDld = Uri.EMPTY;
			close.run();
			assertFalse(Settings.comesFromExternalDrmBookDownloadingNoAdobe || Settings.passedUriForDrmResumeDld != null);
		}
		assertTrue(a.isFinishing() && b.isFinishing());
	}
}
