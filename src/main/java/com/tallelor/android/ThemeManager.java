package com.tallelor.android;

/**
 * Chooses between the simple and the full theme of the menus and lists.
 */
public class ThemeManager {

	public static boolean SIMPLETHEME = false;
}
