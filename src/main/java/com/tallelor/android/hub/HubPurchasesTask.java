package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

public class HubPurchasesTask extends AsyncTask<Integer, Void, ClientSublist<ClientPurchase>> {
	@Override
	protected ClientSublist<ClientPurchase> doInBackground(Integer... params) { return null; }
}
