/*
 * Fulfills the file at the given path on a background thread through NativeCalls. While it runs, a
 * cancellable, indeterminate progress dialog is shown over the reader activity, if one exists. The
 * resulting status message is then handed to that activity's exitToCaller.
 */
package gr.alverix.android.reader;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tallelor.android.R;

public class FulfillTask extends AsyncTask<String, Void, String> {
	private ProgressDialog dialog;

	public FulfillTask() {
	}
	
	@Override
	protected void onPreExecute() {
		if(ReaderActivity.getInstance() != null) {
			dialog = ProgressDialog.show(ReaderActivity.getInstance(), ReaderActivity.getInstance().getString(R.string.app_name), ReaderActivity.getInstance().getString(R.string.wait), true, true);
		}
	}
	
	@Override
	protected String doInBackground(String... path) {
		// Only the first path is used. The result is one of NativeCalls' fulfillment messages, not
		// a raw code.
		return NativeCalls.getNativeCalls().fullFill(path[0]);
	}
	
	@Override
	protected void onPostExecute(final String log) {
		// The dialog stays null when no activity existed at start, so it is checked before
		// dismissing.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if(ReaderActivity.getInstance() != null) {
			ReaderActivity.getInstance().exitToCaller(log);
		}
	}
}
