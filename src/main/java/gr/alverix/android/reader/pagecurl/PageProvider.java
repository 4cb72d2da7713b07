/*
 * PageView calls these to get page bitmaps, to ask whether a turn is allowed and to hand on taps
 * and selections, with points shifted by margin and scroll.
 */
package gr.alverix.android.reader.pagecurl;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The source of the pages that a PageView shows, and the receiver of its taps.
 */
public interface PageProvider {

	/**
	 * Checked before a right-third tap; only on true does PageView call getNext.
	 */
	boolean nextTap();

	boolean previousTap();

	void centerTap();

	void move();

	Bitmap getCurrent();

	Bitmap getPrevious();

	Bitmap getNext();

	Bitmap initialize();

	boolean hasTouchListener();

	View.OnTouchListener getTouchListener();

	int getMargin();

	int getScroll();

	void scaleChanged(int targetHeight, int targetWidth, int referenceHeight, int referenceWidth);

	boolean canMove();

	boolean longTapStart(float x, float y);

	boolean longTapMove(float x, float y);

	boolean longTapEnd(float x, float y);

	boolean tap(float x, float y);

	boolean doubletap(float x, float y);

	boolean needsRefresh();

	boolean gotoBookmark(String bookmark);

	int getPages();
}
