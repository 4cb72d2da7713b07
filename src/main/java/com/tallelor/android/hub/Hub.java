package com.tallelor.android.hub;

import com.tallelor.android.util.ImageLoader;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

import java.util.ArrayList;
import java.util.List;

public class Hub {
	public static boolean canHaveSession() { return false; }
	public static String login(String user, String password) { return null; }
	public static void cleanCachedClientPurchases() { }
	public static List<ClientPurchase> getPurchases(ClientSublist<ClientPurchase> sublist) { return new ArrayList<ClientPurchase>(); }
	public static String getPurchaseDownloadUrl(ClientPurchase purchase) { return ""; }
	public static ImageLoader getImageLoader() { return new ImageLoader(); }
}
