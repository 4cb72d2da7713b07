package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.cosmobooks.CloudGridActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

/**
 * Fetches the user's purchases (offset, count) off the main thread and hands them, null on
 * failure, to the cloud screen.
 */
public class HubPurchasesTask extends AsyncTask<Integer, Void, ClientSublist<ClientPurchase>> {

	@Override
	protected ClientSublist<ClientPurchase> doInBackground(Integer... params) {
		try {
			return Hub.fetchPurchases(params[0], params[1]);
		} catch (RuntimeException e) {
			Log.e(this, "purchases: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ClientSublist<ClientPurchase> purchases) {
		CloudGridActivity.getCurrentInstance().doneWithPurchases(purchases);
	}
}
