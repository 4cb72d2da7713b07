/*
 * Drives the reader through the UI with Robolectric: opening books from the library grid, the list
 * and the cover, turning pages by taps, and the view settings, contents, notes, highlights and
 * search popups for an EPUB and a PDF. Touches are sent as raw MotionEvents, and idle() advances
 * the main looper's clock by a second so that delayed tap and long-press handling runs. Popups are
 * built without intents and act on the activity in field a, which open() sets, so open must come
 * before any helper that reads the page view or count. The page count label "n / total" is the
 * main signal that a step moved the reader.
 */
package gr.alverix.android.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.tallelor.android.R;
import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.util.MultiDownloadController;
import com.tallelor.android.cosmobooks.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ReaderActivity a;

	void open(Intent i) {
		a = Robolectric.buildActivity(ReaderActivity.class, i).setup().get();
	}

	String count() {
		return ((TextView) a.findViewById(R.id.page_count)).getText().toString();
	}

	double zoom() {
		return a.getReadingInfo().getZoom();
	}

	void touch(int action, float x, float y) {
		touch(a.getPageView(), action, x, y);
	}

	void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Action 0, 1 and 2 are MotionEvent's down, up and move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void tap(float x) {
		// A quick down and up at y 300; x picks the zone, with 10 going back, 300 going forward
		// and 160 toggling the controls.
		touch(0, x, 300);
		touch(1, x, 300);
		idle();
	}

	<T extends Activity> T pop(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	void click(Activity p, int id) {
		p.findViewById(id).performClick();
	}

	void note(String s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the title of the second item as a finger would; the "filename" of the screen it starts. */
	String tapTitle(Activity l, AbsListView v) {
		idle();
		int[] at = new int[2], t = new int[2];
		v.getLocationInWindow(at);
		v.getChildAt(1).findViewById(R.id.book_title).getLocationInWindow(t);
		// Coordinates are taken relative to the list and moved 2 px inside the title, so the touch
		// lands on the text.
		touch(v, 0, t[0] - at[0] + 2, t[1] - at[1] + 2);
		touch(v, 1, t[0] - at[0] + 2, t[1] - at[1] + 2);
		idle();
		return shadowOf(l).getNextStartedActivity().getStringExtra("filename");
	}

	TextView row(ReaderHighlightsPopUp h, int id) {
		// Builds the first highlight row fresh from the adapter.
		return (TextView) h.getListView().getAdapter().getView(0, null, null).findViewById(id);
	}

	@Test
	public void libraryOpensBooksThatTurnPages() throws Exception {
		File d = new File(MultiDownloadController.getController().getRootDir());
		d.mkdirs();
		// A 1-page PDF whose .info file sets its title to Zorba.
		TestBooks.pdf(d, 1);
		new FileOutputStream(d + "/t.pdf.info").write("title=Zorba".getBytes());
		// A one-byte "a.epub" that no reader can open; with no metadata, its file name is shown as
		// the title.
		new FileOutputStream(d + "/a.epub").write(1);
		String e = TestBooks.epub(d, 2);
		LibraryActivity l = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		GridView g = l.findViewById(R.id.homegridview);
		String s = "";
		for (int i = 0; i < 3; i++) {
			s += ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.book_title)).getText() + ",";
		}
		// Item 1 is Tiny, the 2-page EPUB e, so the taps below on a title and on a cover all
		// expect e.
		assertEquals("a.epub,Tiny,Zorba,", s);
		assertEquals(e, tapTitle(l, g));
		click(l, R.id.switch_view_btn);
		assertEquals(e, tapTitle(l, l.findViewById(R.id.homelistview)));
		g.getAdapter().getView(1, null, g).findViewById(R.id.book_cover).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(e, i.getStringExtra("filename"));
		open(i);
		assertEquals("1 / 2", count());
		tap(10);
		// Going back from page 1 and forward from the last page leave the page unchanged.
		assertEquals("1 / 2", count());
		tap(300);
		assertEquals("2 / 2", count());
		tap(300);
		assertEquals("2 / 2", count());
		tap(10);
		assertEquals("1 / 2", count());
		View controls = a.findViewById(R.id.reader_controls);
		tap(160);
		assertEquals(View.GONE, controls.getVisibility());
		tap(160);
		assertEquals(View.VISIBLE, controls.getVisibility());
		open(new Intent().putExtra("filename", d + "/a.epub"));
		// The unreadable book gets no page provider, and the buttons then start no activity.
		assertNull(a.getPageProvider());
		for (int b : new int[] {R.id.reader_view_btn, R.id.reader_notes_btn, R.id.reader_search_next, R.id.reader_search_prev}) {
			click(a, b);
		}
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void epubViewContentsNotesHighlightsSearch() throws Exception {
		open(new Intent().putExtra("filename", TestBooks.epub(tmp.getRoot(), 3)));
		ReaderView v = pop(ReaderView.class);
		// PDF-only options are hidden for an EPUB.
		assertEquals(View.GONE, v.findViewById(R.id.pdf_options_3).getVisibility());
		click(v, R.id.zoomin);
		// One zoom-in reaches 2, the EPUB maximum.
		assertEquals(2, zoom(), 0);
		assertEquals("1 / 3", count());
		SeekBar s = v.findViewById(R.id.brightness);
		s.setProgress(55);
		shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
		// The seek bar's 55 is applied as 55 / 255 of full brightness.
		assertEquals(55 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		click(v, R.id.night);
		assertEquals(R.drawable.cosmo_switchon, shadowOf(((Button) v.findViewById(R.id.night)).getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals(Color.BLACK, ((ColorDrawable) a.getPageView().getBackground()).getColor());
		click(v, R.id.reset);
		assertEquals(1, zoom(), 0);

		ReaderToCPopUp t = pop(ReaderToCPopUp.class);
		assertEquals("Chapter 3", t.getListView().getAdapter().getItem(2));
		t.getListView().performItemClick(null, 2, 0);
		assertTrue(t.isFinishing());
		assertEquals("3 / 3", count());

		click(a, R.id.reader_notes_btn);
		assertEquals(ReaderNotesPopUp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(pop(ReaderNotesPopUp.class), R.id.add_note_btn);
		note("Mine");
		// The tap goes back to page 2, so picking the note proves it returns to page 3.
		tap(10);
		ReaderNotesPopUp n = pop(ReaderNotesPopUp.class);
		assertEquals("Mine", n.getListView().getAdapter().getItem(0));
		n.getListView().performItemClick(null, 0, 0);
		assertEquals("3 / 3", count());
		a.showNoteEditor();
		// Saving a note of only a space removes it.
		note(" ");
		assertEquals(0, pop(ReaderNotesPopUp.class).getListView().getAdapter().getCount());

		// Press, hold for a second to make it a long press, drag to x 70 and release; this selects
		// "Words of".
		touch(0, 12, 30);
		idle();
		touch(2, 70, 30);
		touch(1, 70, 30);
		tap(10);
		ReaderHighlightsPopUp h = pop(ReaderHighlightsPopUp.class);
		assertEquals("Words of", row(h, R.id.highlightTitle).getText().toString());
		h.getListView().performItemClick(null, 0, 0);
		assertEquals("3 / 3", count());

		EditText q = a.findViewById(R.id.reader_search_text);
		q.setText("part 2");
		click(a, R.id.reader_search_next);
		// Searching for "part 2" forward from page 3 stays there, and searching backward finds
		// page 2.
		assertEquals("3 / 3", count());
		click(a, R.id.reader_search_prev);
		assertEquals("2 / 3", count());
		q.setText("PART");
		click(a, R.id.reader_search_next);
		// The upper-case query still moves forward to page 3, so matching ignores case.
		assertEquals("3 / 3", count());
	}

	@Test
	public void pdfZoomReflowAndHighlightPage() throws Exception {
		open(new Intent().putExtra("filename", TestBooks.pdf(tmp.getRoot(), 2)));
		ReaderView v = pop(ReaderView.class);
		for (int i = 0; i < 6; i++) {
			click(v, R.id.zoomin);
		}
		// Six zoom-ins from 1 stop at 2, so zoom-out at 1.8 shows a step of 0.2.
		assertEquals(2, zoom(), 1e-9);
		click(v, R.id.zoomout);
		assertEquals(1.8, zoom(), 1e-9);
		click(v, R.id.reflow);
		assertTrue(a.getReadingInfo().isInPdfReflowMode());
		// Reflow mode stops page moves and resets the zoom to 1.
		assertFalse(a.getPageProvider().canMove());
		assertEquals(1, zoom(), 0);
		click(v, R.id.reflow);
		String x = "0123456789012345678901234567890123456789012345678901234";
		a.getReadingInfo().setHighlightWithText("#p,2,0;", "#p,2,0;", x, ReadingInfo.HLT_COLOR_1);
		ReaderHighlightsPopUp h = pop(ReaderHighlightsPopUp.class);
		// The 55-character text is cut to 49 characters plus "...", and the page comes from
		// "#p,2,0;".
		assertEquals(x.substring(0, 49) + "...", row(h, R.id.highlightTitle).getText().toString());
		assertEquals("Page:2", row(h, R.id.highlightPage).getText().toString());
		h.getListView().performItemClick(null, 0, 0);
		assertEquals("2 / 2", count());
	}
}
