/*
 * Tests two CloudGridActivity rules: how comparePurchases orders two purchases for a given sort
 * field, and what title and authors it hands on when a purchase is opened. The second test
 * replaces TabControllerActivity's static context with a subclass whose DownloadAndFullfill
 * records the map it receives. It then opens the first book on a connected Wi-Fi network and
 * compares the recorded map with the expected one.
 */
package com.tallelor.android.cosmobooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.hub.client.ClientEbookForm;
import com.tallelor.hub.client.ClientPurchase;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Purchase ordering; the title and authors handed on when a purchase is opened. */
@RunWith(RobolectricTestRunner.class)
public class CloudGridRulesTest {
	/**
	 * Builds a purchase that has only a label and authors, with an empty array of ebook forms.
	 */
	static ClientPurchase p(String label, String... authors) {
		return new ClientPurchase(null, null, label, authors, null, null, null, new ClientEbookForm[0]);
	}

	@Test
	public void comparePurchases() {
		CloudGridActivity c = new CloudGridActivity();
		ClientPurchase a = p("b", "Zed", "Al"), b = p("a", "Bo");
		// The field name is matched without regard to case ("Title", "title", "AUTHOR"), but
		// titles are not: "B" sorts before "a", as in ordinal order.
		assertTrue(c.comparePurchases(a, b, "Title") > 0);
		assertTrue(c.comparePurchases(p("B"), b, "title") < 0);
		// The authors are not sorted before the comparison: "Zed", listed first, beats "Bo", even
		// though "Al" would lose to it.
		assertTrue(c.comparePurchases(a, b, "AUTHOR") > 0);
		// A field the method does not know gives exactly 1.
		assertEquals(1, c.comparePurchases(b, a, "date"));
	}

	@Test
	public void openItemJoinsAuthors() throws Exception {
		// The map is kept in a one-element array so that the anonymous subclass can write to it
		// from inside its method.
		Map<?, ?>[] got = new Map[1];
		Field t = TabControllerActivity.class.getDeclaredField("context");
		t.setAccessible(true);
		Object old = t.get(null);
		// The replacement records the map instead of downloading; the old context is put back
		// before the assertion.
		t.set(null, new TabControllerActivity() {
			public void DownloadAndFullfill(String u, String id, String s, Map<String, String> m) { got[0] = m; }
		});
		CloudGridActivity c = Robolectric.buildActivity(CloudGridActivity.class).get();
		Field f = CloudGridActivity.class.getDeclaredField("books");
		f.setAccessible(true);
		// Authors with semicolons show how each one is cleaned before joining: "Smith;" becomes
		// "Smith", "Do;e" stays as it is, and "A;b;" becomes "Ab", giving "Smith,Do;e,Ab".
		f.set(c, new ClientPurchase[] {p("T", "Smith;", "Do;e", "A;b;")});
		// Opening depends on an active connection, so a connected Wi-Fi network is put on this
		// activity's ConnectivityManager.
		shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		c.openItemAtPositon(0);
		// The handoff is posted to the UI thread, so queued and delayed tasks are run before the
		// result is read.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		t.set(null, old);
		assertEquals(Map.of("title", "T", "author", "Smith,Do;e,Ab"), got[0]);
	}
}
