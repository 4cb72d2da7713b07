package com.tallelor.android.activities;

import android.app.TabActivity;

public class InfoActivity extends TabActivity {
	private static InfoActivity instance;
	public static InfoActivity getInstance() { return instance; }
	public void selectInfoTab() { }
	public void selectNewsTab() { }
	public void selectLatestTab() { }
	public void selectManualTab() { }
}
