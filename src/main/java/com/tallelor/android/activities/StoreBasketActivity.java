package com.tallelor.android.activities;

import com.tallelor.android.R;

/**
 * The basket tab: a plain screen showing its tab's title.
 */
public class StoreBasketActivity extends HomeActivity {

	@Override
	protected int getTitleId() {
		return R.string.tab_basket;
	}
}
