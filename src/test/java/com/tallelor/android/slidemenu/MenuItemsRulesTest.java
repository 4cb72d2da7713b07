/*
 * Checks MenuItems' mapping from a menu position to an item id and to a row drawable, under both
 * values of the static ThemeManager.SIMPLETHEME flag.
 */
package com.tallelor.android.slidemenu;

import static com.tallelor.android.R.drawable.*;
import static org.junit.Assert.assertEquals;

import com.tallelor.android.ThemeManager;

import org.junit.Test;

/** Menu positions to ids and drawables, in both themes. */
public class MenuItemsRulesTest {
	@Test
	public void positionsToIdsAndDrawables() {
		// The arrays are indexed by position + 1, so slot 0 holds the expected value for position
		// -1. Positions -1 and 6 fall back to home (id 0), and positions 4 and 5 map to ids 6 and
		// 7.
		int[] ids = {0, 0, 1, 2, 3, 6, 7, 0};
		int[] full = {fst_m_home, fst_m_home, fst_m_cloud, fst_m_store, fst_m_newsletter, fst_m_help, fst_m_settings, fst_m_home};
		int[] simple = {m_home, m_home, m_cloud, m_store, m_newsletter, m_help, m_settings, m_home};
		for (int p = -1; p < 7; p++) {
			assertEquals(ids[p + 1], MenuItems.getIdFromPosition(p));
			// The flag is static and left false after each pass, so later tests see the full
			// theme.
			ThemeManager.SIMPLETHEME = true;
			assertEquals(simple[p + 1], MenuItems.getResourceDrawable(p));
			ThemeManager.SIMPLETHEME = false;
			assertEquals(full[p + 1], MenuItems.getResourceDrawable(p));
		}
	}
}
