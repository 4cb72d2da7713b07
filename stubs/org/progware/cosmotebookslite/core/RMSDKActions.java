package org.progware.cosmotebookslite.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.progware.cosmotebookslite.entities.PageInfo;

/**
 * Stand-in for the native reading and DRM engine that NativeCalls drives. It reads the book file
 * itself: an EPUB's spine text with its tags stripped (a new page for each spine item), its TOC
 * (toc.ncx or the nav document), dc: metadata, links and cover image; a PDF's page count from its
 * page objects, without text; any other file has no pages. Text is laid out on a grid of 8x16
 * pixel cells times the zoom factor, inside a margin of 20 pixels times the zoom factor on every
 * side of the bitmap; pages count from 1; a position is "#p,<page>,<offset>;" with
 * the offset a character index into the book's text. For DRM it stands in for the licence server
 * and always refuses.
 */
public class RMSDKActions {
	private static final String TAG = "RMSDKActions";
	/** A tag (closing mark, name, attributes), a comment or declaration, or text. */
	private static final Pattern TOKEN = Pattern.compile("<(/?)([\\w:.-]+)([^>]*)>|<[^>]*>|([^<]+)");
	private static final Pattern ENTITY = Pattern.compile("&#[xX]([0-9a-fA-F]+);|&#(\\d+);|&(\\w+);");
	private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	/** What the engine reads from one book file. */
	private static class Book {
		boolean epub;
		int pdfPages;
		String text = "";
		final Map<String, Integer> anchors = new HashMap<String, Integer>(); // "path" or "path#id" to offset
		final List<Object[]> links = new ArrayList<Object[]>(); // start, end, target
		final List<String[]> toc = new ArrayList<String[]>(); // title, target, depth
		final Map<String, String> meta = new HashMap<String, String>();
		byte[] cover;
	}

	/** The text cut into lines and pages for one bitmap size and zoom. */
	private static class Layout {
		String key;
		double cw, ch, m; // cell size and margin in pixels
		int[] ls, le, ps; // line starts, line ends, first line of each page
	}

	private String file;
	private Book book;
	private Layout lay;
	private int cur = 1;
	private Bitmap last;
	private int lastInvert;
	private int[] found;
	private String at; // the position last rendered, until a page is rendered by number
	private final Map<String, int[]> hl = new LinkedHashMap<String, int[]>(); // "start|end" to range

	public RMSDKActions(Resources resources) { }

	public String getTOC() {
		if (book == null)
			return null;
		StringBuilder s = new StringBuilder();
		for (String[] t : book.toc) {
			Integer off = target(t[1]);
			if (off != null)
				s.append(s.length() > 0 ? "##\n" : "").append("c:").append(t[0]).append(",b:").append(pos(off)).append(",d:").append(t[2]);
		}
		return s.toString();
	}

	/** An internal link gives its target's position, an outside one its URL; null off a link. */
	public String getLinkAtHitPoint(int x, int y, PageInfo info) {
		int off = at(x, y, false);
		for (Object[] l : book == null ? new ArrayList<Object[]>() : book.links) {
			if (off >= (Integer) l[0] && off < (Integer) l[1]) {
				Integer t = target((String) l[2]);
				return t != null ? pos(t) : ((String) l[2]).contains(":") ? (String) l[2] : null;
			}
		}
		return null;
	}

	/** The "start|end" key of the highlight under the point, as given to addHighlights. */
	public String getHighlight(double x, double y) {
		int off = at(x, y, false);
		for (Map.Entry<String, int[]> h : hl.entrySet()) {
			if (off >= h.getValue()[0] && off < h.getValue()[1])
				return h.getKey();
		}
		return null;
	}

	public String getBookmarkPositionFromPoint(double x, double y) {
		int off = at(x, y, true);
		return off < 0 ? null : pos(off);
	}

	public String getText(double x1, double y1, double x2, double y2) {
		int a = at(x1, y1, true), b = at(x2, y2, true);
		return a < 0 || b < 0 ? null : book.text.substring(Math.min(a, b), Math.max(a, b) + 1).replace('\f', '\n');
	}

	public boolean canCopy() { return book != null && book.epub; }

	/** Adds the boxes of the text from the point (x, y) to the point (x + width, y + height). */
	public void getHighlightBoxes(int x, int y, int width, int height, PageInfo info) {
		int a = at(x, y, true), b = at(x + width, y + height, true);
		if (a >= 0 && b >= 0)
			info.boxes.addAll(boxes(Math.min(a, b), Math.max(a, b) + 1));
	}

	public int isLastPage() { return cur >= pages() ? 1 : 0; }

	public int isFirstPage() { return cur <= 1 ? 1 : 0; }

	public void removeAllHighlights() { hl.clear(); }

	/** Pairs of start and end positions; each highlight runs through its end character. */
	public void addHighlights(String[] vals) {
		for (int i = 0; i + 1 < vals.length; i += 2) {
			int a = num(vals[i], 2), b = num(vals[i + 1], 2);
			if (a >= 0 && b >= 0) {
				hl.put(vals[i] + "|" + vals[i + 1], new int[] { Math.min(a, b), Math.max(a, b) + 1 });
			}
		}
	}

	/** Draws the current page, its highlights and the last match again into the last bitmap. */
	public void drawHighlights() {
		if (last == null || lay == null)
			return;
		Canvas c = new Canvas(last);
		c.drawColor(lastInvert == 1 ? Color.BLACK : Color.WHITE);
		Paint p = new Paint();
		p.setColor(0x80FFCC00);
		List<int[]> marks = new ArrayList<int[]>(hl.values());
		marks.add(found != null ? found : new int[2]);
		for (int[] m : marks) {
			for (Rect r : boxes(m[0], m[1]))
				c.drawRect(r, p);
		}
		p.setColor(lastInvert == 1 ? Color.WHITE : Color.BLACK);
		p.setTypeface(Typeface.MONOSPACE);
		p.setTextSize((float) (lay.ch * 0.75));
		for (int l = from(); l < to(); l++) {
			for (int i = lay.ls[l]; i < lay.le[l]; i++)
				c.drawText(book.text, i, i + 1, (float) (lay.m + (i - lay.ls[l]) * lay.cw), (float) (lay.m + (l - from() + 0.8) * lay.ch), p);
		}
	}

	/** key "title", "DC.title" or "dc:title" alike; null when the book has no such element. */
	public String getMeta(String filename, String key) {
		Book b = filename.equals(file) ? book : load(filename);
		return b.meta.get(key.substring(Math.max(key.lastIndexOf('.'), key.lastIndexOf(':')) + 1).toLowerCase(Locale.ROOT));
	}

	/** Finds text after (1) or before (-1) the position, ignoring case; its position or "". */
	public String findText(int direction, String text, String from, PageInfo info) {
		if (book == null || text == null || text.length() == 0)
			return "";
		String low = book.text.toLowerCase(Locale.ROOT), t = text.toLowerCase(Locale.ROOT);
		int off = Math.max(0, num(from, 2));
		int i = direction >= 0 ? low.indexOf(t, found != null && found[0] == off ? off + 1 : off) : low.lastIndexOf(t, off - 1);
		if (i < 0)
			return "";
		found = new int[] { i, i + t.length() };
		return pos(i);
	}

	public Bitmap renderPage(String filename, String position, int width, int height, int zoom, int invert, int mode, Bitmap bitmap, PageInfo info) {
		open(filename, width, height, zoom, mode);
		at = position;
		return show(getPageNumberForBookmark(position), invert, bitmap);
	}

	/** page -1 is the next page, -2 the previous one. */
	public Bitmap renderPage(String filename, int page, int width, int height, int zoom, int invert, int mode, Bitmap bitmap, PageInfo info) {
		open(filename, width, height, zoom, mode);
		found = null;
		at = null;
		return show(page == -1 ? cur + 1 : page == -2 ? cur - 1 : page, invert, bitmap);
	}

	/** A bitmap of that size: the EPUB's cover image, else the title on grey. */
	public Bitmap getCover(int width, int height, String filename) {
		Book b = filename.equals(file) ? book : load(filename);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Bitmap img = b.cover == null ? null : BitmapFactory.decodeByteArray(b.cover, 0, b.cover.length);
		if (img != null) {
			c.drawBitmap(img, null, new Rect(0, 0, width, height), null);
		} else {
			c.drawColor(Color.LTGRAY);
			Paint p = new Paint();
			p.setTextSize(height / 12f);
			String title = b.meta.get("title");
			c.drawText(title != null ? title : filename.substring(filename.lastIndexOf('/') + 1), width / 20f, height / 3f, p);
		}
		return bmp;
	}

	public String setBookmark() {
		return book == null ? null : at != null ? at : "#p," + cur + "," + (lay != null && cur <= lay.ps.length ? lay.ls[lay.ps[cur - 1]] : 0) + ";";
	}

	public int getPageNumberForBookmark(String bookmark) {
		return book != null && book.epub ? (num(bookmark, 2) < 0 ? -1 : pageOf(num(bookmark, 2))) : num(bookmark, 1);
	}

	/** Opens the book; its page count on the grid at zoom factor 1. */
	public int getpagessize(int width, int height, String filename, String p) {
		open(filename);
		Layout l = layout(width, height, 1);
		lay = lay == null ? l : lay;
		return book.epub ? l.ps.length : book.pdfPages;
	}

	// DRM: the licence server this stands in for refuses every device and every loan.
	public boolean isActivated() { return false; }
	public int activateDevice(String user, String password, String provider) { return 0; }
	public int deactivateDevice() { return -1; }
	public int fulfillACSM(String path) { return 0; }

	private int pages() { return book == null ? 0 : book.epub ? (lay == null ? 0 : lay.ps.length) : book.pdfPages; }

	private void open(String filename) {
		if (!filename.equals(file)) {
			file = filename;
			book = load(filename);
			lay = null;
			last = null;
			found = null;
			at = null;
			cur = 1;
			removeAllHighlights();
		}
	}

	/**
	 * EPUB zoom comes in quarters, reflowed PDF zoom (modes 3 and 7) in thousandths, paged PDF zoom
	 * as is.
	 */
	private void open(String filename, int width, int height, int zoom, int mode) {
		open(filename);
		double f = book.epub ? zoom / 4.0 : (mode & 2) != 0 ? zoom / 1000.0 : zoom;
		if (lay == null || !lay.key.equals(width + "x" + height + "x" + f))
			lay = layout(width, height, f);
	}

	private Bitmap show(int page, int invert, Bitmap bitmap) {
		if (bitmap == null || page < 1 || page > pages())
			return null;
		cur = page;
		last = bitmap;
		lastInvert = invert;
		drawHighlights();
		return bitmap;
	}

	/** Lines of at most the grid's columns, broken after a space where one is; pages of its rows. */
	private Layout layout(int width, int height, double f) {
		Layout l = new Layout();
		l.key = width + "x" + height + "x" + f;
		l.cw = 8 * f;
		l.ch = 16 * f;
		l.m = 20 * f;
		int cols = Math.max(1, (int) ((width - 2 * l.m) / l.cw)), rows = Math.max(1, (int) ((height - 2 * l.m) / l.ch));
		List<Integer> s = new ArrayList<Integer>(), e = new ArrayList<Integer>(), p = new ArrayList<Integer>();
		String t = book.text;
		boolean brk = true;
		for (int i = 0, n = t.length(); i < n;) {
			char c = t.charAt(i);
			if (c == '\n' || c == '\f' || c == ' ') {
				brk |= c == '\f';
				i++;
				continue;
			}
			int j = i;
			while (j < n && j - i < cols && t.charAt(j) != '\n' && t.charAt(j) != '\f')
				j++;
			int k = t.lastIndexOf(' ', j - 1);
			if (j < n && j - i == cols && " \n\f".indexOf(t.charAt(j)) < 0 && k > i)
				j = k + 1;
			if (brk || s.size() - p.get(p.size() - 1) == rows)
				p.add(s.size());
			brk = false;
			s.add(i);
			e.add(j);
			i = j;
		}
		l.ls = ints(s);
		l.le = ints(e);
		l.ps = ints(p);
		return l;
	}

	private static int[] ints(List<Integer> l) {
		int[] a = new int[l.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = l.get(i);
		return a;
	}

	private int from() { return cur <= lay.ps.length ? lay.ps[cur - 1] : 0; }

	private int to() { return cur < lay.ps.length ? lay.ps[cur] : lay.ls.length; }

	/** The character at the point on the current page, or with near the closest one; -1 when none. */
	private int at(double x, double y, boolean near) {
		if (lay == null)
			return -1;
		x -= lay.m;
		y -= lay.m;
		int f = from(), t = to(), l = f + (int) Math.floor(y / lay.ch), c = (int) Math.floor(x / lay.cw);
		if (near) {
			if (t == f)
				return -1;
			l = Math.max(f, Math.min(l, t - 1));
			c = Math.max(0, Math.min(c, lay.le[l] - lay.ls[l] - 1));
		} else if (x < 0 || l < f || l >= t || c >= lay.le[l] - lay.ls[l]) {
			return -1;
		}
		return lay.ls[l] + c;
	}

	/** Boxes of the characters from s to e (exclusive) on the current page. */
	private List<Rect> boxes(int s, int e) {
		List<Rect> r = new ArrayList<Rect>();
		for (int l = from(); l < to(); l++) {
			int a = Math.max(s, lay.ls[l]), b = Math.min(e, lay.le[l]), y = l - from();
			if (a < b)
				r.add(new Rect((int) (lay.m + (a - lay.ls[l]) * lay.cw), (int) (lay.m + y * lay.ch), (int) (lay.m + (b - lay.ls[l]) * lay.cw), (int) (lay.m + (y + 1) * lay.ch)));
		}
		return r;
	}

	private int pageOf(int off) {
		if (lay == null)
			return 1;
		int l = 0, p = 0;
		while (l + 1 < lay.ls.length && lay.ls[l + 1] <= off)
			l++;
		while (p + 1 < lay.ps.length && lay.ps[p + 1] <= l)
			p++;
		return p + 1;
	}

	private String pos(int off) { return "#p," + pageOf(off) + "," + off + ";"; }

	/** Field i (1 page, 2 offset) of a position, -1 when it has none. */
	private static int num(String position, int i) {
		try {
			return Integer.parseInt(position.split("[,;]")[i].trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private Integer target(String key) {
		Integer o = key == null ? null : book.anchors.get(key);
		return o != null || key == null || key.indexOf('#') < 0 ? o : book.anchors.get(key.substring(0, key.indexOf('#')));
	}

	private static Book load(String filename) {
		Book b = new Book();
		try {
			byte[] data = readAll(new FileInputStream(filename));
			if (data.length > 4 && new String(data, 0, 4, "ISO-8859-1").equals("%PDF")) {
				Matcher m = PDF_PAGE.matcher(new String(data, "ISO-8859-1"));
				while (m.find())
					b.pdfPages++;
			} else {
				ZipFile z = new ZipFile(filename);
				try {
					readEpub(b, z);
				} finally {
					z.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + filename + ": " + e);
		}
		return b;
	}

	private static void readEpub(Book b, ZipFile z) throws Exception {
		Matcher m = TOKEN.matcher(read(z, "META-INF/container.xml"));
		String opfPath = null;
		while (opfPath == null && m.find())
			opfPath = "rootfile".equals(m.group(2)) ? resolve("", attr(m.group(3), "full-path")) : null;
		Map<String, String> href = new HashMap<String, String>(), kind = new HashMap<String, String>();
		List<String> spine = new ArrayList<String>();
		String tocId = null, coverId = null, key = null, navId = null;
		m = TOKEN.matcher(read(z, opfPath));
		while (m.find()) {
			String tag = m.group(2), a = m.group(3);
			if (m.group(4) != null) {
				String v = decode(m.group(4)).trim();
				if (key != null && v.length() > 0 && !b.meta.containsKey(key))
					b.meta.put(key, v);
				continue;
			}
			key = tag != null && m.group(1).length() == 0 && tag.startsWith("dc:") ? tag.substring(3).toLowerCase(Locale.ROOT) : null;
			if (tag == null || m.group(1).length() > 0) {
				continue;
			} else if (tag.equals("item")) {
				href.put(attr(a, "id"), resolve(opfPath, attr(a, "href")));
				kind.put(attr(a, "id"), attr(a, "properties") + " " + attr(a, "media-type"));
			} else if (tag.equals("itemref")) {
				spine.add(attr(a, "idref"));
			} else if (tag.equals("spine")) {
				tocId = attr(a, "toc");
			} else if (tag.equals("meta") && "cover".equals(attr(a, "name"))) {
				coverId = attr(a, "content");
			}
		}
		for (Map.Entry<String, String> e : kind.entrySet()) {
			String k = e.getValue();
			coverId = coverId == null && k.contains("cover-image") ? e.getKey() : coverId;
			tocId = tocId == null && k.contains("dtbncx") ? e.getKey() : tocId;
			navId = k.matches("(.* )?nav .*") ? e.getKey() : navId;
		}
		StringBuilder t = new StringBuilder();
		for (String id : spine) {
			if (href.get(id) != null)
				addHtml(b, t, read(z, href.get(id)), href.get(id));
		}
		b.text = t.toString();
		String tocPath = href.get(tocId != null ? tocId : navId);
		if (tocPath != null)
			readToc(b, read(z, tocPath), tocPath);
		if (href.get(coverId) != null)
			b.cover = readAll(z.getInputStream(z.getEntry(href.get(coverId))));
		b.epub = true;
	}

	/** Appends a chapter's text: block tags end lines, whitespace runs become one space. */
	private static void addHtml(Book b, StringBuilder t, String html, String path) {
		if (t.length() > 0)
			t.append('\f');
		b.anchors.put(path, t.length());
		boolean skip = false;
		Object[] link = null;
		Matcher m = TOKEN.matcher(html);
		while (m.find()) {
			char c = t.length() == 0 ? '\n' : t.charAt(t.length() - 1);
			String tag = m.group(2) == null ? null : m.group(2).toLowerCase(Locale.ROOT);
			if (m.group(4) != null) {
				String s = decode(m.group(4)).replaceAll("\\s+", " ");
				t.append(skip ? "" : " \n\f".indexOf(c) >= 0 && s.startsWith(" ") ? s.substring(1) : s);
			} else if (tag != null) {
				boolean end = m.group(1).length() > 0;
				String a = m.group(3), id = attr(a, "id"), h = attr(a, "href");
				skip = tag.matches("head|script|style") ? !end : skip;
				if (id != null)
					b.anchors.put(path + "#" + id, t.length());
				if (tag.equals("a") && !end && h != null) {
					link = new Object[] { t.length(), 0, resolve(path, h) };
				} else if (tag.equals("a") && end && link != null) {
					link[1] = t.length();
					b.links.add(link);
					link = null;
				} else if (tag.matches("p|div|br|li|tr|h\\d|blockquote|section|dt|dd") && t.length() > 0 && c != '\n' && c != '\f') {
					t.append('\n');
				}
			}
		}
	}

	/** Entries of toc.ncx (navPoint, text, content) or of the nav document's first nav (ol, a). */
	private static void readToc(Book b, String xml, String path) {
		int depth = -1;
		String title = "", target = null;
		boolean capture = false;
		Matcher m = TOKEN.matcher(xml);
		while (m.find()) {
			String tag = m.group(2), a = m.group(3);
			if (m.group(4) != null) {
				title += capture ? m.group(4) : "";
				continue;
			} else if (tag == null) {
				continue;
			}
			boolean end = m.group(1).length() > 0;
			tag = tag.substring(tag.indexOf(':') + 1);
			if (tag.equals("navPoint") || tag.equals("ol")) {
				depth += end ? -1 : 1;
			} else if (tag.equals("text") || tag.equals("a")) {
				capture = !end;
				title = end ? title : "";
				target = tag.equals("a") && !end ? attr(a, "href") : target;
			} else if (tag.equals("content")) {
				target = attr(a, "src");
			} else if (tag.equals("nav") && end) {
				break;
			}
			if ((tag.equals("content") || tag.equals("a") && end) && target != null) {
				b.toc.add(new String[] { decode(title).replaceAll("\\s+", " ").trim(), resolve(path, target), String.valueOf(depth) });
			}
		}
	}

	private static String attr(String attrs, String name) {
		Matcher m = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')").matcher(attrs == null ? "" : attrs);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}

	/** href taken from the file at path: a same-file anchor, an outside URL, or a path in the zip. */
	private static String resolve(String path, String href) {
		if (href == null || href.contains(":"))
			return href;
		if (href.startsWith("#"))
			return path + href;
		LinkedList<String> out = new LinkedList<String>();
		for (String s : (path.substring(0, path.lastIndexOf('/') + 1) + href).split("/")) {
			if (s.equals("..") && !out.isEmpty()) {
				out.removeLast();
			} else if (!s.equals("..") && !s.equals(".") && s.length() > 0) {
				out.add(s);
			}
		}
		return TextUtils.join("/", out);
	}

	private static String decode(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer o = new StringBuffer();
		while (m.find()) {
			String n = m.group(3), r;
			if (n == null) {
				r = new String(Character.toChars(m.group(1) != null ? Integer.parseInt(m.group(1), 16) : Integer.parseInt(m.group(2))));
			} else {
				r = n.equals("lt") ? "<" : n.equals("gt") ? ">" : n.equals("amp") ? "&" : n.equals("quot") ? "\"" : n.equals("apos") ? "'" : n.equals("nbsp") ? " " : m.group();
			}
			m.appendReplacement(o, Matcher.quoteReplacement(r));
		}
		m.appendTail(o);
		return o.toString();
	}

	private static String read(ZipFile z, String name) throws Exception {
		return new String(readAll(z.getInputStream(z.getEntry(name))), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				o.write(buf, 0, n);
			return o.toByteArray();
		} finally {
			in.close();
		}
	}
}
