package gr.alverix.android.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gr.alverix.android.reader.pagecurl.PageView;

public class ReaderActivity extends Activity {
	public static final int RESULT_CODE = 1;
	private static ReaderActivity instance;
	public static ReaderActivity getInstance() { return instance; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null && "fulfill".equals(extras.getString("command"))) {
			new FulfillTask().execute(extras.getString("filename"));
		}
	}

	public ReadingInfo getReadingInfo() { return null; }
	public NativePageProvider getPageProvider() { return null; }
	public PageView getPageView() { return null; }
	public void showPageCount(ReadingInfo info) { }
	public void resetAction() { }
	public void showNoteEditor() { }

	public void exitToCaller(String result) {
		setResult(RESULT_CODE, new Intent().putExtra("result", result));
		finish();
	}
}
