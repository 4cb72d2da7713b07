package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tallelor.android.R;

/**
 * The home tab: a plain screen showing its tab's title.
 */
public class HomeActivity extends Activity {

	protected int getTitleId() {
		return R.string.tab_home;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getTitleId());
		setContentView(title);
	}
}
