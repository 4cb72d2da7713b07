package com.tallelor.android;

import static org.junit.Assert.assertEquals;

import com.tallelor.android.activities.TabControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		TabControllerActivity a = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		a.getTabHost().setCurrentTabByTag("settings"); assertEquals("settings", a.getTabHost().getCurrentTabTag()); assertEquals(6, a.getTabHost().getCurrentTab());
		assertEquals("1.0", DigiBooksApplication.getInstance().getVersion());
	}
}
