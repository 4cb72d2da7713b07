/*
 * Shows the settings layout, whose Adobe ID button opens AdobeIdActivationActivity, and hands the
 * live screen to other classes through a static reference set in onCreate.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallelor.android.R;

/**
 * The settings tab: opens the Adobe ID activation screen, whose accounts dialog uses this screen.
 */
public class ApplicationSettingsActivity extends Activity {

	/**
	 * getInstance returns null until the first onCreate has run.
	 */
	private static ApplicationSettingsActivity instance;

	public static ApplicationSettingsActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_settings);
		instance = this;
		findViewById(R.id.adobe_id_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ApplicationSettingsActivity.this, AdobeIdActivationActivity.class));
			}
		});
	}
}
