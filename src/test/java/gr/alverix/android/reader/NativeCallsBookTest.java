/*
 * Runs the real NativeCalls engine on small books written by TestBooks: a 3-page EPUB and a 2-page
 * PDF. It checks page counts, metadata, the table of contents and jumps to a position, and then
 * works through one text row for links, text, positions and highlights. Page turns are read back
 * through isFirstPage and isLastPage, which report on the page last rendered. Most calls take the
 * file path, so the EPUB and PDF checks can share one NativeCalls instance.
 */
package gr.alverix.android.reader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCallsBookTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void computesFromTheOpenBook() throws Exception {
		NativeCalls n = NativeCalls.getNativeCalls();
		String e = TestBooks.epub(tmp.getRoot(), 3), p = TestBooks.pdf(tmp.getRoot(), 2);
		Bitmap b = Bitmap.createBitmap(400, 160, Bitmap.Config.ARGB_8888);
		// At a 400 by 160 page the 3-page book yields 3 pages; the last argument is an empty
		// string here.
		assertEquals(3, n.getPages(400, 160, e, ""));
		assertEquals("Tiny", n.getMeta(e, "title"));
		Map<String, String> toc = n.getToC(e);
		// Each chapter maps to a position string giving its page and a character offset.
		assertEquals("{Chapter 1=#p,1,0;, Chapter 2=#p,2,39;, Chapter 3=#p,3,78;}", toc.toString());
		// Rendering at chapter 2's position returns the same bitmap it was given and makes page 2
		// current, which is neither first nor last, so the two flags add up to 0.
		assertSame(b, n.getBookmark(1, e, false, false, false, b, 1, toc.get("Chapter 2")));
		assertEquals(2, n.getCurrentPage());
		assertEquals(0, n.isFirstPage() + n.isLastPage());
		// row 1 of the page: "Words of part 2 and a link."; cells are 8x16 inside a margin of 20
		assertEquals("#p,1,0;", n.getLink(20 + 22 * 8 + 1, 37));
		// x 28 falls in cell 1 of the row, outside the link.
		assertNull(n.getLink(28, 37));
		// From x 20 to x 52 spans cells 0 to 4 ((52 - 20) / 8 = 4), i.e. the five letters of
		// "Words".
		assertEquals("Words", n.getText(20, 37, 52, 37));
		String s = n.getBookmarkPositionFromPoint(20, 37), t = n.getBookmarkPositionFromPoint(52, 37);
		ReadingInfo r = new ReadingInfo();
		r.setHighlightWithText(s, t, "Words", ReadingInfo.HLT_COLOR_1);
		// 0 means the highlight was added.
		assertEquals(0, n.addHighlights(r));
		// A point inside the highlighted cells gives its start and end joined by "|".
		assertEquals(s + "|" + t, n.getHighlight(29, 40));
		// The rectangle runs from x 20 to 60 (five 8-pixel cells) and from y 36 to 52 (one
		// 16-pixel row).
		assertEquals("20,36,60,52;", n.getHighlightRects(20, 37, 32, 0));
		assertSame(b, n.getNextPage(2, e, false, false, false, b, 1));
		assertEquals(1, n.isLastPage());
		// There is no page after 3, so null is returned.
		assertNull(n.getNextPage(3, e, false, false, false, b, 1));
		// The cover is scaled to the requested height of 90.
		assertEquals(90, n.getCover(60, 90, e).getHeight());

		assertEquals(2, n.getPages(400, 160, p, ""));
		assertSame(b, n.initializeCurrentPage(2, p, true, false, false, b, 1));
		assertEquals(1, n.isLastPage());
		// The PDF yields no text and an empty table of contents.
		assertNull(n.getText(0, 0, 99, 99));
		assertTrue(n.getToC(p).isEmpty());
		// An empty file gives 0 pages instead of failing.
		assertEquals(0, n.getPages(400, 160, tmp.newFile("x.epub").getPath(), ""));
	}
}
