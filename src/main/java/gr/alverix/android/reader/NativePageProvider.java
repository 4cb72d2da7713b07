package gr.alverix.android.reader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import com.tallelor.android.R;

import gr.alverix.android.reader.pagecurl.PageProvider;

/**
 * Pages of an open book, rendered by the engine into one bitmap of the reading info's size.
 * After each render the reading info takes the engine's page number.
 */
public class NativePageProvider implements PageProvider {
	private final ReadingInfo info;
	private final Bitmap bmp;
	private boolean night;
	private boolean movable = true;
	/** 0 is full screen brightness, 255 the dimmest. */
	private int brightness;
	private float startX, startY;

	public NativePageProvider(ReadingInfo info) {
		this.info = info;
		bmp = Bitmap.createBitmap(info.getBitmapWidth(), info.getBitmapHeight(), Bitmap.Config.ARGB_8888);
	}

	private NativeCalls nc() {
		return NativeCalls.getNativeCalls();
	}

	/** Takes the engine's page number and shows it. */
	private Bitmap rendered(Bitmap b) {
		info.setPage(nc().getCurrentPage());
		ReaderActivity.getInstance().showPageCount(info);
		return b;
	}

	Bitmap getBitmap() {
		return bmp;
	}

	@Override
	public Bitmap initialize() {
		return rendered(nc().initializeCurrentPage(info.getPage(), info.getFilename(), info.isPDF(), info.isInPdfReflowMode(), night, bmp, info.getZoom()));
	}

	@Override
	public Bitmap getCurrent() {
		return rendered(nc().getCurrentPage(info.getPage(), info.getFilename(), info.isPDF(), info.isInPdfReflowMode(), night, bmp, info.getZoom()));
	}

	@Override
	public Bitmap getNext() {
		return rendered(nc().getNextPage(info.getPage(), info.getFilename(), info.isPDF(), info.isInPdfReflowMode(), night, bmp, info.getZoom()));
	}

	@Override
	public Bitmap getPrevious() {
		return rendered(nc().getPreviousPage(info.getPage(), info.getFilename(), info.isPDF(), info.isInPdfReflowMode(), night, bmp, info.getZoom()));
	}

	@Override
	public boolean gotoBookmark(String bookmark) {
		boolean done = nc().getBookmark(info.getPage(), info.getFilename(), info.isPDF(), info.isInPdfReflowMode(), night, bmp, info.getZoom(), bookmark) != null;
		rendered(bmp);
		return done;
	}

	@Override
	public boolean nextTap() {
		return nc().isLastPage() == 0;
	}

	@Override
	public boolean previousTap() {
		return nc().isFirstPage() == 0;
	}

	/** Shows or hides the reader's controls over the page. */
	@Override
	public void centerTap() {
		View controls = ReaderActivity.getInstance().findViewById(R.id.reader_controls);
		controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void move() {
	}

	@Override
	public boolean hasTouchListener() {
		return false;
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return null;
	}

	@Override
	public int getMargin() {
		return info.getMargin();
	}

	@Override
	public int getScroll() {
		return info.getScroll();
	}

	@Override
	public void scaleChanged(int targetHeight, int targetWidth, int referenceHeight, int referenceWidth) {
	}

	@Override
	public boolean canMove() {
		return movable;
	}

	public void canMove(boolean b) {
		movable = b;
	}

	@Override
	public boolean longTapStart(float x, float y) {
		startX = x;
		startY = y;
		return true;
	}

	@Override
	public boolean longTapMove(float x, float y) {
		return false;
	}

	/** Highlights the text between the long press and where the finger lifts. */
	@Override
	public boolean longTapEnd(float x, float y) {
		String start = nc().getBookmarkPositionFromPoint(startX, startY);
		String end = nc().getBookmarkPositionFromPoint(x, y);
		String text = nc().getText(startX, startY, x, y);
		if (start == null || end == null || text == null || text.trim().length() == 0) {
			return false;
		}
		info.setHighlightWithText(start, end, text, ReadingInfo.HLT_COLOR_1);
		nc().addHighlights(info);
		return true;
	}

	/** Follows a link under the tap. */
	@Override
	public boolean tap(float x, float y) {
		String link = nc().getLink(x, y);
		return link != null && link.length() > 0 && gotoBookmark(link);
	}

	@Override
	public boolean doubletap(float x, float y) {
		return false;
	}

	@Override
	public boolean needsRefresh() {
		return false;
	}

	@Override
	public int getPages() {
		return info.getMaxpages();
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int b) {
		brightness = b;
	}

	/** Applies the brightness to the reader's window. */
	public void forceBrighness() {
		WindowManager.LayoutParams lp = ReaderActivity.getInstance().getWindow().getAttributes();
		lp.screenBrightness = Math.max(1, 0xff - brightness) / 255f;
		ReaderActivity.getInstance().getWindow().setAttributes(lp);
	}

	/**
	 * The zoom has changed from oldFactor. Text flows into pages of the zoomed grid, counted as at
	 * zoom 1 on a page smaller by the zoom; a paged PDF keeps its page count.
	 */
	public void handleZoom(double oldFactor) {
		info.setMaxpages(nc().getPages((int) (info.getBitmapWidth() / info.getZoom()), (int) (info.getBitmapHeight() / info.getZoom()), info.getFilename(), ""));
	}

	public boolean nighMode() {
		return night;
	}

	public void inverse() {
		night = !night;
	}
}
