/*
 * Builds alert dialogs and toasts on the given context, and keeps at most one progress dialog in a
 * static field so any caller can dismiss it without holding a reference.
 */
package com.tallelor.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tallelor.android.R;

/**
 * The dialogs and toasts the screens show.
 */
public class DialogFactory {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String title, String msg) {
		// Dismissing first makes a second call replace the dialog rather than stack it; the
		// earlier one would otherwise stay shown with nothing left to close it.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, title, msg);
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public static void showInfo(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static Dialog getTwoOptionsDialog(Context context, String title, String msg,
			String positive, String negative, DialogInterface.OnClickListener listener) {
		// The same listener gets both buttons and tells them apart by its which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener).create();
	}

	public static void showWaitToast(Context context) {
		Toast.makeText(context, R.string.wait, Toast.LENGTH_SHORT).show();
	}
}
