/*
 * Shows each account type string as one line of text in the platform's simple list row, in the
 * order of the given list.
 */
package com.tallelor.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the account types to choose from.
 */
public class AccountsSelectorAdapter extends ArrayAdapter<String> {

	public AccountsSelectorAdapter(Context context, ArrayList<String> accounts) {
		super(context, android.R.layout.simple_list_item_1, accounts);
	}
}
