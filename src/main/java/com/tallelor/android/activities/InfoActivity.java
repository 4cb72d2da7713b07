/*
 * Builds a tab host with four sub-tabs, each a text view showing its title string, and lets other
 * screens switch between them through the static instance and the select methods. The tags passed
 * to addTab in onCreate are the ones the select methods look up, so renaming a tag means changing
 * both places.
 */
package com.tallelor.android.activities;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.tallelor.android.R;

/**
 * The info tab: sub-tabs info, news, latest and manual, each showing its title.
 */
public class InfoActivity extends TabActivity {

	private static InfoActivity instance;

	public static InfoActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		instance = this;
		addTab("info", R.string.tab_info);
		addTab("news", R.string.info_news);
		addTab("latest", R.string.info_latest);
		addTab("manual", R.string.tab_manual);
	}

	/**
	 * title is final so the anonymous content factory can capture it; the factory ignores its tag
	 * argument and always shows this tab's title.
	 */
	private void addTab(String tag, final int title) {
		getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(getString(title))
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						TextView view = new TextView(InfoActivity.this);
						view.setText(title);
						return view;
					}
				}));
	}

	public void selectInfoTab() {
		getTabHost().setCurrentTabByTag("info");
	}

	public void selectNewsTab() {
		getTabHost().setCurrentTabByTag("news");
	}

	public void selectLatestTab() {
		getTabHost().setCurrentTabByTag("latest");
	}

	public void selectManualTab() {
		getTabHost().setCurrentTabByTag("manual");
	}
}
