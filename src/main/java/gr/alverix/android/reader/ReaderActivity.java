package gr.alverix.android.reader;

import android.app.Activity;

import gr.alverix.android.reader.pagecurl.PageView;

public class ReaderActivity extends Activity {
	public static final int RESULT_CODE = 1;
	private static ReaderActivity instance;
	public static ReaderActivity getInstance() { return instance; }
	public ReadingInfo getReadingInfo() { return null; }
	public NativePageProvider getPageProvider() { return null; }
	public PageView getPageView() { return null; }
	public void showPageCount(ReadingInfo info) { }
	public void resetAction() { }
	public void showNoteEditor() { }
	public void exitToCaller(String result) { }
}
