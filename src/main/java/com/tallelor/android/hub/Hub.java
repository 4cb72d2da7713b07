package com.tallelor.android.hub;

import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.representation.Form;
import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.util.ImageLoader;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * The store server ("hub", at Settings.hubUrl): sign-in, the user's purchases and their covers.
 * Settings.ssoid holds the session token the sign-in gave.
 */
public class Hub {

	private static ClientSublist<ClientPurchase> cachedPurchases;
	private static ImageLoader imageLoader;

	/** A session token, or a user with a password to get one. */
	public static boolean canHaveSession() {
		return Settings.ssoid != null || (Settings.user != null && Settings.password != null);
	}

	/** Signs in; the session token, or null when refused or the server cannot be reached. */
	public static String login(String user, String password) {
		Form form = new Form();
		form.add("user", user);
		form.add("password", password);
		try {
			return DigiBooksApplication.secureCloudClient.resource(Settings.hubUrl).path("login")
					.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(String.class, form);
		} catch (RuntimeException e) {
			Log.e(Hub.class, "login: " + e);
			return null;
		}
	}

	/**
	 * The user's purchases from offset, at most count, kept until cleaned. A refused session token
	 * (the server forgot it) is renewed once with the saved user and password.
	 */
	public static ClientSublist<ClientPurchase> fetchPurchases(int offset, int count) {
		if (cachedPurchases == null) {
			if (Settings.ssoid == null) Settings.ssoid = login(Settings.user, Settings.password);
			try {
				cachedPurchases = purchases(offset, count);
			} catch (UniformInterfaceException e) {
				if (e.getResponse().getStatus() != 401) throw e;
				Settings.ssoid = login(Settings.user, Settings.password);
				cachedPurchases = purchases(offset, count);
			}
		}
		return cachedPurchases;
	}

	private static ClientSublist<ClientPurchase> purchases(int offset, int count) {
		return DigiBooksApplication.client.resource(Settings.hubUrl).path("purchases")
				.queryParam("offset", "" + offset).queryParam("count", "" + count)
				.header("Authorization", "Bearer " + Settings.ssoid)
				.get(new GenericType<ClientSublist<ClientPurchase>>() {});
	}

	public static void cleanCachedClientPurchases() {
		cachedPurchases = null;
	}

	public static List<ClientPurchase> getPurchases(ClientSublist<ClientPurchase> sublist) {
		return sublist == null ? new ArrayList<ClientPurchase>() : sublist.getItems();
	}

	/** The first e-book form's address; "" when there is none. */
	public static String getPurchaseDownloadUrl(ClientPurchase purchase) {
		if (purchase.getEbookForms() == null || purchase.getEbookForms().length == 0
				|| purchase.getEbookForms()[0].getHref() == null) return "";
		return purchase.getEbookForms()[0].getHref().toString();
	}

	public static ImageLoader getImageLoader() {
		if (imageLoader == null) imageLoader = new ImageLoader();
		return imageLoader;
	}
}
