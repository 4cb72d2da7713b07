package com.tallelor.android.activities;

import com.tallelor.android.cosmobooks.CosmoGridActivity;

public class LibraryActivity extends CosmoGridActivity {
	private static LibraryActivity instance;
	public static LibraryActivity getInstance() { return instance; }
	public String getLastDownloadThumb() { return null; }
	public void usedLastDownloadThumb() { }
	@Override
	protected void loadData() { }
	@Override
	public void openItemAtPositon(int position) { }
}
