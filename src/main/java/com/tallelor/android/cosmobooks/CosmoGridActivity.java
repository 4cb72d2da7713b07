/*
 * Sets up the shared grid and list layout for its subclasses, sends taps from both views to
 * openItemAtPositon, and calls loadData on every resume so items are reloaded after returning from
 * another screen such as the sort pop-up. Subclasses fill homegridview and homelistview inside
 * loadData, which is safe to do because both are assigned in onCreate before the first resume.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.tallelor.android.R;
import com.tallelor.hub.client.ClientPurchase;

import java.util.List;

/**
 * Base of the book screens (purchases and library): a grid and a list of the same items, a
 * grid/list switch, a sort button opening SortPopUp, and a search box the subclasses drive.
 * Every resume reloads the items.
 */
public abstract class CosmoGridActivity extends Activity {

	protected GridView homegridview;
	protected ListView homelistview;
	protected boolean isInSearchModeCloud = false;
	protected List<ClientPurchase> filteredCloud;

	protected abstract void loadData();

	public abstract void openItemAtPositon(int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_grid);
		homegridview = (GridView) findViewById(R.id.homegridview);
		homelistview = (ListView) findViewById(R.id.homelistview);
		// One listener serves both views, so a tap gives a position in whichever is visible; the
		// grid and list adapters must therefore list items in the same order.
		AdapterView.OnItemClickListener open = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItemAtPositon(position);
			}
		};
		homegridview.setOnItemClickListener(open);
		homelistview.setOnItemClickListener(open);
		findViewById(R.id.switch_view_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The grid's visibility drives the switch: a visible grid is hidden and the list
				// shown, otherwise the grid returns and the list is hidden.
				boolean grid = homegridview.getVisibility() == View.VISIBLE;
				homegridview.setVisibility(grid ? View.GONE : View.VISIBLE);
				homelistview.setVisibility(grid ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.sort_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CosmoGridActivity.this, SortPopUp.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
}
