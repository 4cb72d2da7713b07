package gr.alverix.android.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelor.android.R;
import com.tallelor.android.cosmobooks.ReaderHighlightsPopUp;
import com.tallelor.android.cosmobooks.ReaderNotesPopUp;
import com.tallelor.android.cosmobooks.ReaderToCPopUp;
import com.tallelor.android.cosmobooks.ReaderView;

import gr.alverix.android.reader.pagecurl.PageView;

/**
 * The reader: fulfils an ACSM ("command" "fulfill") or shows the book named by "filename", with
 * its page count, the view options, contents, notes and highlights pop-ups and a text search.
 */
public class ReaderActivity extends Activity {
	public static final int RESULT_CODE = 1;
	private static ReaderActivity instance;
	private ReadingInfo info;
	private NativePageProvider pageProvider;
	private PageView pageView;

	public static ReaderActivity getInstance() { return instance; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null && "fulfill".equals(extras.getString("command"))) {
			new FulfillTask().execute(extras.getString("filename"));
			return;
		}
		setContentView(R.layout.reader);
		pageView = (PageView) findViewById(R.id.page_view);
		info = new ReadingInfo();
		String fn = extras.getString("filename");
		info.setFilename(fn);
		info.setFiletype(fn.toLowerCase().endsWith(".pdf") ? ReadingInfo.PDF_FILETYPE : ReadingInfo.EPUB_FILETYPE);
		info.setScreenDimensions(this);
		info.setBitmapWidth(info.getScreenWidth());
		info.setBitmapHeight(info.getScreenHeight());
		info.setMaxpages(NativeCalls.getNativeCalls().getPages(info.getBitmapWidth(), info.getBitmapHeight(), fn, ""));
		if (info.getMaxpages() > 0) {
			pageProvider = new NativePageProvider(info);
			pageView.setPageProvider(pageProvider);
			// The view options, the notes and the search work on the pages, so a book without any gets none of them.
			opens(R.id.reader_view_btn, ReaderView.class);
			opens(R.id.reader_notes_btn, ReaderNotesPopUp.class);
		} else {
			pageView.setPageProvider(new NoPageProvider());
		}
		opens(R.id.reader_toc_btn, ReaderToCPopUp.class);
		opens(R.id.reader_highlights_btn, ReaderHighlightsPopUp.class);
		if (pageProvider == null) {
			return;
		}
		findViewById(R.id.reader_search_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(true);
			}
		});
		findViewById(R.id.reader_search_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(false);
			}
		});
	}

	private void opens(int button, final Class<?> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReaderActivity.this, screen));
			}
		});
	}

	/** Shows the next or previous match of the search text; no match leaves the page as it is. */
	private void search(boolean forward) {
		String text = ((EditText) findViewById(R.id.reader_search_text)).getText().toString();
		Bitmap bmp = pageProvider.getBitmap();
		if (text.length() > 0 && (forward ? NativeCalls.getNativeCalls().findAndHighlight(text, pageProvider.nighMode(), bmp)
				: NativeCalls.getNativeCalls().findAndHighlightBackwars(text, pageProvider.nighMode(), bmp)) != null) {
			info.setPage(NativeCalls.getNativeCalls().getCurrentPage());
			showPageCount(info);
			pageView.invalidate();
		}
	}

	public ReadingInfo getReadingInfo() { return info; }
	public NativePageProvider getPageProvider() { return pageProvider; }
	public PageView getPageView() { return pageView; }

	public void showPageCount(ReadingInfo info) {
		((TextView) findViewById(R.id.page_count)).setText(info.getPage() + " / " + info.getMaxpages());
	}

	/** Back to zoom 1 and no offset, the pages counted again in the current mode. */
	public void resetAction() {
		info.setZoom(1);
		info.setMargin(0);
		info.setScroll(0);
		info.setMaxpages(NativeCalls.getNativeCalls().getPages(info.getBitmapWidth(), info.getBitmapHeight(), info.getFilename(), ""));
		pageView.refresh();
	}

	/** Edits the note of the current page; a blank note removes it. */
	public void showNoteEditor() {
		final String at = NativeCalls.getNativeCalls().getCurrentPageBookmark();
		final EditText text = new EditText(this);
		text.setText(info.hasNote(at) ? info.getNote(at) : "");
		new AlertDialog.Builder(this).setTitle(R.string.notes).setView(text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						info.setNote(at, text.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void exitToCaller(String result) {
		setResult(RESULT_CODE, new Intent().putExtra("result", result));
		finish();
	}
}
