package com.tallelor.android.slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.R;

/**
 * The slide menu's rows: each item's label and icon, the selected row marked as activated.
 */
public class MenuAdapter extends ArrayAdapter<String> {

	private final int rowLayout;
	// The home row, as the home tab is the one shown at the start.
	private int selected = 0;

	public MenuAdapter(Context context, int rowLayout, String[] items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		((TextView) row.findViewById(R.id.menu_label)).setText(getItem(position));
		((ImageView) row.findViewById(R.id.menu_icon)).setImageResource(MenuItems.getResourceDrawable(position));
		row.setActivated(position == selected);
		return row;
	}
}
