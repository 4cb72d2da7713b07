package com.tallelor.android.util;

import com.tallelor.android.cosmobooks.CloudGridActivity;
import com.tallelor.hub.client.ClientPurchase;

import java.util.Comparator;

/**
 * Orders purchases by title, by the rule of CloudGridActivity.comparePurchases.
 */
public class PurchasesSortByTitle implements Comparator<ClientPurchase> {

	@Override
	public int compare(ClientPurchase o1, ClientPurchase o2) {
		return CloudGridActivity.getCurrentInstance().comparePurchases(o1, o2, "title");
	}
}
