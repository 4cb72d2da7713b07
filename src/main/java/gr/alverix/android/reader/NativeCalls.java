/*
 * Puts one shared RMSDKActions renderer and one PageInfo behind a lazily created singleton and
 * turns reader requests into renderer calls. The Bitmap-returning methods work out the size and
 * zoom and pass them to int-returning overloads of the same name. They turn a negative code or an
 * exception into a null bitmap. PageInfo.pagePosition is shared state: current-position lookups
 * and successful searches store a position there, and a later current-page request renders from
 * it. Activation, deactivation and fulfillment codes are mapped to fixed status messages.
 */
package gr.alverix.android.reader;

import android.graphics.Bitmap;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.progware.cosmotebookslite.core.RMSDKActions;
import org.progware.cosmotebookslite.entities.PageInfo;

public class NativeCalls {

	/**
	 * The singleton and the two statics below are set together inside getNativeCalls. Instance
	 * methods use _actions and _pageInfo directly, so they rely on that method having run.
	 */
	private static NativeCalls _nativeCalls = null;
	
	private static RMSDKActions _actions;
	private static PageInfo _pageInfo;

	/**
	 * The first call needs the application instance, because its resources are passed to the
	 * renderer.
	 */
	public static NativeCalls getNativeCalls() {
		if (_nativeCalls == null) {
			_nativeCalls = new NativeCalls();
			_actions = new RMSDKActions(DigiBooksApplication.getInstance().getResources());
			_pageInfo = new PageInfo();
		}
		return _nativeCalls;
	}
	
	/**
	 * Returns -1 if the renderer throws. A result of 0 is retried once and otherwise returned as
	 * is.
	 */
	public int getPages(int w, int h, String fn, String password) {
		int p = -1;
		try {
			Log.d(NativeCalls.class, "NativeCalls.getNativeCalls().getpagessize");
			p = NativeCalls.getNativeCalls().getpagessize(w, h, fn, password);
			// Retry once when the first call reports no pages
			if (p == 0) {
				p = NativeCalls.getNativeCalls().getpagessize(w, h, fn, password);
			}
		} catch (Exception e) {
			Log.e(NativeCalls.class, e.toString());
		}
		return p;
	}

	/**
	 * Requests code -3. The int getPage renders from the stored page position when there is one,
	 * so this redraws the spot last recorded.
	 */
	public Bitmap getCurrentPage(int currentpage, String filename, boolean pdf, boolean forcedReflowed, boolean invertColors, Bitmap bmp, double scale) {
		return getPage(currentpage, -3, filename, pdf, forcedReflowed, invertColors, bmp, scale);
	}

	/**
	 * Codes 0, 1 and -1 mean initialize, next and previous. The int getPage turns them into
	 * renderer modes and page selectors.
	 */
	public Bitmap initializeCurrentPage(int currentpage,String filename, boolean pdf, boolean forcedReflowed, boolean invertColors, Bitmap bmp, double scale) {
		return getPage(currentpage, 0, filename, pdf, forcedReflowed, invertColors, bmp, scale);
	}

	public Bitmap getNextPage(int currentpage, String filename, boolean pdf, boolean forcedReflowed, boolean invertColors, Bitmap bmp, double scale) {
		return getPage(currentpage, 1, filename, pdf, forcedReflowed, invertColors, bmp, scale);
	}
	
	public Bitmap getPreviousPage(int currentpage, String filename, boolean pdf, boolean forcedReflowed, boolean invertColors, Bitmap bmp, double scale) {
		return getPage(currentpage, -1, filename, pdf, forcedReflowed, invertColors, bmp, scale);
	}

	/**
	 * Renders into bmp and returns the same object, or null on a negative result or an exception.
	 * Fixed-layout PDFs get the bitmap size and scale as given. In reflowed mode the size is
	 * divided by scale and the zoom is multiplied by 1000. For example, 800x1200 at scale 2.0
	 * becomes width 400, height 600, zoom 2000. Other content keeps its size with zoom times 4, so
	 * scale 1.25 gives 5.
	 */
	private Bitmap getPage(int currentpage, int pagetoget, String filename, boolean pdf, boolean forcedReflowed, boolean invertColors, Bitmap bmp, double scale) {
		try {
			Log.d(NativeCalls.class, "NativeCalls.getPage(" + currentpage + "," + pdf +"," + forcedReflowed + "," + scale + ")");
			int res;
			if (pdf && !forcedReflowed) {
				res = NativeCalls.getNativeCalls().getPage(currentpage, pagetoget, 1, 0, (invertColors) ? 1 : 0, bmp.getHeight(), bmp.getWidth(), scale, filename, bmp);
			} else {
				int height = (forcedReflowed ? (int) Math.floor(bmp.getHeight() / scale) : bmp.getHeight());
				int width = (forcedReflowed ? (int) Math.floor(bmp.getWidth() / scale) : bmp.getWidth());
				double nscale = scale * (forcedReflowed ? 1000 : 4);
				res = NativeCalls.getNativeCalls().getPage(currentpage, pagetoget, (pdf ? 1 : 0), (forcedReflowed ? 1 : 0), (invertColors ? 1 : 0), height, width, nscale, filename, bmp);
			}
			// Any negative renderer code means nothing usable was drawn.
			if (res < 0) {
				bmp = null;
			}
		} catch (Exception e) {
			Log.e(NativeCalls.class, "NativeCalls.getPage: " + e.toString());
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Uses the same size and zoom rules as getPage, but ignores the int result. Only an exception
	 * yields null; otherwise bmp comes back as passed in.
	 */
	public Bitmap getBookmark(int currentpage, String filename, boolean pdf, boolean forcedReflowed, boolean invertColors, Bitmap bmp, double scale, String bookmark) {
		try {
			Log.d(NativeCalls.class, "NativeCalls.getBookmark(" + currentpage + "," + pdf +"," + forcedReflowed +  ")");
			if (pdf && !forcedReflowed) {
				getNativeCalls().getBookmark(currentpage, 1, 0, (invertColors) ? 1 : 0, bmp.getHeight(), bmp.getWidth(), scale, filename, bmp, bookmark);
			} else {
				int height = (forcedReflowed ? (int) Math.floor(bmp.getHeight() / scale) : bmp.getHeight());
				int width = (forcedReflowed ? (int) Math.floor(bmp.getWidth() / scale) : bmp.getWidth());
				double nscale = scale * (forcedReflowed ? 1000 : 4);
				getNativeCalls().getBookmark(currentpage, (pdf ? 1 : 0), (forcedReflowed ? 1 : 0), (invertColors ? 1 : 0), height, width, nscale, filename, bmp, bookmark);
			}
		} catch (Exception e) {
			Log.e(NativeCalls.class, "NativeCalls.getBookmark: " + e.toString());
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Searches forward from the stored position or the current bookmark. It returns bmp, redrawn
	 * at the match, or null when nothing is found or an error occurs.
	 */
	public Bitmap findAndHighlight(String text, boolean invertColors, Bitmap bmp) {
		try {
			Log.d(NativeCalls.class, "NativeCalls.findAndHighlight()");
			int f = getNativeCalls().findAndHighlight(text, bmp, (invertColors ? 1 : 0));
			if(f > -1) {
				return bmp;
			}
		} catch(Exception e) {
			Log.e(NativeCalls.class, "NativeCalls.findAndHighlight: " + e.toString());
		}
		return null;
	}

	/**
	 * Backward counterpart of findAndHighlight, with the same null-on-miss result.
	 */
	public Bitmap findAndHighlightBackwars(String text, boolean invertColors, Bitmap bmp) {
		try {
			Log.d(NativeCalls.class, "NativeCalls.findAndHighlightBackwars()");
			int f = getNativeCalls().findAndHighlightBackwards(text, bmp, (invertColors ? 1 : 0));
			if(f > -1) {
				return bmp;
			}
		} catch(Exception e) {
			Log.e(NativeCalls.class, "NativeCalls.findAndHighlightBackwards: " + e.toString());
		}
		return null;
	}

	/**
	 * Reading the page number also stores the current bookmark in PageInfo, as a side effect of
	 * getCurrentPosition. A negative value is logged and returned unchanged.
	 */
	public int getCurrentPage() {
		int p = -1;
		try {
			Log.d(NativeCalls.class, "NativeCalls.getCurrentPage()");
			p = getNativeCalls().getpagenumber();
		} catch (Exception e) {
			Log.e(NativeCalls.class, "NativeCalls.getCurrentPage: " + e.toString());
		}
		if(p < 0) {
			Log.e(NativeCalls.class, "NativeCalls.getCurrentPage.ERROR.p=" + p);
		}
		return p;
	}

	/**
	 * Falls back to an empty string if reading the position throws.
	 */
	public String getCurrentPageBookmark() {
		String p = "";
		try {
			Log.d(NativeCalls.class, "NativeCalls.getCurrentPageBookmark()");
			p = getNativeCalls().getCurrentPosition();
		} catch (Exception e) {
			Log.e(NativeCalls.class, "NativeCalls.getCurrentPageBookmark: " + e.toString());
		}
		return p;
	}

	public static final String FULFILL_ERROR = "Fulfillment error. Please make sure you are logged in with your AdobeID and try again!";
	public static final String FULFILL_OK = "Book Fulfilled Successfully";
	public static final String ACTIVATION_ERROR = "Activation error. Please try again later";
	public static final String ACTIVATION_OK = "Device Activated Successfully";
	public static final String DEACTIVATION_OK = "Device Deactivated Successfully.";
	public static final String DEACTIVATION_ERROR = "There was an error deactivating the device. Please try again later.";

	public String performAccountJoining() {
		return ACTIVATION_ERROR;
	}
	
	/**
	 * Items are split on "##\n". Each item is expected to hold the markers c:, ,b: and ,d: in that
	 * order. The title lies between c: and ,b:, and the bookmark between ,b: and ,d:. A TOC string
	 * of 6 characters or fewer yields an empty map. The LinkedHashMap keeps document order. A
	 * repeated title keeps its first slot but takes the later bookmark. The filename is only
	 * logged.
	 */
	public Map<String, String> getToC(String filename) {
		Log.d(NativeCalls.class, "getToC.filename=" + filename);
		Map<String, String> res = new LinkedHashMap<String, String>();
		String toc = _actions.getTOC();
		Log.d(NativeCalls.class, "getToC.t=" + toc);
		if (toc != null && toc.length() > 6) {
			String[] tocItems = toc.split("##\n");
			for (String tocItem : tocItems) {
				Log.d(NativeCalls.class, "getToC.tocItem=" + tocItem);
				String title = tocItem.substring(tocItem.indexOf("c:") + 2, tocItem.indexOf(",b:"));
				String bookmark = tocItem.substring(tocItem.indexOf(",b:") + 3, tocItem.indexOf(",d:"));
				Log.d(NativeCalls.class, "getToC.title=" + title);
				Log.d(NativeCalls.class, "getToC.bookmark=" + bookmark);
				// Entries with a blank title or bookmark are dropped rather than stored.
				if(title != null && title.trim().length() > 0 &&
				   bookmark != null && bookmark.trim().length() > 0) {
					res.put(title, bookmark);
				}
			}
		}
		return res;
	}
	
	/**
	 * Each highlight key is split at its first "|" into start and end, and the parts are added to
	 * vals as consecutive pairs. For example, "a|b|c" gives start "a" and end "b|c". A key without
	 * "|" throws inside the loop, so -1 is returned. Otherwise the status is that of the String[]
	 * overload.
	 */
	public int addHighlights(ReadingInfo r) {
		int status = -1;
		try {
			Set<String> highlights = r.getHighlights().keySet();
			Log.d(NativeCalls.class, "Cloud.addHighligst.highlights="+highlights.size());
			String[] vals = new String[highlights.size()*2];
			int i = 0;
			for(String highlight:highlights) {
				Log.d(NativeCalls.class, "NativeCalls.addHighlights.highlight=" + highlight);
				String start = highlight.substring(0, highlight.indexOf("|"));
				String end = highlight.substring(highlight.indexOf("|") + 1);
				Log.d(NativeCalls.class, "NativeCalls.addHighlights.startPos=" + start);
				Log.d(NativeCalls.class, "NativeCalls.addHighlights.endPos=" + end);
				vals[i++] = start;
				Log.d(NativeCalls.class, "NativeCalls.addHighlights.note=[empty]");
				vals[i++] = end;
			}
			Log.d("vals","vals="+Arrays.toString(vals));
			status = getNativeCalls().addHighlights(vals);
		} catch(Exception ex) {
			Log.e(this, ex.toString());
		}
		return status;
	}

	
	/**
	 * Line breaks are dropped, so the lines are joined directly. Any exception gives null.
	 */
	private String readFile(String s) {
		String res = null;
		try {

			StringBuffer buf = new StringBuffer();
			FileReader fr = new FileReader(s);
			BufferedReader reader = new BufferedReader(fr);
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				buf.append(line);
			}
			fr.close();
			res = buf.toString();
		} catch (Exception e) {
		}
		return res;
	}
	
	
	public String getHitLink(double currentx,double currentY) {
		return null;
	}
	
	/**
	 * Coordinates are truncated to int before the hit test, and link data is collected into the
	 * shared PageInfo.
	 */
	public String getLink(double x, double y) {
		return _actions.getLinkAtHitPoint((int)x, (int)y, _pageInfo);
	}
    
    public String getHighlight(double x, double y) {
		return _actions.getHighlight(x,y);
    }
	
	public String getBookmarkPositionFromPoint(double x, double y) {
		return _actions.getBookmarkPositionFromPoint(x, y);
    }
    
    public String getText(double x1, double y1, double x2, double y2) {
		return _actions.getText(x1, y1, x2, y2);
    }
	
	public boolean cancopy() {
		return _actions.canCopy();
    }
	
	/**
	 * The shared box list is cleared first, so the serialized string holds only the boxes for this
	 * rectangle.
	 */
	public String getHighlightRects(double x, double y, double width, double height) {
		Log.d("","getPageRects()");
		_pageInfo.boxes.clear();
		_actions.getHighlightBoxes((int)x, (int)y, (int)width, (int)height, _pageInfo);
		String s = _pageInfo.getSerializedBoxes();
		Log.d("","RECTS=" + s);
		return s;
    }
				
	public int isLastPage() {
		return _actions.isLastPage();
    }
    
    public int isFirstPage() {
		return _actions.isFirstPage();
    }
    
    /**
     * Replaces rather than adds to the existing set: all highlights are removed, the new pairs are
     * added, and then all are drawn. It always reports 0.
     */
    public int addHighlights(String[] vals) {
		Log.d("addHighlights", "addHighlights.bookmarks="+Arrays.toString(vals));
		_actions.removeAllHighlights();
		_actions.addHighlights(vals); 
		_actions.drawHighlights();
		return 0;
    }
    
    public String getMeta(String filename, String key) {
		return _actions.getMeta(filename, key);
	}
	
	/**
	 * The search starts at the stored pagePosition, or at a fresh bookmark when none is stored. An
	 * empty result means no match. On a hit the position is stored and the page is rendered there
	 * with the reading info's size. The zoom is times 1 for PDF and times 4 otherwise, matching
	 * getPage, and the mode is 7 in PDF reflow and 4 otherwise. This needs a live ReaderActivity
	 * instance.
	 */
	public int findAndHighlight(String text, Object bitmap, int invertColors) {
		String pos = _actions.findText(1, text, (_pageInfo.pagePosition != null ? _pageInfo.pagePosition : _actions.setBookmark()), _pageInfo);
		int s = -1;
		if(pos.trim().length() == 0) {
			s = -1;
		} else {
			_pageInfo.pagePosition = pos;
			ReadingInfo rI = ReaderActivity.getInstance().getReadingInfo();
			s = _actions.renderPage(rI.getFilename(), pos, rI.getBitmapWidth(), rI.getBitmapHeight(), (int)(rI.getZoom() * (rI.isPDF() ? 1 : 4)), invertColors, rI.isInPdfReflowMode() ? 7 : 4, (Bitmap)bitmap, _pageInfo) == null ? -1 : 0;
		}
		return s;
	}
	
	/**
	 * Searches with direction -1 from the same start point and stores the match the same way. It
	 * returns 0 on any match, whatever the render result.
	 */
	public int findAndHighlightBackwards(String text, Object bitmap, int invertColors) {
		String pos = _actions.findText(-1, text, (_pageInfo.pagePosition != null ? _pageInfo.pagePosition : _actions.setBookmark()), _pageInfo);
		int s = -1;
		if(pos.trim().length() == 0) {
			s = -1;
		} else {
			_pageInfo.pagePosition = pos;
			ReadingInfo rI = ReaderActivity.getInstance().getReadingInfo();
			_actions.renderPage(rI.getFilename(), pos, rI.getBitmapWidth(), rI.getBitmapHeight(), (int)(rI.getZoom() * (rI.isPDF() ? 1 : 4)), invertColors, rI.isInPdfReflowMode() ? 7 : 4, (Bitmap)bitmap, _pageInfo);
			s = 0;
		}
		return s;
	}
	
	/**
	 * A null or blank position returns 0 without rendering. Otherwise it renders at that position
	 * in mode 4 when not reflowed and 7 when reflowed, returning -1 if the renderer gives null.
	 */
	public int getBookmark(int pageToDisplay, int isPdf, int isBeingReflowed, int invertColors, int pageHeight, int pageWidth, double zoom, String filename, Object bitmap, String position) {
		int result = 0;
		if(position != null && position.trim().length() != 0) {
			Log.d("getBookmark", "getBookmark(" + pageToDisplay + ", " + position + ", " + isPdf + ", " + isBeingReflowed + ", " + invertColors + ", " + pageHeight + ", " + pageWidth + ", " + zoom + ")");
			bitmap = _actions.renderPage(filename, position, pageWidth, pageHeight, (int)zoom, invertColors, isBeingReflowed == 0 ? 4:7, (Bitmap)bitmap, _pageInfo);
			result = bitmap != null ? 0 : -1;
		}
		return result;
	}
	
	/**
	 * The result depends only on whether the renderer returned a bitmap. Reassigning the local
	 * bitmap does not change the caller's reference.
	 */
	public int getPage(int pageToDisplay, int pagetoget,  int isPdf, int isBeingReflowed, int invertColors, int pageHeight, int pageWidth, double zoom, String filename, Object bitmap) {
		Log.d("getPage", "getPage(" + pageToDisplay + ", " + pagetoget + ", " + isPdf + ", " + isBeingReflowed + ", " + invertColors + ", " + pageHeight + ", " + pageWidth + ", " + zoom + ")");
		int result = 0;
		// Code -3 with no stored position falls through to the page-number path with pageToDisplay
		// unchanged and mode 4 or 7.
		if(pagetoget == -3 && _pageInfo.pagePosition != null) {
			result = getBookmark(pageToDisplay, isPdf, isBeingReflowed, invertColors, pageHeight, pageWidth, zoom, filename, bitmap, _pageInfo.pagePosition);
		} else {

			// Next and previous page are passed to the renderer as -1 and -2
			if (pagetoget == 1) {
				pageToDisplay = -1;
			} else if (pagetoget == -1) {
				pageToDisplay = -2;
			}
			// Initialization (code 0) uses mode 1, or 3 when reflowed. Every other code uses 4, or
			// 7 when reflowed. For example, next page in reflow mode sends page -1 with mode 7.
			int mode = -10;
			if (isBeingReflowed == 0) {
				if (pagetoget == 0) {
					mode = 1;
				} else {
					mode = 4;
				}
			} else {
				if (pagetoget == 0) {
					mode = 3;
				} else {
					mode = 7;
				}
			}
			bitmap = _actions.renderPage(filename, pageToDisplay, pageWidth, pageHeight, (int)zoom, invertColors, mode, (Bitmap)bitmap, _pageInfo);
			result = bitmap != null ? 0 : -1;
		}
		return result;
	}

	public Bitmap getCover(int width, int height, String filename) {
		return _actions.getCover(width, height, filename);
	}

    /**
     * Stores the renderer's bookmark as the shared page position, so a later current-page request
     * redraws from here.
     */
    public String getCurrentPosition() {
    	String bookmark = _actions.setBookmark();
    	_pageInfo.pagePosition = bookmark;
    	Log.d("getCurrentPosition", "getCurrentPosition=" + bookmark);
		return bookmark;
	}
	
	/**
	 * Goes through getCurrentPosition, so looking up the number also refreshes the stored
	 * position.
	 */
	public int getpagenumber() {
		int pg = _actions.getPageNumberForBookmark(getCurrentPosition());
		Log.d("getpagenumber", "getpagenumber=" + pg);
		return pg;
	}

	public int getpagessize(int width, int height, String fn, String p) {
		return _actions.getpagessize(width, height, fn, p);
	}
	
	public boolean isActivated() {
		return _actions.isActivated();
	}
	
	/**
	 * Only a renderer code of 1 counts as success.
	 */
	private String performActivation(String user, String password, String provider) {
		return _actions.activateDevice(user, password, provider) == 1 ? ACTIVATION_OK : ACTIVATION_ERROR;
	}
	
	public String performActivation(String user, String password) {
		return performActivation(user, password, "AdobeID");
	}
	
	public String performCosmoteActivation(String user, String password) {
		return performActivation(user, password, "COSMOTE");
	}
	
	/**
	 * Here success is code 0, unlike activation and fulfillment, which expect 1.
	 */
	public String performDeactivation() {
		return _actions.deactivateDevice() == 0 ? DEACTIVATION_OK : DEACTIVATION_ERROR;
	}

	/**
	 * Code 1 maps to FULFILL_OK. Every other code maps to FULFILL_ERROR.
	 */
	public String fullFill(String path) {
		return _actions.fulfillACSM(path) == 1 ? FULFILL_OK : FULFILL_ERROR;
	}
}
