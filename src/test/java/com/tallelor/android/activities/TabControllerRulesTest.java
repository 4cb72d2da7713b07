/*
 * Checks two rules of TabControllerActivity: whether a relative file name stays inside a given
 * folder, and how a passed "file" URI with percent escapes is rewritten in the shared
 * Settings.passedUri. The folder check is private and static, so the test reaches it by
 * reflection.
 */
package com.tallelor.android.activities;

import static org.junit.Assert.*;

import android.net.Uri;

import com.tallelor.android.Settings;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TabControllerActivity's folder check and decoding of passed file paths. */
@RunWith(RobolectricTestRunner.class)
public class TabControllerRulesTest {
	@Test
	public void isInsideFolder() throws Exception {
		// The method is looked up by reflection, and invoke is called with a null receiver, so it
		// has to stay static with two String parameters.
		Method m = TabControllerActivity.class.getDeclaredMethod("isInsideFolder", String.class, String.class);
		m.setAccessible(true);
		String d = "/sd/Digital Editions/";
		// "s/../b.acsm?k=" steps out of "s" and back into the folder, so it counts as inside even
		// with a query tail.
		for (String s : new String[] {"a.epub", "s/../b.acsm?k="})
			assertTrue(s, (Boolean) m.invoke(null, d, s));
		// The last case shares the folder's name as a prefix but is a sibling folder, so a plain
		// prefix match would wrongly pass it.
		for (String s : new String[] {"", "../x.epub", "../Digital Editions2/x"})
			assertFalse(s, (Boolean) m.invoke(null, d, s));
	}

	@Test
	public void decodeFilePathIfEncoded() throws Exception {
		// The expected value is each row's last element, so a one-element row must come back
		// unchanged; only the upper-case "FILE" row with four escapes is decoded, each "%41" to
		// "A".
		String[][] cases = {{"FILE:///%41%41%41%41", "FILE:///AAAA"}, {"file:///%41%41%41"},
				{"file:///%41%41%41%41/%41"}, {"http://h/%41%41%41%41"}};
		for (String[] c : cases) {
			Settings.passedUri = Uri.parse(c[0]);
			new TabControllerActivity().decodeFilePathIfEncoded();
			assertEquals(c[c.length - 1], Settings.passedUri.toString());
		}
		// Settings.passedUri is static, so it is cleared to keep it out of later tests.
		Settings.passedUri = null;
	}
}
