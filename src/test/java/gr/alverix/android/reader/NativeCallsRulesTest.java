/*
 * Tests how NativeCalls parses engine output and what arguments it passes to the engine. Before
 * each test the static _actions engine is swapped for an RMSDKActions subclass that returns canned
 * results and stores its arguments in got; afterwards the real engine is put back and the shared
 * _pageInfo position is cleared. The search test also places a ReaderActivity with a prepared
 * ReadingInfo in its static instance field, from which NativeCalls reads size, type and zoom.
 */
package gr.alverix.android.reader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.progware.cosmotebookslite.core.RMSDKActions;
import org.progware.cosmotebookslite.entities.PageInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** NativeCalls' parsing and arguments, over a recording engine. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsRulesTest {
	NativeCalls n = NativeCalls.getNativeCalls();
	/**
	 * The canned table-of-contents text returned by the fake getTOC.
	 */
	String toc;
	/**
	 * The arguments of the last fake call, as a list.
	 */
	List<?> got;
	Field f;
	Object engine;

	@Before
	public void fakeEngine() throws Exception {
		f = NativeCalls.class.getDeclaredField("_actions");
		f.setAccessible(true);
		engine = f.get(null);
		f.set(null, new RMSDKActions(RuntimeEnvironment.getApplication().getResources()) {
			public String getTOC() { return toc; }
			public void addHighlights(String[] v) { got = List.of(v); }
			public Bitmap renderPage(String fn, int p, int w, int h, int z, int i, int m, Bitmap b, PageInfo o) {
				got = List.of(p, w, h, z, m);
				return m == 3 ? null : b;
			}
			public String findText(int d, String t, String from, PageInfo o) { return "#p,1,5;"; }
			public Bitmap renderPage(String fn, String p, int w, int h, int z, int i, int m, Bitmap b, PageInfo o) {
				got = List.of(p, w, h, z, m);
				return b;
			}
		});
	}

	@After
	public void realEngine() throws Exception {
		f.set(null, engine);
		// The page position is static and is set by rendering, so it is cleared to keep it out of
		// the next test.
		ReflectionHelpers.<PageInfo>getStaticField(NativeCalls.class, "_pageInfo").pagePosition = null;
	}

	@Test
	public void toc() {
		toc = "c:A,b:";
		// A single entry with no "##" separators and an empty "b:" value gives an empty map.
		assertTrue(n.getToC("f").isEmpty());
		toc = "c:One,b:1,d:0##\nc: ,b:2,d:1##\nc:Two,b:3,d:0##\nc:Z,b: ,d:0##\nc:One,b:4,d:1";
		// The entry with a blank caption and the one with a blank "b:" are dropped, and the later
		// "One" replaces the earlier, giving One=4 and Two=3.
		assertEquals("{One=4, Two=3}", n.getToC("f").toString());
	}

	@Test
	public void addHighlightsPairs() {
		ReadingInfo r = new ReadingInfo();
		r.setHighlight("a", "b|c", "x");
		r.setHighlight("d", "e", "");
		assertEquals(0, n.addHighlights(r));
		// Two highlights become a flat array of 4 strings.
		assertEquals(4, got.size());
		int i = got.indexOf("a"), j = got.indexOf("d");
		// Each start sits at an even index and is followed by its end, and an end containing "|"
		// such as "b|c" is passed on whole.
		assertEquals(List.of(0, 0, "b|c", "e"), List.of(i % 2, j % 2, got.get(i + 1), got.get(j + 1)));
		r.getHighlights().put("nobar", "x");
		// An entry keyed "nobar", which holds no "|", makes the call return -1.
		assertEquals(-1, n.addHighlights(r));
	}

	@Test
	public void searchRendersMatchInPageOrReflowMode() {
		ReadingInfo r = new ReadingInfo();
		r.setBitmapWidth(800);
		r.setBitmapHeight(1200);
		r.setFiletype(ReadingInfo.EPUB_FILETYPE);
		r.setZoom(2);
		ReaderActivity a = new ReaderActivity();
		ReflectionHelpers.setField(a, "info", r);
		// NativeCalls reads the reader's settings through this static field, so it is set here and
		// cleared at the end.
		ReflectionHelpers.setStaticField(ReaderActivity.class, "instance", a);
		n.findAndHighlight("x", null, 0);
		// The fake findText's match is rendered at the 800 by 1200 bitmap size. For EPUB at zoom 2
		// the call passes 8 and mode 4.
		assertEquals(List.of("#p,1,5;", 800, 1200, 8, 4), got);
		r.setFiletype(ReadingInfo.PDF_FILETYPE);
		n.findAndHighlightBackwards("x", null, 0);
		// For PDF at the same zoom the call passes 2, with the same mode 4.
		assertEquals(List.of("#p,1,5;", 800, 1200, 2, 4), got);
		r.setPdfReflow(true);
		n.findAndHighlight("x", null, 0);
		// In PDF reflow mode the mode argument becomes 7.
		assertEquals(7, got.get(4));
		ReflectionHelpers.setStaticField(ReaderActivity.class, "instance", null);
	}

	@Test
	public void pageSizesAndScales() {
		Bitmap b = Bitmap.createBitmap(801, 1201, Bitmap.Config.ARGB_8888);
		assertSame(b, n.getNextPage(5, "f", true, true, false, b, 2));
		// With both flags set and scale 2, the size is halved by integer division (801 / 2 = 400,
		// 1201 / 2 = 600), zoom 2000 is sent, and "next" is sent as page -1 with mode 7.
		assertEquals(List.of(-1, 400, 600, 2000, 7), got);
		// Mode 3 makes the fake return null, and the call passes that null on; the current page is
		// sent as its own number, 5.
		assertNull(n.initializeCurrentPage(5, "f", false, true, false, b, 2));
		assertEquals(List.of(5, 400, 600, 2000, 3), got);
		n.getPreviousPage(5, "f", false, false, false, b, 2);
		// With neither flag set the full size is used, and "previous" is sent as page -2 with zoom
		// 8 and mode 4.
		assertEquals(List.of(-2, 801, 1201, 8, 4), got);
		n.initializeCurrentPage(5, "f", true, false, false, b, 1.5);
		// With only the first flag set at scale 1.5, the full size is kept and both zoom and mode
		// are 1.
		assertEquals(List.of(5, 801, 1201, 1, 1), got);
	}
}
