package com.tallelor.android.cloud;

public class Cloud {
	public static boolean hasNewInfo(String store) { return false; }
	public static boolean hasNewManual(String store) { return false; }
}
