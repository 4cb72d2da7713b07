package com.tallelor.android.util;

import android.content.Context;

import com.tallelor.android.DigiBooksApplication;

/**
 * Remembers which store book an ACSM token came from, keyed by the token's path.
 */
public class PublicBookInfo {
	public static void store(String bookId, String store, String acsmPath) {
		DigiBooksApplication.getInstance().getSharedPreferences("publicbookinfo", Context.MODE_PRIVATE).edit()
				.putString(acsmPath + ".bookId", bookId)
				.putString(acsmPath + ".store", store).commit();
	}
}
