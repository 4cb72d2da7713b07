/*
 * Maps slide-menu list positions to fixed item ids and supplies each row's label and icon.
 * getStrings builds six labels in display order, and getIdFromPosition turns those same positions
 * 0 to 5 into HOME, CLOUD, STORE, NEWSLETTER, MANUAL and SETTINGS, so the two must be changed
 * together. getResourceDrawable goes through that mapping and the theme flag to pick an icon.
 */
package com.tallelor.android.slidemenu;

import android.content.Context;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.R;
import com.tallelor.android.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class MenuItems {

	/**
	 * These ids, not list positions, are what MenuFragment switches on; for example MANUAL is 6
	 * but sits at position 4.
	 */
	final static int HOME = 0;
	final static int CLOUD = 1;
	final static int STORE = 2;
	final static int NEWSLETTER = 3;
	final static int SPECIALOFFER = 4;
	final static int NEWRELEASES = 5;
	final static int MANUAL = 6;
	final static int SETTINGS = 7;

	/**
	 * Example: position 4 gives id MANUAL, so the help icon for the current theme is returned; any
	 * position outside 0 to 5 gives HOME and its icon.
	 */
	public static int getResourceDrawable(final int position) {

		final int id = getIdFromPosition(position);

		int drawable = R.drawable.info;

		switch (id) {

		case HOME:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_home : R.drawable.fst_m_home;
			break;
		case CLOUD:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_cloud : R.drawable.fst_m_cloud;
			break;
		case STORE:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_store : R.drawable.fst_m_store;
			break;
		case NEWSLETTER:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_newsletter : R.drawable.fst_m_newsletter;
			break;
		case SPECIALOFFER:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_newreleases : R.drawable.fst_m_newreleases;
			break;
		case NEWRELEASES:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_bestsellers : R.drawable.fst_m_bestsellers;
			break;
		case MANUAL:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_help : R.drawable.fst_m_help;
			break;
		case SETTINGS:
			drawable = ThemeManager.SIMPLETHEME ? R.drawable.m_settings : R.drawable.fst_m_settings;
			break;
		default:
			drawable = R.drawable.info;
		}
		return drawable;
	}

	protected static String[] getStrings() {

		// Labels are read through the application instance, so this needs that instance to exist
		// before the menu is built.
		final Context context = DigiBooksApplication.getInstance();

		final List<String> menulist = new ArrayList<String>();
		menulist.add(context.getString(R.string.tab_home));
		menulist.add(context.getString(R.string.tab_library));
		menulist.add(context.getString(R.string.tab_store));
		menulist.add(context.getString(R.string.tab_info));
		menulist.add(context.getString(R.string.tab_manual));
		menulist.add(context.getString(R.string.tab_settings));

		return menulist.toArray(new String[menulist.size()]);
	}

	protected static int getIdFromPosition(final int position) {

		int id;
		switch (position) {

		case 1:
			id = CLOUD;
			break;
		case 2:
			id = STORE;
			break;
		case 3:
			id = NEWSLETTER;
			break;
		case 4:
			id = MANUAL;
			break;
		case 5:
			id = SETTINGS;
			break;
		case 0: // no break, would run into next section...
		default:
			id = HOME;
		}
		return id;
	}
}
