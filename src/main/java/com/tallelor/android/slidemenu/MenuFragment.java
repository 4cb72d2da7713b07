/*
 * Shows the slide-out menu as a list and turns a tapped row into a tab switch in the app's tab
 * activities. Both the menu layout and the row layout depend on the theme flag. Row labels come
 * from MenuItems.getStrings, and a tapped row's position goes through MenuItems.getIdFromPosition
 * to choose which tab to select. One static adapter is shared by every instance of this fragment
 * and by the static setSelected, so a selection marked elsewhere shows up when the menu is
 * displayed.
 */
package com.tallelor.android.slidemenu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tallelor.android.R;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.activities.InfoActivity;
import com.tallelor.android.activities.TabControllerActivity;

/**
 * This class is responsible for showing the sliding menu.
 * In fact, there are two different menu layout: Simple and Full.
 */
public class MenuFragment extends ListFragment {

	/**
	 * Created once, on the first onActivityCreated, and never reset here, so later fragments reuse
	 * it and keep the row layout chosen from the theme flag at that moment.
	 */
	public static MenuAdapter menuAdapter = null;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		return inflater.inflate(ThemeManager.SIMPLETHEME ? R.layout.slidemenu : R.layout.fst_slidemenu, null);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		final String[] items = MenuItems.getStrings();
		if (menuAdapter == null) {

			menuAdapter = new MenuAdapter(getActivity(), ThemeManager.SIMPLETHEME ?
                    R.layout.slidemenu_row : R.layout.fst_slidemenu_row, items);
		}
		setListAdapter(menuAdapter);

		getListView().setDivider(getResources().getDrawable(android.R.color.white));
		getListView().setDividerHeight(2);

		// A transparent cache hint stops the list from painting a solid color behind its rows
		// while scrolling over the menu background.
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {

		super.onListItemClick(l, v, position, id);

		// Simple solution for 'selecting' a tab from the sliding menu
		switch (MenuItems.getIdFromPosition(position)) {

		case MenuItems.CLOUD:
			TabControllerActivity.getInstance().selectLibraryTab();
			break;
		case MenuItems.STORE:
			TabControllerActivity.getInstance().selectStoreTab();
			break;
		case MenuItems.NEWSLETTER:
			TabControllerActivity.getInstance().selectInfoTab();
			InfoActivity.getInstance().selectInfoTab();
			break;
		case MenuItems.SPECIALOFFER:
			TabControllerActivity.getInstance().selectInfoTab();
			InfoActivity.getInstance().selectNewsTab();
			break;
		case MenuItems.NEWRELEASES:
			TabControllerActivity.getInstance().selectInfoTab();
			InfoActivity.getInstance().selectLatestTab();
			break;
		case MenuItems.MANUAL:
			TabControllerActivity.getInstance().selectInfoTab();
			InfoActivity.getInstance().selectManualTab();
			break;
		case MenuItems.SETTINGS:
			TabControllerActivity.getInstance().selectSettingsTab();
			break;
		case MenuItems.HOME: // no break, would run into next section...
		default:
			TabControllerActivity.getInstance().selectHomeTab();
			break;
		}

		// The row is marked, the slideout is closed, and the adapter is set again so the list
		// re-binds and draws the new selection.
		menuAdapter.setSelected(position);
		((MenuActivity) getActivity()).getSlideoutHelper().close();
		setListAdapter(menuAdapter);
	}

	public static void setSelected(int position) {

		// Does nothing until a menu has been built, since no adapter exists before then.
		if (menuAdapter != null) {
			menuAdapter.setSelected(position);
		}
	}
}
