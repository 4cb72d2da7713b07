package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.tallelor.hub.client.ClientPurchase;

import java.util.List;

public abstract class CosmoGridActivity extends Activity {
	protected GridView homegridview;
	protected ListView homelistview;
	protected boolean isInSearchModeCloud = false;
	protected List<ClientPurchase> filteredCloud;
	protected abstract void loadData();
	public abstract void openItemAtPositon(int position);
}
