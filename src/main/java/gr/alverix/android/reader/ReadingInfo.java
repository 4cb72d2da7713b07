/*
 * Holds the reading state of one open document: screen and bitmap size, zoom, page, margins,
 * scroll, file type with a PDF reflow flag, and keyed tables of notes, public notes, bookmarks and
 * highlights. Layout getters go through getFiletype, which reports a reflowed PDF as EPUB, so zoom
 * limits, margin and scroll follow the EPUB rules whenever reflow is on. The table of contents is
 * fetched from NativeCalls on the first getToC call and kept afterwards. Stored annotation texts
 * pass through limitContent. Highlights are keyed "start|end", and a prefix on the stored value
 * tells text highlights apart from note highlights.
 */
package gr.alverix.android.reader;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ReadingInfo {
	/**
	 * Added to the EPUB scroll value and returned by getTopMargin; at zero it leaves the EPUB
	 * scroll at exactly -ePubMargin.
	 */
	public static final int EPUB_TOP_MARGIN = 0;
	/** screen info */
	private int screenWidth;
	private int screenHeight;
	/** current zoom */
	private double zoom = 1.0;
	/** current pdf page */
	private int page = 1;
	/** ebook /pdf */
	public static final int PDF_FILETYPE = 0;
	public static final int EPUB_FILETYPE = 1;
	/**
	 * Raw stored type: getFiletype may report EPUB_FILETYPE for a PDF, while isPDF and canReflow
	 * read this field directly.
	 */
	private int filetype = PDF_FILETYPE;
	/** ebook filename */
	private String filename;
	/** pdf/epub pages */
	private int maxpages = 0;
	/** new margins */
	private int margin = 0;
	/** pdf scrolling */
	private int scroll = 0;
	/** pdf scroll lock */
	private int scrollLock = 0;

	/**
	 * Used for EPUB and reflowed PDF layout in place of margin and scroll; getMargin and getScroll
	 * derive their results from it.
	 */
	private int ePubMargin = 10;

	/**
	 * Upper zoom bound for a PDF shown as a bitmap; getMaxZoom doubles it for EPUB-like layout,
	 * giving 4.0.
	 */
	private static final float MAX_ZOOM_GROW = 2.0F;

	public static final int ZOOMFACTOR = 1;
	
	/** render bitmap */
	private int bitmapHeight;
	private int bitmapWidth;

	/** Data for ToC */
	private Map<String, String> toc;

	/** Reflow mode for pdf */
	private static final int PDF_FILETYPE_REFLOW_MODE = 1;
	/**
	 * Has effect only while filetype is PDF_FILETYPE; every check pairs it with that test, so an
	 * EPUB ignores it.
	 */
	private boolean pdfReflow = Settings.HAS_REFLOW_AS_DEFAULT;
	private String lastBookmark = "";
	
	private int currentScreen = 0;
	
	private boolean status = true;
	
	public String getLastBookmark() {
		return lastBookmark;
	}

	public void setLastBookmark(String lastBookmark) {
		this.lastBookmark = lastBookmark;
	}

	/**
	 * On SDK levels above GINGERBREAD_MR1 the usable height is the display height minus 50 pixels,
	 * e.g. 800 becomes 750; the width is taken unchanged.
	 */
	public void setScreenDimensions(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setScreenHeight(display.getHeight() - 50);
		} else {
			setScreenHeight(display.getHeight());
		}
		setScreenWidth(display.getWidth());
		Log.d(this, "setScreenDimensions: " + getScreenWidth() + " x " + getScreenHeight());
	}

	public void setToC(Map<String, String> toc) {
		this.toc = toc;
	}
	
	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	/**
	 * Loads the map from NativeCalls on the first call and reuses it afterwards; if the native
	 * side returns null, an empty array is returned and the next call tries again. Entry order
	 * follows the map's own key order.
	 */
	public String[] getToC() {
		String toc_fromlib[] = {};
		if (toc == null)
			setToC(NativeCalls.getNativeCalls().getToC(getFilename()));

		if (toc != null) {
			toc_fromlib = toc.keySet().toArray(new String[] {});
			for (String s : toc_fromlib) {
				Log.d(this, "ReadingInfo.getToC=" + s);
			}
			return toc_fromlib;
		}
		return new String[0];
	}

	/**
	 * Returns null until getToC has loaded the map, or when the item is not a known entry.
	 */
	public String getToCItemPosition(String tocitem) {
		return (toc == null) ? null : toc.get(tocitem);
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	/** PDF reflow mode vars */

	public boolean isInPdfReflowMode() {
		return (filetype == PDF_FILETYPE && pdfReflow);
	}

	public boolean canReflow() { 
		// Only PDFs currently can be reflown
		return (filetype == PDF_FILETYPE);
	}
	
	public void setPdfReflow(boolean pdfReflow) {
		this.pdfReflow = pdfReflow;
	}

	/**
	 * A reflowed PDF is reported as EPUB_FILETYPE, so zoom, margin and scroll treat it as an EPUB;
	 * any value other than the two constants is passed through.
	 */
	public int getFiletype() {
		if (filetype == EPUB_FILETYPE || (filetype == PDF_FILETYPE && pdfReflow)) {
			return EPUB_FILETYPE;
		} else if (filetype == PDF_FILETYPE) {
			return PDF_FILETYPE;
		} else {
			return filetype; // fallback;
		}
	}

	/**
	 * Unlike getFiletype, this stays true for a PDF in reflow mode.
	 */
	public boolean isPDF() {
		return (filetype == PDF_FILETYPE);
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public int getMaxpages() {
		return maxpages;
	}

	public void setMaxpages(int maxpages) {
		this.maxpages = maxpages;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public double getZoom() {
		Log.d("ReadingInfo", "getZoom()=" + zoom);
		return zoom;
	}

	/**
	 * Reflowed PDFs count as EPUB here and get 4.0; a PDF in bitmap mode gets 2.0.
	 */
	public double getMaxZoom() {
		return (getFiletype() == PDF_FILETYPE ? MAX_ZOOM_GROW : 2 * MAX_ZOOM_GROW);
		// EPUB allows a bigger zoom
	}

	/**
	 * Values below 1 are raised to 1 for both types, and only a PDF in bitmap mode is capped at
	 * MAX_ZOOM_GROW: setZoom(3.0) stores 2.0 for that PDF but 3.0 for an EPUB or a reflowed PDF.
	 */
	public void setZoom(double zoom) {
		// Runs before the assignment, so getZoom logs and reports the previous value.
		Log.d("ReadingInfo", "ReadingInfo.setZoom(" + getZoom() + "=>" + zoom + ")");
		if (getFiletype() == EPUB_FILETYPE && zoom < 1) {
			this.zoom = 1;
		} else if (getFiletype() == PDF_FILETYPE && zoom < 1) { // Bitmaps
			this.zoom = 1;
		} else if (getFiletype() == PDF_FILETYPE && zoom > MAX_ZOOM_GROW) {
			this.zoom = MAX_ZOOM_GROW;
		} else {
			this.zoom = zoom;
		}
		Log.d("ReadingInfo", "ReadingInfo.setZoom(" + zoom + ")");
	}

	public int getPage() {
		return page;
	}

	/**
	 * Negative pages are only logged and leave the current page unchanged; zero is accepted.
	 */
	public void setPage(int page) {
		if (page < 0) {
			Log.d(this, "ReadingInfo.setPage(INVALID)=" + page);
		} else {
			this.page = page;
		}
	}

	/**
	 * For EPUB or reflowed PDF the result is -ePubMargin, except a plain EPUB in slide mode, where
	 * the sign flips: with ePubMargin 10, an EPUB in slide mode gets 10, a reflowed PDF gets -10,
	 * and both get -10 outside slide mode. A PDF in bitmap mode returns the stored margin.
	 */
	public int getMargin() {
		if (this.getFiletype() == EPUB_FILETYPE || this.isInPdfReflowMode()) {
			// positive only in slide mode outside of pdf reflow
			return -(ePubMargin) * (Settings.slideMode ? (isInPdfReflowMode() ? 1 : -1) : 1);
		} else {
			return margin;
		}
	}

	public void setMargin(int margin) {
		Log.d(this, "setMargin=" + margin);
		this.margin = margin;
	}

	public int getEPubMargin() {
		return ePubMargin;
	}

	public void setEPubMargin(int ePubMargin) {
		this.ePubMargin = ePubMargin;
	}

	public int getScrollLock() {
		return scrollLock;
	}

	public void setScrollLock(int scrollLock) {
		this.scrollLock = scrollLock;
	}

	/**
	 * EPUB-like layout ignores the stored scroll and returns -ePubMargin plus EPUB_TOP_MARGIN,
	 * e.g. -10 by default.
	 */
	public int getScroll() {
		if (getFiletype() == EPUB_FILETYPE) {
			return -(ePubMargin) + (EPUB_TOP_MARGIN);
		} else {
			return scroll;
		}
	}

	public int getTopMargin() {
		if (getFiletype() == EPUB_FILETYPE) {
			return EPUB_TOP_MARGIN;
		}
		return 0;
	}

	public void setScroll(int scroll) {
		Log.d(this, "setScroll=" + scroll);
		this.scroll = scroll;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** Misc */

	public String getLastPathComponent() {
		// Takes the text after the last "/"; with no "/" present lastIndexOf gives -1 and the
		// whole filename is returned. The filename must be set first.
		return filename.substring(filename.lastIndexOf("/") + 1);
	}

	public boolean hasPreviousPage() {
		Log.d(this, this.toString());
		// Page 1 counts as having a previous page; only page 0 returns false.
		return getPage() > 0;
	}

	public boolean hasNextPage() {
		Log.d(this, this.toString());
		// True while the page is below maxpages, so with 10 pages page 9 is true and page 10
		// false.
		return getPage() < getMaxpages();
	}

	/**
	 * The notes, bookmarks and highlights tables map a key string to text capped by limitContent;
	 * noteIsPublic lists the note keys marked public, and publicNotes is a separate table filled
	 * by addPublicNote.
	 */
	private Hashtable<String, String> notes = new Hashtable<String, String>();
	private List<String> noteIsPublic = new ArrayList<String>();
	private Hashtable<String, String> bookmarks = new Hashtable<String, String>();
	private Hashtable<String, String> highlights = new Hashtable<String, String>();

	private Hashtable<String, String> publicNotes = new Hashtable<String, String>();

	public boolean hasPublicNote(String page) {
		Log.d("hasPublicNote", "hasPublicNote:" + page);
		// An empty key never counts as public, and a null key throws on equals.
		return !page.equals("") && noteIsPublic.contains(page);
	}

	public void setPublicNote(String page, boolean isPublic) {
		Log.d("setPublicNote", "setPublicNote:" + page + ", public=" + isPublic);
		// Removing before adding keeps at most one entry per page, so marking the same page public
		// twice does not create duplicates.
		noteIsPublic.remove(page);
		if (isPublic)
			noteIsPublic.add(page);
	}

	/*** NOTES ***/
	public static String COLOR_FLAG = "&";
    /**
     * Each colour code is COLOR_FLAG plus one digit, two characters in all; getHighlightText and
     * getHighlightColor rely on that fixed length.
     */
    public static String NOTE_COLOR = COLOR_FLAG + "0";
	public static String HLT_COLOR_1 = COLOR_FLAG + "1";
	public static String HLT_COLOR_2 = COLOR_FLAG + "2";
	public static String HLT_COLOR_3 = COLOR_FLAG + "3";
	public static String HLT_COLOR_4 = COLOR_FLAG + "4";

	/**
	 * Prefix marking a highlight value as stored text rather than a note; setHighlightWithText
	 * writes it, followed by a colour code and the text.
	 */
	private final String TXT_FLAG ="###$###"; 
	
	public boolean hasNote(String page) {
		Log.d("hasNote", "Note:" + page);
		return !page.equals("") && notes.containsKey(page);
	}

	public String getNote(String page) {
		Log.d("getNote", "Note:" + page);
		return notes.get(page);
	}

	/**
	 * A blank or whitespace-only note removes the entry instead of storing it.
	 */
	public void setNote(String page, String note) {
		Log.d("setNote", "Note:" + page + "," + note);
		if (note.trim().length() > 0) {
			notes.put(page, limitContent(note));
		} else
			removeNote(page);
	}

	public void removeNote(String page) {
		Log.d("removeNote", "Note:" + page);
		notes.remove(page);
	}

	public Hashtable<String, String> getNotes() {
		return notes;
	}

	public void clearNotes() {
		notes.clear();
	}

	/**
	 * Keys are sorted ignoring case, so "b" and "B" sort together ahead of "c".
	 */
	public String[] getNotesArray() {
		if (notes == null)
			return new String[] {};
		else {
			String[] b = notes.keySet().toArray(new String[] {});
			Arrays.sort(b, String.CASE_INSENSITIVE_ORDER);
			return b;
		}
	}
	
	/**
	 * Keys come out in Hashtable order, unsorted, each in the "start|end" form.
	 */
	public String[] getHighlightsArray() {
		return highlights.keySet().toArray(new String[] {});
	}

	/**
	 * Meant for the keys from getNotesArray; a key with no note yields a null entry at the same
	 * index.
	 */
	public String[] getNotesTextArray(String[] bk) {
		if (bk == null)
			return new String[] {};
		else {
			String[] b = new String[bk.length];
			for (int i = 0; i < bk.length; i++) {
				b[i] = getNote(bk[i]);
			}
			return b;
		}
	}

	public void addPublicNote(String page, String note) {
		Log.d("addPublicNote", "addPublicNote:" + page + "," + note);
		if (note.trim().length() > 0) {
			publicNotes.put(page, limitContent(note));
		} else
			publicNotes.remove(page);
	}

	public void clearPublicNotes() {
		publicNotes.clear();
	}

	public String[] getPublicNotesTextArray(String[] bk) {
		if (bk == null)
			return new String[] {};
		else {
			String[] b = new String[bk.length];
			for (int i = 0; i < bk.length; i++) {
				b[i] = publicNotes.get(bk[i]);
			}
			return b;
		}
	}

	/**
	 * Values longer than 10 characters are cut to their first 9, so an 11-character note becomes 9
	 * characters while one of exactly 10 is kept. Every key must exist in publicNotes, as each
	 * value's length is read directly.
	 */
	public String[] getPublicNotesShortTextArray(String[] bk) {
		if (bk == null)
			return new String[] {};
		else {
			String[] b = new String[bk.length];
			for (int i = 0; i < bk.length; i++) {
				b[i] = publicNotes.get(bk[i]);
				if (b[i].length() > 10)
					b[i] = b[i].substring(0, 9);
			}
			return b;
		}
	}

	/**
	 * Sorted ignoring case, like the notes and bookmarks lists.
	 */
	public String[] getPublicNotesArray() {
		String[] b = publicNotes.keySet().toArray(new String[publicNotes.size()]);
		Arrays.sort(b, String.CASE_INSENSITIVE_ORDER);
		return b;
	}

	/*** BOOKMARKS *****/

	public boolean isBookmark(String page) {
		return !page.equals("") && bookmarks.containsKey(page);
	}

	public String getBookmark(String page) {
		return bookmarks.get(page);
	}

	/**
	 * Unlike setNote, an empty bookmark is still stored, and a null one is stored as "".
	 */
	public void setBookmark(String page, String bookmark) {
		bookmarks.put(page, limitContent(bookmark));
	}

	public void removeBookmark(String page) {
		bookmarks.remove(page);
	}

	public Hashtable<String, String> getBookmarks() {
		return bookmarks;
	}

	public void clearBookmarks() {
		bookmarks.clear();
	}

	public String[] getBookmarksArray() {
		if (bookmarks == null)
			return new String[] {};
		else {
			String[] b = bookmarks.keySet().toArray(new String[] {});
			Arrays.sort(b, String.CASE_INSENSITIVE_ORDER);
			return b;
		}
	}

	public String[] getBookmarksTextArray(String[] bk) {
		if (bk == null)
			return new String[] {};
		else {
			String[] b = new String[bk.length];
			for (int i = 0; i < bk.length; i++) {
				b[i] = getBookmark(bk[i]);
			}
			return b;
		}
	}

	/**** HIGHLIGHTS *****/
	private static final String highlight(String start, String end) {
		// Keys are start and end joined by "|", e.g. "12" and "40" give "12|40"; the splitting
		// code looks for the first "|", so start must not contain one.
		return start + "|" + end;
	}

	public String getHighlightRaw(String start, String end) {
		Log.d("getHighlightRaw", "Highlight:" + highlight(start, end));
		return highlights.get(highlight(start, end));
	}

	/**
	 * Returns the stored note only for note highlights; a value starting with TXT_FLAG and a
	 * missing key both give "".
	 */
	public String getHighlight(String start, String end) {
		Log.d("getHighlight", "Highlight:" + highlight(start, end));
		if (highlights != null){
			Log.d("getHighlight", "me highlights != null");
		}else 
			Log.d("getHighlight", "me highlights == null");
		
		if (highlight(start, end) != null){
			Log.d("getHighlight", "me highlight(start, end) != null");
		}else 
			Log.d("getHighlight", "me highlight(start, end) == null");
		
			String raw = highlights.get(highlight(start, end));

		if(raw != null){
			Log.d("getHighlight", "me raw != null = "+raw);
			if (raw.startsWith(TXT_FLAG)) // if is just a text
				raw = "";// don't return anything
		} else {
			Log.d("getHighlight", "me raw) == null");
			raw = "";// don't return anything
		}
		
		return raw; // return only element wich is a typical note
	}

	/**
	 * Strips TXT_FLAG and, when present, the two-character colour code: a value stored as TXT_FLAG
	 * + "&2" + "word" returns "word". The key must exist, as the stored value is used without a
	 * null check.
	 */
	public String getHighlightText(String start, String end) {
		Log.d("getHighlightText", "Highlight:" + highlight(start, end));

		String raw = highlights.get(highlight(start, end));

		if (raw.startsWith(TXT_FLAG + COLOR_FLAG))
			return raw.substring(TXT_FLAG.length() + 2);
		else if (raw.startsWith(TXT_FLAG))
			return raw.substring(TXT_FLAG.length());

		return "";

	}

	/**
	 * Returns the two characters after TXT_FLAG, e.g. "&2", or HLT_COLOR_4 when no colour code
	 * follows it. The key must exist.
	 */
	public String getHighlightColor(String start, String end) {
		Log.d("getHighlightColor", "Highlight:" + highlight(start, end));

		String raw = highlights.get(highlight(start, end));

		if (raw.startsWith(TXT_FLAG + COLOR_FLAG))
			return raw.substring(TXT_FLAG.length(), TXT_FLAG.length() + 2);

		return HLT_COLOR_4;

	}

	/**
	 * Caches the text of each highlight under its "start|end" key; entries are only added here.
	 */
	private Map<String, String> higlightTextCache = new HashMap<String, String>();

	/**
	 * Collects the text of every highlight that has no note, i.e. where getHighlight returns "",
	 * and skips note highlights. Order follows the Hashtable iteration, and a text read once is
	 * served from higlightTextCache on later calls.
	 */
	public List<String> getHighlightsText() {
		List<String> highlTextList = new ArrayList<String>();

		for (String key : this.getHighlights().keySet()) {
			System.out.println("Keys of Hashtable are :" + key);
			
		// Splits at the first "|", the reverse of highlight(start, end).
		String start = key.substring(0, key.indexOf("|"));
		String end = key.substring(key.indexOf("|")+1);
		
		boolean hasNote = false;
		if (this.getHighlight(start, end).length()>0) {
			Log.d("emfanizi to highlights table kai vriski oti to sigkekrimeno highlight EXI note", "emfanizi to highlights table kai vriski oti to sigkekrimeno highlight EXI note");
				hasNote = true;
			}
			else {
				Log.d("emfanizi to highlights table kai vriski oti to sigkekrimeno highlight DEN EXI note", "emfanizi to highlights table kai vriski oti to sigkekrimeno highlight DEN EXI note");
			}
			
			if (!hasNote) {
				Log.d( "afou DEN EXI note to kani add sto highlight array","afou DEN EXI note to kani add sto highlight array");
				if (higlightTextCache.containsKey(highlight(start, end))) {
					highlTextList.add(higlightTextCache.get(highlight(start, end)));
					Log.d("getHighlight", "Highlight:higlightTextCache");
				} else {
					String text = this.getHighlightText(start, end);
					highlTextList.add(text);
					Log.d("getHighlight", "Highlight:higlightTextNative.x=" + text);
					higlightTextCache.put(highlight(start, end), text);
				}
			}
			else Log.d( "afou EXI note den to kani add sto highlight array","afou EXI note den to kani add sto highlight array");
		}
		return highlTextList;

	}

	/**
	 * Returns the end of the first key whose start is start; with several such keys the Hashtable
	 * order decides which.
	 */
	public String getHighlightEnd(String start) {
		Log.d("getHighlightEnd", "Highlight:" + start);

		for (String hlt : highlights.keySet()) {
			// Appending "|" keeps start "1" from matching a key such as "12|40"; null is returned
			// when no key matches.
			if (hlt.startsWith(start + "|"))
				return hlt.substring(hlt.indexOf("|") + 1);
		}
		return null;
	}

	public boolean highlightExists(String start, String end) {
		Log.d("highlightExists", "highlightExists:" + highlight(start, end));
		return highlights.containsKey(highlight(start, end));
	}

	/**
	 * The note is stored as given, so a note that itself began with TXT_FLAG would later be read
	 * as a text highlight.
	 */
	public void setHighlight(String start, String end, String note) {
		Log.d("setHighlight", "Highlight:" + highlight(start, end) + "," + note);
		highlights.put(highlight(start, end), limitContent(note));
	}

	public void setHighlightWithText(String start, String end, String text, String color) {
		Log.d("setHighlightWithText", "Highlight:" + highlight(start, end) + ",###$###" + text);
		// The 256 limit counts the 7-character flag and 2-character colour too, so at most 246
		// characters of text are kept.
		highlights.put(highlight(start, end), limitContent(TXT_FLAG + color + text));
	}

	public void removeHighlight(String start, String end) {
		Log.d("removeHighlight", "Highlight:" + highlight(start, end));
		highlights.remove(highlight(start, end));
	}

	public Hashtable<String, String> getHighlights() {
		return highlights;
	}

	public void clearHighlights() {
		highlights.clear();
	}

	private final int CONTENT_FIELD_LIMIT = 256;

	/**
	 * Null becomes ""; strings of 256 characters or more are cut to their first 255, so 300 or 256
	 * characters give 255 and 255 stays as is.
	 */
	private String limitContent(String s) {
		if (s == null)
			return "";
		if (s.length() >= CONTENT_FIELD_LIMIT) {
			return s.substring(0, CONTENT_FIELD_LIMIT - 1);
		} else
			return s;
	}

	@Override
	public String toString() {
		// Used in the page checks' log output; it covers the layout fields but none of the
		// annotation tables.
		return "ReadingInfo [screenWidth=" + screenWidth + ", screenHeight="
				+ screenHeight + ", zoom=" + zoom + ", page=" + page
				+ ", filetype=" + filetype + ", filename=" + filename
				+ ", maxpages=" + maxpages + ", margin=" + margin + ", scroll="
				+ scroll + ", scrollLock=" + scrollLock + ", bitmapHeight=" + bitmapHeight + ", bitmapWidth=" + bitmapWidth + ", status=" + status + "]";
	}

}
