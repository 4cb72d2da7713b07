/*
 * Opens the menu from the tab controller six times and checks, each time, the header picture, the
 * list's background and each row's label, icon, background and activated state. It then taps one
 * row and checks which tab becomes current and that the menu closes. Rows 3 and 4 also select an
 * inner tab of InfoActivity, so that activity is built first and its current tag is read together
 * with the controller's.
 */
package com.tallelor.android.slidemenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;
import com.tallelor.android.R;
import com.tallelor.android.activities.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The slide menu: its rows in the menu's theme, and a row selecting its tab and closing the menu. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {

	@Test
	public void rowsSelectTabsAndClose() {
		// The adapter is static, so it is cleared to force the menu to build new rows.
		MenuFragment.menuAdapter = null;
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		TabControllerActivity a = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		// Entries for positions 3 and 4 hold the outer tab and InfoActivity's inner tab joined by
		// ":".
		String[] tabs = {"home", "library", "store", "info:info", "info:manual", "settings"};
		int selected = 0;
		// Going from 5 down to 0 taps a different row each time, so the next pass can check that
		// only that row is activated.
		for (int p = 5; p >= 0; p--) {
			a.findViewById(R.id.menu_btn).performClick();
			MenuActivity m = Robolectric.buildActivity(MenuActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			ImageView pic = m.findViewById(R.id.menu_picture);
			// The header bitmap is as tall as the controller's inner_content view.
			assertEquals(a.findViewById(R.id.inner_content).getHeight(), ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
			ListView l = m.findViewById(android.R.id.list);
			assertEquals(6, l.getChildCount());
			assertEquals(0xFFECEFF1, ((ColorDrawable) l.getBackground()).getColor());
			for (int r = 0; r < 6; r++) {
				View row = l.getChildAt(r);
				assertEquals(MenuItems.getStrings()[r], ((TextView) row.findViewById(R.id.menu_label)).getText());
				ImageView icon = row.findViewById(R.id.menu_icon);
				assertEquals(MenuItems.getResourceDrawable(r), shadowOf(icon.getDrawable()).getCreatedFromResId());
				assertEquals(R.drawable.fst_menu_row_back, shadowOf(row.getBackground()).getCreatedFromResId());
				// Only the row tapped in the previous pass is activated; before any tap it is row
				// 0.
				assertEquals(r == selected, row.isActivated());
			}
			l.performItemClick(l.getChildAt(p), p, p);
			String tab = a.getTabHost().getCurrentTabTag();
			assertEquals(tabs[p], p == 3 || p == 4 ? tab + ":" + info.getTabHost().getCurrentTabTag() : tab);
			assertTrue(m.isFinishing());
			selected = p;
		}
	}
}
