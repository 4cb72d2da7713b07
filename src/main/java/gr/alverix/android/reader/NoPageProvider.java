/*
 * Page provider used when there is nothing to show. Every page request returns one placeholder
 * drawable, decoded on first use and cached. All taps, long taps and movement are refused with
 * false or ignored. It reports zero pages, margin and scroll, has no touch listener, and never
 * needs a refresh, so the page view stays static.
 */
package gr.alverix.android.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.R;

import gr.alverix.android.reader.pagecurl.PageProvider;

public class NoPageProvider implements PageProvider {
	/**
	 * Created lazily by getCurrent and reused afterwards, so the drawable is decoded only once.
	 */
	private Bitmap current;
	
	@Override
	public boolean nextTap() {
		return false;
	}

	@Override
	public boolean previousTap() {
		return false;
	}

	@Override
	public void centerTap() {
		
	}

	@Override
	public void move() {

	}

	@Override
	public Bitmap getCurrent() {
		if(current == null) {
			current = BitmapFactory.decodeResource(DigiBooksApplication.getInstance().getApplicationContext().getResources(),R.drawable.emptyimage);
		}
		return current;
	}

	@Override
	public Bitmap getPrevious() {
		// Previous, next and initialize all return the same cached bitmap as getCurrent.
		return getCurrent();
	}

	@Override
	public Bitmap getNext() {
		return getCurrent();
	}

	@Override
	public Bitmap initialize() {
		return getCurrent();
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
		return 0;
	}

	@Override
	public int getScroll() {
		return 0;
	}

	@Override
	public void scaleChanged(int targetHeight, int targetWidth, int referenceHeight, int referenceWidth) {

	}

	@Override
	public boolean canMove() {
		return false;
	}
	
	@Override
	public boolean longTapStart(float x, float y) {
		return false;
	}

	@Override
	public boolean longTapMove(float x, float y) {
		return false;
	}

	@Override
	public boolean longTapEnd(float x, float y) {
		return false;
	}

	@Override
	public boolean tap(float x, float y) {
		return false;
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
	public boolean gotoBookmark(String bookmark) {
		// Bookmarks are always refused, since there is no content to move within.
		return false;
	}

	@Override
	public int getPages() {
		return 0;
	}
}
