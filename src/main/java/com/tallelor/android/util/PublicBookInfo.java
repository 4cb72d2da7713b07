package com.tallelor.android.util;

public class PublicBookInfo {
	public static void store(String bookId, String store, String acsmPath) { }
}
