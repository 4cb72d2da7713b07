package com.tallelor.android.util;

/**
 * Logging that takes any object as its tag: a String as is, a Class its simple name, any other
 * object its class's simple name.
 */
public class Log {

	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		return tag == null ? "null" : tag.getClass().getSimpleName();
	}

	public static void d(Object tag, String msg) {
		android.util.Log.d(tag(tag), msg);
	}

	public static void i(Object tag, String msg) {
		android.util.Log.i(tag(tag), msg);
	}

	public static void e(Object tag, String msg) {
		android.util.Log.e(tag(tag), msg);
	}
}
