package com.tallelor.android.slidemenu;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MenuAdapter extends ArrayAdapter<String> {
	public MenuAdapter(Context context, int rowLayout, String[] items) { super(context, rowLayout, items); }
	public void setSelected(int position) { }
}
