package com.tallelor.android.activities;

import com.tallelor.android.R;

/**
 * The store tab: a plain screen showing its tab's title.
 */
public class BooksCatalogActivity extends HomeActivity {

	@Override
	protected int getTitleId() {
		return R.string.tab_store;
	}
}
