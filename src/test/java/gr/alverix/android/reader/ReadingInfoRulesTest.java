/*
 * Tests ReadingInfo rules: zoom limits, margin and scroll by file type, reflow and the static
 * Settings.slideMode; clamping of the page number; length limits, order and removal of notes and
 * public notes; and highlight text, color and lookup.
 */
package gr.alverix.android.reader;

import static org.junit.Assert.*;

import com.tallelor.android.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ReadingInfo: zoom, margin, scroll by type; page bounds; notes; highlights. */
@RunWith(RobolectricTestRunner.class)
public class ReadingInfoRulesTest {
	ReadingInfo r = new ReadingInfo();

	@Test
	public void zoomMarginScrollByType() {
		// Outside reflow the zoom is held between 1 and 2.
		r.setZoom(0.5); assertEquals(1, r.getZoom(), 0);
		r.setZoom(3); assertEquals(2, r.getZoom(), 0); assertEquals(2, r.getMaxZoom(), 0);
		r.setMargin(5); r.setScroll(7); Settings.slideMode = true;
		assertEquals(5, r.getMargin()); assertEquals(7, r.getScroll());
		r.setPdfReflow(true);
		// In PDF reflow mode 3 is kept, and the maximum rises to 4.
		r.setZoom(3); assertEquals(3, r.getZoom(), 0); assertEquals(4, r.getMaxZoom(), 0);
		// Reflow sets both margin and scroll to -10, whatever was stored.
		assertEquals(-10, r.getMargin()); assertEquals(-10, r.getScroll());
		r.setFiletype(ReadingInfo.EPUB_FILETYPE);
		// Results depend on the static slide mode, which is set to true above and false here: an
		// EPUB then gets margin 10, or -10.
		assertEquals(10, r.getMargin());
		Settings.slideMode = false;
		assertEquals(-10, r.getMargin());
	}

	@Test
	public void pageBounds() {
		// A page below 1 is raised to 1.
		r.setMaxpages(3); r.setPage(-1); assertEquals(1, r.getPage());
		r.setPage(0); assertFalse(r.hasPreviousPage()); assertTrue(r.hasNextPage());
		r.setPage(3); assertTrue(r.hasPreviousPage()); assertFalse(r.hasNextPage());
	}

	@Test
	public void notesAndPublicNotes() {
		r.setNote("b", "x".repeat(256)); r.setNote("A", "n");
		// A 256-character note is cut to 255.
		assertEquals(255, r.getNote("b").length());
		// Keys come back in ordinal order, "A" before "b".
		assertArrayEquals(new String[] {"A", "b"}, r.getNotesArray());
		// A note of only whitespace removes the note.
		r.setNote("b", " \n"); assertFalse(r.hasNote("b"));
		r.addPublicNote("p", "y".repeat(255)); r.addPublicNote("q", "0123456789");
		assertEquals(255, r.getPublicNotesTextArray(new String[] {"p"})[0].length());
		// The short text of the 255-character note is its first 9 characters, while the
		// 10-character note comes back whole.
		assertArrayEquals(new String[] {"y".repeat(9), "0123456789"}, r.getPublicNotesShortTextArray(new String[] {"p", "q"}));
		// A blank public note removes its key.
		r.addPublicNote("p", " "); assertArrayEquals(new String[] {"q"}, r.getPublicNotesArray());
		r.setPublicNote("p", true); r.setPublicNote("p", true); r.setPublicNote("p", false);
		// After two trues and a false, "p" has no public note.
		assertFalse(r.hasPublicNote("p"));
	}

	@Test
	public void highlights() {
		r.setHighlightWithText("s1", "e1", "hi", ReadingInfo.HLT_COLOR_2);
		r.setHighlightWithText("s2", "e2", "z".repeat(300), "");
		r.setHighlight("s3", "e3", "note");
		// HLT_COLOR_2 is stored as "&2", and an empty color is read back as "&4".
		assertEquals("hi", r.getHighlightText("s1", "e1")); assertEquals("&2", r.getHighlightColor("s1", "e1"));
		// 300 characters of highlight text are cut to 248.
		assertEquals(248, r.getHighlightText("s2", "e2").length()); assertEquals("&4", r.getHighlightColor("s2", "e2"));
		// A highlight set with text has an empty note; one set with setHighlight keeps its note.
		assertEquals("", r.getHighlight("s1", "e1")); assertEquals("note", r.getHighlight("s3", "e3"));
		// An end is found by its start, and an unknown start gives null.
		assertEquals("e3", r.getHighlightEnd("s3")); assertNull(r.getHighlightEnd("s"));
		List<String> t = r.getHighlightsText();
		// Only the two highlights set with text contribute to the list.
		assertTrue(t.size() == 2 && t.containsAll(List.of("hi", "z".repeat(248))));
	}
}
